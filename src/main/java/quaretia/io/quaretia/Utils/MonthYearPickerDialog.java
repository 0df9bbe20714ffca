/*
 * Builds a dialog with two number pickers side by side, one for the month shown by its short name
 * and one for the year, both preset to the current date. The listener should be set before OK is
 * pressed; without one, OK simply closes the dialog.
 */
package quaretia.io.quaretia.Utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Picks a month and a year. On "OK" the listener gets onDateSet(null, year, month, 0)
 * with month from 1 (January) to 12.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * The year picker spans this many years on each side of the current year, 21 values in all
     * with the current year in the middle.
     */
    private static final int YEARS_AROUND = 10;

    private DatePickerDialog.OnDateSetListener listener;
    NumberPicker monthPicker;
    NumberPicker yearPicker;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached; the pickers and the dialog take
        // their context from the activity.
        Context context = requireActivity();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // copyOf trims the array to exactly twelve names, one for each picker value from 1 to 12.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        // Calendar.MONTH counts from 0, so adding 1 maps the current month onto the picker's range
        // of 1 to 12.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        yearPicker = new NumberPicker(context);
        yearPicker.setMinValue(year - YEARS_AROUND);
        yearPicker.setMaxValue(year + YEARS_AROUND);
        yearPicker.setValue(year);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The values are read when OK is pressed, so the listener gets whatever the
                    // pickers show at that moment.
                    listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel runs the dialog's cancel callbacks before dismissing it; the date
                // listener is not called.
                dialog.cancel();
            }
        });
        return builder.create();
    }
}
