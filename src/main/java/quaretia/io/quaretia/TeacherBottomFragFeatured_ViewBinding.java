/*
 * Binds a TeacherBottomFragFeatured's view fields to the views found under a root, and sends
 * clicks on nine of those views to the target's onViewClicked. The constructor does every lookup
 * at once, so a layout that lacks any listed id fails when binding, not on first use. Each clicked
 * view is kept in a field so that unbind can later remove its listener. unbind then empties both
 * the target's fields and these, and it may run only once per binding.
 */
package quaretia.io.quaretia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.supercharge.shimmerlayout.ShimmerLayout;

public class TeacherBottomFragFeatured_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null here to detect a second call.
     */
    private TeacherBottomFragFeatured target;

    /**
     * These nine fields hold the views that received a click listener. They are kept only so
     * unbind can remove those listeners.
     */
    private View viewCvMsg;

    private View viewTvTodoViewMoreTeacher;

    private View viewImgAddCheckListTeacher;

    private View viewTvViewallTests;

    private View viewTvCalEvents;

    private View viewTvTimeTable;

    private View viewTvMyattendance;

    private View viewCvGallery;

    private View viewCvCirculars;

    /**
     * source must be the inflated root that holds every id used below. The target's fields are
     * written directly, so they cannot be private.
     */
    public TeacherBottomFragFeatured_ViewBinding(final TeacherBottomFragFeatured target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException, naming the quoted field, if the id
        // is absent or its view has another type.
        target.usernameFeatured = Utils.findRequiredViewAsType(source, R.id.user_name_featured, "field 'usernameFeatured'", TextView.class);
        target.tvDatetime = Utils.findRequiredViewAsType(source, R.id.tv_datetime, "field 'tvDatetime'", TextView.class);
        target.rvCheckBoxList = Utils.findRequiredViewAsType(source, R.id.rv_check_box_list_teacher, "field 'rvCheckBoxList'", RecyclerView.class);
        target.shimmerTests = Utils.findRequiredViewAsType(source, R.id.shimmerTests, "field 'shimmerTests'", ShimmerLayout.class);
        target.shimmerLiveClasses = Utils.findRequiredViewAsType(source, R.id.shimmerLiveClasses, "field 'shimmerLiveClasses'", ShimmerLayout.class);
        target.skeletonTests = Utils.findRequiredViewAsType(source, R.id.skeletonTests, "field 'skeletonTests'", LinearLayout.class);
        target.skeletonLiveClasses = Utils.findRequiredViewAsType(source, R.id.skeletonLiveClasses, "field 'skeletonLiveClasses'", LinearLayout.class);
        target.rvTestList = Utils.findRequiredViewAsType(source, R.id.rv_test_list_teacher, "field 'rvTestList'", RecyclerView.class);
        target.rvLiveClassesList = Utils.findRequiredViewAsType(source, R.id.rv_liveclass_list, "field 'rvLiveClassesList'", RecyclerView.class);
        // These are two separate ids bound to two separate fields, and both are TextViews, so a
        // mix-up between them would go unnoticed at bind time.
        target.tv_notavailable = Utils.findRequiredViewAsType(source, R.id.tv_notavailable, "field 'tv_notavailable'", TextView.class);
        target.tv_not_available = Utils.findRequiredViewAsType(source, R.id.tv_not_available, "field 'tv_not_available'", TextView.class);
        target.rvCourseGrid = Utils.findRequiredViewAsType(source, R.id.rv_course_grid, "field 'rvCourseGrid'", RecyclerView.class);

        // One local is reused for each clickable view: the view is found, stored in its own field,
        // then given its own listener.
        View view;
        view = Utils.findRequiredView(source, R.id.cv_msg, "method 'onViewClicked'");
        viewCvMsg = view;
        // DebouncingOnClickListener passes a click on only while a flag shared by all its
        // instances is set. It clears that flag and restores it with a post to the main thread, so
        // a second tap on any of these nine views before that post runs is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed on, so one handler serves all nine views and must
                // tell them apart by its argument.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_todo_view_more_teacher, "method 'onViewClicked'");
        viewTvTodoViewMoreTeacher = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_addCheckList_teacher, "method 'onViewClicked'");
        viewImgAddCheckListTeacher = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_viewallTests, "method 'onViewClicked'");
        viewTvViewallTests = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_calEvents, "method 'onViewClicked'");
        viewTvCalEvents = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_timeTable, "method 'onViewClicked'");
        viewTvTimeTable = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_myattendance, "method 'onViewClicked'");
        viewTvMyattendance = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_gallery, "method 'onViewClicked'");
        viewCvGallery = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_circulars, "method 'onViewClicked'");
        viewCvCirculars = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * After it returns, neither the target nor this binding refers to any bound view.
     */
    @Override
    public void unbind() {
        TeacherBottomFragFeatured target = this.target;
        // A second call finds target null and throws, so each binding can be unbound only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest, so the binding already counts as unbound if a later step
        // throws.
        this.target = null;

        target.usernameFeatured = null;
        target.tvDatetime = null;
        target.rvCheckBoxList = null;
        target.shimmerTests = null;
        target.shimmerLiveClasses = null;
        target.skeletonTests = null;
        target.skeletonLiveClasses = null;
        target.rvTestList = null;
        target.rvLiveClassesList = null;
        target.tv_notavailable = null;
        target.tv_not_available = null;
        target.rvCourseGrid = null;

        // Each anonymous listener captures target, so a view that is still referenced would
        // otherwise keep the fragment reachable.
        viewCvMsg.setOnClickListener(null);
        viewCvMsg = null;
        viewTvTodoViewMoreTeacher.setOnClickListener(null);
        viewTvTodoViewMoreTeacher = null;
        viewImgAddCheckListTeacher.setOnClickListener(null);
        viewImgAddCheckListTeacher = null;
        viewTvViewallTests.setOnClickListener(null);
        viewTvViewallTests = null;
        viewTvCalEvents.setOnClickListener(null);
        viewTvCalEvents = null;
        viewTvTimeTable.setOnClickListener(null);
        viewTvTimeTable = null;
        viewTvMyattendance.setOnClickListener(null);
        viewTvMyattendance = null;
        viewCvGallery.setOnClickListener(null);
        viewCvGallery = null;
        viewCvCirculars.setOnClickListener(null);
        viewCvCirculars = null;
    }
}
