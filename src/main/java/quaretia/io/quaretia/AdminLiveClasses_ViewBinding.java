/*
 * Attaches AdminLiveClasses.onViewClicked to the img_add and tv_monyear views, and removes both
 * listeners again in unbind.
 */
package quaretia.io.quaretia;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdminLiveClasses_ViewBinding implements Unbinder {
  private AdminLiveClasses target;

  private View view7f0a0550;

  private View view7f0a0ca9;

  public AdminLiveClasses_ViewBinding(AdminLiveClasses target) {
    // Looks the views up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AdminLiveClasses_ViewBinding(final AdminLiveClasses target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is absent; the string names the bound method in that
    // error.
    view = Utils.findRequiredView(source, R.id.img_add, "method 'onViewClicked'");
    view7f0a0550 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_monyear, "method 'onViewClicked'");
    view7f0a0ca9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; the second call finds target cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0a0550.setOnClickListener(null);
    view7f0a0550 = null;
    view7f0a0ca9.setOnClickListener(null);
    view7f0a0ca9 = null;
  }
}
