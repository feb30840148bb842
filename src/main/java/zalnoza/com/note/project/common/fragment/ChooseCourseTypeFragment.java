/*
 * Shows grouped course types as tappable chips and passes the tapped one back to the host
 * activity. initContentView finds the views and reads the saved course id from the "SP_APP"
 * preference store. setContent then builds one titled section per parent group and fills its flex
 * row through addCourseType. The chip whose id matches the saved id starts highlighted. setContent
 * must run after initContentView, because it uses mLLContent and mCourseId.
 */
package zalnoza.com.note.project.common.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseFragment;
import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;
import zalnoza.com.note.project.entity.response.TypeEntity;
import zalnoza.com.note.utils.SPUtils;

public class ChooseCourseTypeFragment extends BaseFragment {


    ImageView mIVRecommend;
    LinearLayout mLLContent;

    /**
     * Starts empty, and while it is empty or null no chip starts highlighted.
     */
    String mCourseId ="";

    @Override
    public void initContentView(View viewContent) {

        mIVRecommend = viewContent.findViewById(R.id.iv_commend);
        mLLContent = viewContent.findViewById(R.id.ll_content);
        mCourseId =SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID");

    }

    public void setContent(int position, ArrayList<ChooseCourseTypeActivity.ParentCourseType> datas) {

        // Clearing first means repeated calls replace the sections instead of appending
        // duplicates.
        mLLContent.removeAllViews();

        for(int i=0; i<datas.size(); i++){
            ChooseCourseTypeActivity.ParentCourseType parentCourseType = datas.get(i);
            // Inflated with attachToRoot false, so the parent's layout params apply and the view
            // is added once, below.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_coursetype,mLLContent,false);
            TextView tv =view.findViewById(R.id.tv_title);
            tv.setText(parentCourseType.parentName);
            FlexboxLayout flex_content = view.findViewById(R.id.flex_content);
            addCourseType(flex_content,parentCourseType.mChildCourse);
            mLLContent.addView(view);


         }


    }

    private void addCourseType(FlexboxLayout flex_content,ArrayList<TypeEntity.PayloadBean> mChildCourse) {

        // One params object, shared by every chip in this group; margins and padding are raw
        // pixels, while text size is in sp.
        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 15;
        lp.bottomMargin = 15;
        lp.rightMargin = 10;

        for(int i=0; i<mChildCourse.size(); i++){
            TextView tv =new TextView(mContext);
            // The tag carries the bean, so the click handler can recover it from the view alone.
            tv.setTag(mChildCourse.get(i));
            tv.setText(mChildCourse.get(i).name);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(17,11,17,11);
            tv.setTextSize(12);
            tv.setClickable(true);
            if(!TextUtils.isEmpty(mCourseId)&&mCourseId.equals(mChildCourse.get(i).id)){
                tv.setTextColor(getResources().getColor(R.color.main_color));
                tv.setBackgroundResource(R.drawable.shape_choosetype_focus);
            }else{
                tv.setTextColor(Color.parseColor("#8891a7"));
                tv.setBackgroundResource(R.drawable.shape_rigister_choosetype_normal);
            }
            tv.setLayoutParams(lp);
            flex_content.addView(tv);
            tv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    TextView clickedView = (TextView) view;
                    TypeEntity.PayloadBean bean = (TypeEntity.PayloadBean) view.getTag();
                    // Only the tapped chip is restyled; other chips keep their current style.
                    clickedView.setTextColor(getResources().getColor(R.color.main_color));
                    clickedView.setBackgroundResource(R.drawable.shape_choosetype_focus);

                    // The instanceof check also fails when getActivity() is null, as after
                    // detaching, so the callback is skipped then.
                    if (getActivity() instanceof ChooseCourseTypeActivity) {
                        ((ChooseCourseTypeActivity) getActivity()).setSpAndClose(bean);
                    }
                }
            });
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_choose_coursetype;
    }
}
