/*
 * Connects the activity's add icon and month label to onViewClicked, and removes both listeners on
 * unbind.
 */
package quaretia.io.quaretia;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TeacherLiveClasses_ViewBinding implements Unbinder {
    private TeacherLiveClasses target;

    private View viewImgAdd;

    private View viewMonthYear;

    public TeacherLiveClasses_ViewBinding(TeacherLiveClasses target) {
        // Uses the window's decor view as the root for finding the views.
        this(target, target.getWindow().getDecorView());
    }

    public TeacherLiveClasses_ViewBinding(final TeacherLiveClasses target, View source) {
        this.target = target;

        View view;
        // Fails at once if the layout has no view with this id, rather than leaving the click
        // unwired.
        view = Utils.findRequiredView(source, R.id.img_add, "method 'onViewClicked'");
        viewImgAdd = view;
        // The debouncing listener drops clicks that come in rapid succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_monyear, "method 'onViewClicked'");
        viewMonthYear = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call to unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewImgAdd.setOnClickListener(null);
        viewImgAdd = null;
        viewMonthYear.setOnClickListener(null);
        viewMonthYear = null;
    }
}
