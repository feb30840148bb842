/*
 * Runs the notes tab: a title showing the stored course name, a three-page pager of
 * NoteListFragment lists, and a drop-down grid for picking a note type. The chosen course and note
 * type live in the "SP_APP" preferences under SP_COURSE_ID and SP_NOTETYPE_ID, and
 * requestNoteTypeData fetches the note types for the stored course. Request mode 1 only refreshes
 * the picker's list, because a type is already stored. Mode 2 stores the first type returned, then
 * either builds the pager or re-posts the change event. The EventBus subscriber runs ahead of the
 * lists and holds a change event back while no type is stored, so the lists never reload without a
 * type.
 */
package zalnoza.com.note.project;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseFragment;
import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteTypeChangeEntity;
import zalnoza.com.note.project.entity.request.RequestNoteTypeEntity;
import zalnoza.com.note.project.entity.response.ResponseNoteTypeEntity;
import zalnoza.com.note.project.note.activity.ScoreTaskActivity;
import zalnoza.com.note.project.note.fragment.NoteListFragment;
import zalnoza.com.note.utils.DevicesUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class NoteFragment extends BaseFragment {

    @BindView(R.id.rl_status_bar)
    RelativeLayout rlStatusBar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.vp_content)
    ViewPager vpContent;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.iv_type)
    ImageView ivType;

    /**
     * The array length sets the pager's page count (3) and supplies each tab title; page i gets
     * list type i + 1.
     */
    String[] indicatorTabs = new String[]{"最新", "精品", "排行"};
    /**
     * Replaced wholesale by each successful type request and read directly by the picker grid, so
     * the grid shows whatever the last request returned.
     */
    public List<ResponseNoteTypeEntity.PayloadBean> mNoteTypeDatas = new ArrayList<>();
    /**
     * Holds the same value as SP_NOTETYPE_ID. initData reads it with an empty default, and the
     * picker calls equals on it.
     */
    String currentNoteTypeId;
    /**
     * Kept in a field so an item click inside the grid can dismiss the dialog that holds it.
     */
    Dialog noteTypeDialog;

    @Override
    public void initContentView(View viewContent) {
        // Pairs with the unregister in onDestroy, for the course change handler below.
        EventBus.getDefault().register(this);
        // Sizes the header's spacer to the system status bar height so the title row starts below
        // it.
        ViewGroup.LayoutParams layoutParams = rlStatusBar.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(mContext);
        rlStatusBar.setLayoutParams(layoutParams);

        ivLeft.setImageResource(R.drawable.icon_note_select_coursetype);
        ivRight.setImageResource(R.drawable.icon_note_myscoretask);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so a course picked in ChooseCourseTypeActivity shows as the title
        // once the user comes back.
        setTitle();
    }

    private void setTitle() {
        String courseTypeName = SPUtils.getInstance("SP_APP").getString("SP_COURSE_NAME");
        // An empty stored name leaves the current title unchanged, and the null check covers views
        // that are not bound.
        if (!TextUtils.isEmpty(courseTypeName) && tvTitle != null) {
            tvTitle.setText(courseTypeName);
        }
    }


    @Override
    public void initData() {
        currentNoteTypeId = SPUtils.getInstance("SP_APP").getString("SP_NOTETYPE_ID", "");
        // With a stored type the pager is built at once and request 1 only fills the picker.
        // Without one, request 2 must choose a type before the pager exists.
        if (!TextUtils.isEmpty(currentNoteTypeId)) {
            requestNoteTypeData(1);
            vpContent.setAdapter(new NoteVPAdapter(getChildFragmentManager()));
            tablayout.setupWithViewPager(vpContent);
        } else {
            requestNoteTypeData(2);
        }

    }

    @Override
    public int getContentView() {
        return R.layout.fragment_note;
    }


    /**
     * The course icon opens the chooser with fromWhere 1, which makes it post a change event when
     * the course changes. The score icon goes on only when MainActivity.toLogin returns true, so
     * this fragment has to be hosted by MainActivity.
     */
    @OnClick({R.id.iv_left, R.id.iv_right, R.id.ll_select_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_select_type:
                showSelectTypeDialog(view);
                break;
            case R.id.iv_left:
                ChooseCourseTypeActivity.toThis(mContext, 1);
                break;
            case R.id.iv_right:
                if (((MainActivity) getActivity()).toLogin()) {
                    ScoreTaskActivity.toThis(mContext);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The what argument is both the request code and the mode: 1 fills the picker and fails
     * silently; 2 picks the first type and shows the error view on failure. Course change trace:
     * the chooser clears SP_NOTETYPE_ID and posts the event, the subscriber cancels it and calls
     * mode 2, and the first type id is stored. The pager already exists, so the event is posted
     * again and now reaches the lists.
     */
    private void requestNoteTypeData(final int what) {
        String courseTypeId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID");
        // No stored course means there is nothing to query, so only a toast is shown.
        if (TextUtils.isEmpty(courseTypeId)) {
            ToastUtils.ToastShort(mContext, "未知错误");
            return;
        }

        ArrayList<RequestNoteTypeEntity> params = new ArrayList<>();
        params.add(new RequestNoteTypeEntity(courseTypeId));
        HttpEntity entity = new HttpEntity("ExamNoteMgr", "GetExamNoteType", params);
        requestVideo(what, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                if (!TextUtils.isEmpty(result)) {
                    ResponseNoteTypeEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseNoteTypeEntity.class);
                    // A null body, a non-zero status or an empty list are all treated as a failed
                    // request, so in mode 2 the user sees the error view.
                    if (entity == null || entity.status != 0 || !(entity.payload.size() > 0)) {
                        L.Li("笔记类型请求数据失败");
                        onFailed(what, new Exception("未知错误"));
                        return;
                    }
                    // Clearing before adding stops repeated requests from duplicating grid items.
                    mNoteTypeDatas.clear();
                    mNoteTypeDatas.addAll(entity.payload);
                    if (what == 2) {
                        // The first entry of the server list becomes the default type.
                        currentNoteTypeId = mNoteTypeDatas.get(0).id;
                        SPUtils.getInstance("SP_APP").put("SP_NOTETYPE_ID", mNoteTypeDatas.get(0).id);
                        // After a course change the pager is already built: its lists reload on
                        // the event, now with the new type.
                        if (vpContent.getAdapter() != null) {
                            EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
                        } else {
                            vpContent.setAdapter(new NoteVPAdapter(getChildFragmentManager()));
                            tablayout.setupWithViewPager(vpContent);
                        }
                    }

                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // Only mode 2 shows the error view. In mode 1 the pager is already working and
                // only the picker list is stale.
                if (2 == what) {
                    showNetError();
                }
                L.Li("笔记类型请求网络失败");
            }
        });
    }


    /**
     * Runs before the lists get the event. A course change clears SP_NOTETYPE_ID, so the event is
     * held back from the lists until request 2 has chosen the new course's type. A stored type
     * (the picker, a login) lets the event through.
     */
    @Subscribe(priority = 1)
    public void onMessageEvent(EventBusNoteTypeChangeEntity bean) {
        if (TextUtils.isEmpty(SPUtils.getInstance("SP_APP").getString("SP_NOTETYPE_ID"))) {
            EventBus.getDefault().cancelEventDelivery(bean);
            // When request 2 re-posts, the type is already stored, so this check passes and the
            // event is not cancelled again. That is what stops the loop.
            requestNoteTypeData(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initContentView, so a destroyed fragment stops receiving change
        // events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Highlights the selector while the dialog is open, and the dismiss listener resets it. The
     * window is pinned to the top with its y set to the anchor's bottom edge on screen, and its
     * height fills the rest of the screen. Example: anchor top 200 and height 48 give offsetY 248;
     * on a 1920-pixel screen the dialog is 1672 high.
     */
    private void showSelectTypeDialog(View v) {
        if (ivType != null)
            ivType.setImageResource(R.drawable.icon_note_select_type_focus);
        if (tvType != null)
            tvType.setTextColor(getResources().getColor(R.color.main_color));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.layout_select_note_type, null);
        noteTypeDialog = new Dialog(mContext, R.style.dialog);
        noteTypeDialog.setCancelable(true);
        noteTypeDialog.setCanceledOnTouchOutside(true);
        noteTypeDialog.setContentView(contentView);
        int[] location = new int[2];//获取当前View在屏幕上的位置,
        v.getLocationOnScreen(location);
        int offsetY = location[1] + v.getHeight();//y轴位置
        Window dialogWindow = noteTypeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        lp.width = DevicesUtils.getScreenWidth(mContext);
        lp.height = DevicesUtils.getScreenHight(mContext) - offsetY;
        lp.y = offsetY;// 新位置Y坐标
        dialogWindow.setAttributes(lp);
        // The shaded area outside the grid is part of the dialog's content, so it needs its own
        // click handler to dismiss.
        RelativeLayout mShadowLayout = contentView.findViewById(R.id.rl_menu_shadow);
        mShadowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteTypeDialog.dismiss();
            }
        });
        RecyclerView rvContent = contentView.findViewById(R.id.rv_notetype_content);
        rvContent.setLayoutManager(new GridLayoutManager(mContext, 4));
        // A new adapter is made on each open, so it lists mNoteTypeDatas as it stands then; the
        // grid is empty if no type request has succeeded.
        rvContent.setAdapter(new NoteTypeAdapter());
        noteTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ivType != null) {
                    ivType.setImageResource(R.drawable.icon_note_select_type_normal);
                }
                if (tvType != null) {
                    tvType.setTextColor(getResources().getColor(R.color.Three6));
                }
            }
        });
        noteTypeDialog.show();
    }


    /**
     * Draws one cell per note type, highlights the one equal to currentNoteTypeId, and turns a
     * click on another type into a stored change.
     */
    private class NoteTypeAdapter extends RecyclerView.Adapter<NoteTypeAdapter.NoteTypeViewHolder> {


        @Override
        public NoteTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoteTypeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_note_type, parent, false));
        }

        @Override
        public void onBindViewHolder(NoteTypeViewHolder holder, int position) {
            final ResponseNoteTypeEntity.PayloadBean bean = mNoteTypeDatas.get(position);
            holder.tv_type.setText(bean.name);
            if (currentNoteTypeId.equals(bean.id)) {
                holder.tv_type.setBackgroundResource(R.drawable.shape_note_type_item_bg);
                holder.tv_type.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                holder.tv_type.setBackgroundResource(R.drawable.shape_note_type_item_bg_normal);
                holder.tv_type.setTextColor(getResources().getColor(R.color.Three2));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected type does nothing and leaves the dialog open.
                    // Any other type is stored before the event is posted, so the subscriber here
                    // lets the event pass to the lists.
                    if (!currentNoteTypeId.equals(bean.id)) {
                        SPUtils.getInstance("SP_APP").put("SP_NOTETYPE_ID", bean.id);
                        currentNoteTypeId = bean.id;
                        noteTypeDialog.dismiss();
                        EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mNoteTypeDatas.size();
        }

        class NoteTypeViewHolder extends RecyclerView.ViewHolder {
            TextView tv_type;

            public NoteTypeViewHolder(View itemView) {
                super(itemView);
                tv_type = itemView.findViewById(R.id.tv_type);
            }
        }
    }


    /**
     * Maps pages 0 to 2 to list types 1 to 3 through BUNDLE_EXTRA_TYPE. FragmentPagerAdapter calls
     * getItem only for pages its fragment manager does not already hold.
     */
    class NoteVPAdapter extends FragmentPagerAdapter {

        public NoteVPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            NoteListFragment fragment = new NoteListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_EXTRA_TYPE", position + 1);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return indicatorTabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return indicatorTabs[position];
        }
    }
}
