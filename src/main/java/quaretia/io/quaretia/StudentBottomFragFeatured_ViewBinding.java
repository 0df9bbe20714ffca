/*
 * Wires eight views in a StudentBottomFragFeatured layout to the fragment's single onViewClicked
 * handler, and later undoes that wiring. The constructor finds each view by id under the source
 * view, keeps it in a field and attaches a debouncing listener that passes the clicked view on.
 * The one handler therefore has to tell the eight views apart by id. unbind clears the target,
 * every listener and every field; calling it a second time throws.
 */
package quaretia.io.quaretia;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class StudentBottomFragFeatured_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as cleared.
     */
    private StudentBottomFragFeatured target;

    /**
     * Each view is kept only so that unbind can remove its listener.
     */
    private View viewCvAtt;

    private View viewCvHw;

    private View viewCvRepo;

    private View viewNavImg;

    private View viewTvViewall;

    private View viewTvViewallTests;

    private View viewTvViewallLiveClasses;

    private View viewTvTt;

    public StudentBottomFragFeatured_ViewBinding(final StudentBottomFragFeatured target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // names this binding in that failure.
        view = Utils.findRequiredView(source, R.id.cv_att, "method 'onViewClicked'");
        viewCvAtt = view;
        // DebouncingOnClickListener ignores a click that follows another too closely, so a fast
        // double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // The clicked view is passed on so that a single handler can serve all eight views
                // by id.
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_hw, "method 'onViewClicked'");
        viewCvHw = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_repo, "method 'onViewClicked'");
        viewCvRepo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_img, "method 'onViewClicked'");
        viewNavImg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_viewall, "method 'onViewClicked'");
        viewTvViewall = view;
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
        view = Utils.findRequiredView(source, R.id.tv_viewallLiveClasses, "method 'onViewClicked'");
        viewTvViewallLiveClasses = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_tt, "method 'onViewClicked'");
        viewTvTt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the references lets the fragment and its views be garbage collected even while
        // this binding object is still held.
        target = null;

        // Removing each listener stops a later click from reaching the fragment after unbind.
        viewCvAtt.setOnClickListener(null);
        viewCvAtt = null;
        viewCvHw.setOnClickListener(null);
        viewCvHw = null;
        viewCvRepo.setOnClickListener(null);
        viewCvRepo = null;
        viewNavImg.setOnClickListener(null);
        viewNavImg = null;
        viewTvViewall.setOnClickListener(null);
        viewTvViewall = null;
        viewTvViewallTests.setOnClickListener(null);
        viewTvViewallTests = null;
        viewTvViewallLiveClasses.setOnClickListener(null);
        viewTvViewallLiveClasses = null;
        viewTvTt.setOnClickListener(null);
        viewTvTt = null;
    }
}
