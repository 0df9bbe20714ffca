/*
 * Robolectric tests of the TeacherLiveClasses screen for section 41. Each test goes through
 * start(), which signs in as the teacher, builds the activity with extras() and calls settle().
 * Where a test needs meetings, it adds them beforehand with AppTest helpers. The checks cover the
 * month header, the listed rows and their join button, reloading a picked month, the empty-month
 * message and the add button's Intent. pickMonth() works the month-year dialog as a user would,
 * finding its NumberPickers through pickers().
 */
package quaretia.io.quaretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The teacher's live classes of a section, month by month. */
public class TeacherLiveClassesTest extends AppTest {

    static final String SECTION = "41";

    /**
     * TeacherNewLiveClassTest also uses these extras and retargets the Intent with setClass, so
     * both screens get the same values. Section 41 and subject 101 are fixed, branch and user come
     * from the teacher, and course and class come from the student, as user() returns them.
     */
    static Intent extras() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TeacherLiveClasses.class);
        i.putExtra("branchId", user("teacher", "branchId"));
        i.putExtra("sectionId", SECTION);
        i.putExtra("subjects", teacherSubjects(SECTION));
        i.putExtra("userId", user("teacher", "userId"));
        i.putExtra("courseName", user("student", "courseName"));
        i.putExtra("courseId", user("student", "courseId"));
        i.putExtra("classId", user("student", "classId"));
        i.putExtra("subjectId", "101");
        return i;
    }

    /**
     * signIn comes first, so the activity is created with the teacher signed in. settle() runs
     * after setup() has taken the activity through create, start and resume, and before any test
     * reads a view.
     */
    private static TeacherLiveClasses start() {
        signIn("teacher");
        TeacherLiveClasses a = Robolectric.buildActivity(TeacherLiveClasses.class, extras()).setup().get();
        settle();
        return a;
    }

    @Test
    public void listsThisMonthAndStartsAZoomMeetingThatIsOnOverHttps() throws Exception {
        // addZoomMeeting returns the meeting number, which the row must show and the start call
        // must carry.
        String number = addZoomMeeting("TLC zoom on now", SECTION, earlierThisMonth(30), 90);
        TeacherLiveClasses a = start();

        // The header is checked against the current month, formatted with the same pattern and
        // default locale that the assertion itself uses.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(Calendar.getInstance().getTime()), a.tvMonyear.getText().toString());
        View row = itemWith(a.rvlistlive, "TLC zoom on now");
        assertNotNull(row);
        assertTrue(texts(row).contains(number));
        // The click goes through the row's own join button, and settle() runs before the Zoom log
        // is read; the log must record a start as the teacher.
        row.findViewById(R.id.btn_joinmeet).performClick();
        settle();
        assertTrue(zoomLog(), zoomLog().contains("startMeeting " + number + " as " + user("teacher", "userName")
                + " for Zoom user zq8XkT2uRm6Vb1Lp with token "));
    }

    @Test
    public void thePickedMonthIsShownAndLoaded() throws Exception {
        // Three years ahead keeps the March meeting out of the month shown at start, so it can be
        // listed only if the picked month is really loaded.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
        addGeneralMeeting("TLC in March", SECTION, year + "-03-09 10:00", year + "-03-09 11:00", user("teacher", "userId"));
        TeacherLiveClasses a = start();

        pickMonth(a, 3, year);
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(new GregorianCalendar(year, Calendar.MARCH, 1).getTime()), a.tvMonyear.getText().toString());
        assertNotNull(itemWith(a.rvlistlive, "TLC in March"));
        assertEquals(View.GONE, a.tvMsg.getVisibility());
    }

    @Test
    public void aMonthWithNoMeetingsShowsTheMessage() throws Exception {
        addGeneralMeeting("TLC this month", SECTION, earlierThisMonth(30), minutesFromNow(60), user("teacher", "userId"));
        TeacherLiveClasses a = start();
        assertEquals(View.GONE, a.tvMsg.getVisibility());

        // January ten years back is taken as a month with no meetings, so the message shows and
        // the list is hidden.
        pickMonth(a, 1, Calendar.getInstance().get(Calendar.YEAR) - 10);
        assertEquals(View.VISIBLE, a.tvMsg.getVisibility());
        assertEquals(View.GONE, a.rvlistlive.getVisibility());
    }

    @Test
    public void addOpensTheNewLiveClassWithTheExtras() {
        TeacherLiveClasses a = start();

        a.imgadd.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TeacherNewLiveClass.class.getName(), next.getComponent().getClassName());
        Intent given = a.getIntent();
        // Each of these seven extras must pass unchanged to TeacherNewLiveClass; subjectId is not
        // among them.
        for (String key : new String[] {"subjects", "branchId", "userId", "sectionId", "courseName", "courseId", "classId"}) {
            assertEquals(key, given.getExtras().get(key), next.getExtras().get(key));
        }
    }

    /** Picks month (1-12) and year in MonthYearPickerDialog as a user would, then OK. */
    private static void pickMonth(TeacherLiveClasses a, int month, int year) {
        a.tvMonyear.performClick();
        // Idling the main looper runs the fragment transaction that the click began, so the dialog
        // can then be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MonthYearPickerDialog");
        AlertDialog d = (AlertDialog) f.getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        pickers(d.getWindow().getDecorView(), pickers);
        // Index 0 is taken as the month picker and index 1 as the year picker, in the depth-first
        // order that pickers() collects them.
        pickers.get(0).setValue(month);
        pickers.get(1).setValue(year);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pickers(View v, List<NumberPicker> out) {
        // NumberPicker is itself a ViewGroup, so it is tested first and its children are not
        // searched; the list therefore follows layout order with one entry per picker.
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pickers(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
