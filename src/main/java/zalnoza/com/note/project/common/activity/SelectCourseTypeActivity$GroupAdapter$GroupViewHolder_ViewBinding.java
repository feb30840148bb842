package zalnoza.com.note.project.common.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import zalnoza.com.note.R;

/**
 * Connects the group card's icon, title and nested grid to its holder fields and releases them on
 * unbind.
 */
public class SelectCourseTypeActivity$GroupAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private SelectCourseTypeActivity.GroupAdapter.GroupViewHolder target;

  @UiThread
  public SelectCourseTypeActivity$GroupAdapter$GroupViewHolder_ViewBinding(
      SelectCourseTypeActivity.GroupAdapter.GroupViewHolder target, View source) {
    this.target = target;

    // All three ids must exist in layout_select_coursetype and match the stated types, or the
    // lookup throws.
    target.vParentCoursetype = Utils.findRequiredViewAsType(source, R.id.v_parent_coursetype, "field 'vParentCoursetype'", ImageView.class);
    target.tvParentCoursetype = Utils.findRequiredViewAsType(source, R.id.tv_parent_coursetype, "field 'tvParentCoursetype'", TextView.class);
    target.rvGroup = Utils.findRequiredViewAsType(source, R.id.rv_group, "field 'rvGroup'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCourseTypeActivity.GroupAdapter.GroupViewHolder target = this.target;
    // A second unbind throws, because the target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vParentCoursetype = null;
    target.tvParentCoursetype = null;
    target.rvGroup = null;
  }
}
