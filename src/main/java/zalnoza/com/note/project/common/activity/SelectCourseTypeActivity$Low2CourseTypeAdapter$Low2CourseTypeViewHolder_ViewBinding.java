package zalnoza.com.note.project.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zalnoza.com.note.R;

/**
 * Connects the small-section card's icon, title and both course buttons to the holder fields. Both
 * buttons must exist even when only one item is shown.
 */
public class SelectCourseTypeActivity$Low2CourseTypeAdapter$Low2CourseTypeViewHolder_ViewBinding implements Unbinder {
  private SelectCourseTypeActivity.Low2CourseTypeAdapter.Low2CourseTypeViewHolder target;

  @UiThread
  public SelectCourseTypeActivity$Low2CourseTypeAdapter$Low2CourseTypeViewHolder_ViewBinding(
      SelectCourseTypeActivity.Low2CourseTypeAdapter.Low2CourseTypeViewHolder target, View source) {
    this.target = target;

    target.vParentCoursetype = Utils.findRequiredViewAsType(source, R.id.v_parent_coursetype, "field 'vParentCoursetype'", ImageView.class);
    target.tvParentCoursetype = Utils.findRequiredViewAsType(source, R.id.tv_parent_coursetype, "field 'tvParentCoursetype'", TextView.class);
    // tv_coursetype_2 is required even though a single-item section leaves it unfilled.
    target.tvCoursetype1 = Utils.findRequiredViewAsType(source, R.id.tv_coursetype_1, "field 'tvCoursetype1'", TextView.class);
    target.tvCoursetype2 = Utils.findRequiredViewAsType(source, R.id.tv_coursetype_2, "field 'tvCoursetype2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseTypeActivity.Low2CourseTypeAdapter.Low2CourseTypeViewHolder target = this.target;
    // A second unbind throws; after the first, the holder keeps no view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vParentCoursetype = null;
    target.tvParentCoursetype = null;
    target.tvCoursetype1 = null;
    target.tvCoursetype2 = null;
  }
}
