package zalnoza.com.note.project.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zalnoza.com.note.R;

/**
 * Connects the grid cell's text and divider views to its holder fields and releases them on
 * unbind.
 */
public class SelectCourseTypeActivity$GroupAdapter$GroupItemAdapter$GroupItemViewHolder_ViewBinding implements Unbinder {
  private SelectCourseTypeActivity.GroupAdapter.GroupItemAdapter.GroupItemViewHolder target;

  @UiThread
  public SelectCourseTypeActivity$GroupAdapter$GroupItemAdapter$GroupItemViewHolder_ViewBinding(
      SelectCourseTypeActivity.GroupAdapter.GroupItemAdapter.GroupItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: a layout lacking one of these ids fails here, not later at bind
    // time.
    target.tvParentCoursetype = Utils.findRequiredViewAsType(source, R.id.tv_parent_coursetype, "field 'tvParentCoursetype'", TextView.class);
    target.viewVertical = Utils.findRequiredView(source, R.id.view_vertical, "field 'viewVertical'");
    target.viewHorizontal = Utils.findRequiredView(source, R.id.view_horizontal, "field 'viewHorizontal'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseTypeActivity.GroupAdapter.GroupItemAdapter.GroupItemViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvParentCoursetype = null;
    target.viewVertical = null;
    target.viewHorizontal = null;
  }
}
