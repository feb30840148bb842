package zalnoza.com.note.project.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zalnoza.com.note.R;

/**
 * Connects the header's current-course text to its holder field.
 */
public class SelectCourseTypeActivity$TopAdapter$TopViewHolder_ViewBinding implements Unbinder {
  private SelectCourseTypeActivity.TopAdapter.TopViewHolder target;

  @UiThread
  public SelectCourseTypeActivity$TopAdapter$TopViewHolder_ViewBinding(
      SelectCourseTypeActivity.TopAdapter.TopViewHolder target, View source) {
    this.target = target;

    // The header layout must contain a TextView with id tv_current, or this throws.
    target.tvCurrent = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'tvCurrent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseTypeActivity.TopAdapter.TopViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCurrent = null;
  }
}
