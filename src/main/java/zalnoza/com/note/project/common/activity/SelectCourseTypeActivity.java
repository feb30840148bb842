/*
 * Shows a screen where the user picks a course type, grouped under three parent categories, and
 * stores the choice in the SP_APP preferences. initData reads the caller's fromWhere flag, then
 * requestData draws any cached type list before asking the server, and redraws only when the
 * server's JSON differs from the cache. parseResult sorts the payload into three lists by parent
 * id and stacks one vlayout delegate adapter per non-empty list: a two-slot row for one or two
 * children, a two-column grid for three or more. A tap on any item goes through setSpAndClose,
 * which saves the choice, may notify listeners or open the main screen, and closes.
 */
package zalnoza.com.note.project.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteTypeChangeEntity;
import zalnoza.com.note.project.entity.response.TypeEntity;
import zalnoza.com.note.utils.DimenUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class SelectCourseTypeActivity extends BaseActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    DelegateAdapter mAdapter;
    ArrayList<DelegateAdapter.Adapter> mAdapters = new ArrayList<>();
    /**
     * Caller flag from the intent extra, 0 when absent. With 1, the current-choice header is shown
     * and a change event is posted after a new pick. With 0, the main screen opens after a pick.
     * Other values do neither.
     */
    int mFromWhere;
    /**
     * Children of each parent category, refilled on every parseResult call. The adapters hold
     * references to these same lists, so the lists are cleared and refilled rather than replaced.
     */
    public ArrayList<TypeEntity.PayloadBean> mDoctorDatas = new ArrayList<>();
    public ArrayList<TypeEntity.PayloadBean> mNurseDatas = new ArrayList<>();
    public ArrayList<TypeEntity.PayloadBean> mPharmacistDatas = new ArrayList<>();

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        tvTitle.setText("请选择您的专业");
    }

    @Override
    protected void initData() {

        // Must be read before requestData, because parseResult checks it to decide whether the
        // header row is added.
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);

        requestData();
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_select_coursetype;
    }

    /**
     * Cancel closes the screen without touching any stored preference.
     */
    @OnClick(R.id.tv_cancel)
    public void onViewClicked() {
        finish();
    }

    private void requestData() {

        // Raw JSON of the last accepted server reply, kept as a string so the fresh reply can be
        // compared with it text for text.
        final String allTypeJson = SPUtils.getInstance("SP_APP").getString("SP_ALLTYPE");

        // With a cache the list is drawn at once and the request below still runs, so the screen
        // can be built twice.
        if (!TextUtils.isEmpty(allTypeJson)) {
            TypeEntity entity = GsonWrapper.instanceOf().parseJson(allTypeJson, TypeEntity.class);
            parseResult(entity);
        }


        // The request carries an empty argument list and is identified only by the service and
        // method names.
        HttpEntity entity = new HttpEntity("CmCourseMgr", "GetCourseType", new ArrayList());

        requestVideo(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                // An identical reply means the cached list already on screen is current, so
                // nothing is parsed, saved or redrawn. When there was no cache, equals against the
                // missing value is false and the reply is handled.
                if (!result.equals(allTypeJson)) {
                    TypeEntity entity = GsonWrapper.instanceOf().parseJson(result, TypeEntity.class);
                    // Only a parsed reply with status 0 replaces the cache, so an unparsable or
                    // non-zero reply leaves the previous cache and screen in place.
                    if (entity != null && entity.status == 0) {
                        SPUtils.getInstance("SP_APP").put("SP_ALLTYPE", result);
                        parseResult(entity);
                    } else {
                        ToastUtils.ToastShort(mContext, "请求专业数据为空");
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, getString(R.string.net_error));
            }

            @Override
            public void onFinish(int what) {
                // Runs after success and failure alike, closing the dialog opened in onStart.
                stopMyDialog();
            }
        });
    }

    /**
     * Rebuilds everything from scratch, creating a new layout manager and delegate adapter on each
     * call. A second call (network after cache) therefore replaces the first rendering instead of
     * appending to it.
     */
    private void parseResult(TypeEntity result) {

        // Without this clear, the header and category adapters from an earlier call would be shown
        // again.
        mAdapters.clear();

        VirtualLayoutManager layoutManager = new VirtualLayoutManager(mContext);
        rvContent.setLayoutManager(layoutManager);
        mAdapter = new DelegateAdapter(layoutManager);

        if (mFromWhere == 1) {
            mAdapters.add(new TopAdapter());
        }

        mDoctorDatas.clear();
        mNurseDatas.clear();
        mPharmacistDatas.clear();

        List<TypeEntity.PayloadBean> tempDatas = result.payload;
        for (int i = 0; i < tempDatas.size(); i++) {
            TypeEntity.PayloadBean bean = tempDatas.get(i);
            // Any parent id matching neither of the first two ids lands in the third list, so
            // unexpected parents appear under the third category.
            if (bean.parent.equals("12E6D8F3-F5FE-4B92-8D1B-522918E4F502")) {
                //医师资格
                mDoctorDatas.add(bean);
            } else if (bean.parent.equals("5B99E561-FB16-48E2-B2BC-8FA8DE9E28A1")) {
                //卫生资格
                mNurseDatas.add(bean);
            } else {
                //药师资格
                mPharmacistDatas.add(bean);
            }
        }

        // Fewer than three children use a single row with two fixed text slots, and three or more
        // use the grid adapter. Example: 2 children give one Low2CourseTypeAdapter row, and 5
        // children give a GroupAdapter whose inner grid has 3 rows.
        if (mDoctorDatas.size() > 0) {
            if (mDoctorDatas.size() < 3) {
                mAdapters.add(new Low2CourseTypeAdapter(1, mDoctorDatas));
            } else {
                mAdapters.add(new GroupAdapter(1, mDoctorDatas));
            }
        }
        if (mNurseDatas.size() > 0) {
            if (mNurseDatas.size() < 3) {
                mAdapters.add(new Low2CourseTypeAdapter(2, mNurseDatas));
            } else {
                mAdapters.add(new GroupAdapter(2, mNurseDatas));
            }
        }
        if (mPharmacistDatas.size() > 0) {
            if (mPharmacistDatas.size() < 3) {
                mAdapters.add(new Low2CourseTypeAdapter(3, mPharmacistDatas));
            } else {
                mAdapters.add(new GroupAdapter(3, mPharmacistDatas));
            }
        }

        // The order of mAdapters is the display order: the optional header, then categories 1, 2
        // and 3, with empty categories skipped.
        mAdapter.setAdapters(mAdapters);
        rvContent.setAdapter(mAdapter);

    }

    /**
     * Renders one whole category as a single item: a header whose icon and title are chosen by
     * mType, above a nested two-column grid of the category's children.
     */
    class GroupAdapter extends DelegateAdapter.Adapter<GroupAdapter.GroupViewHolder> {

        List<TypeEntity.PayloadBean> mDatas;
        int mType;

        public GroupAdapter(int type, List<TypeEntity.PayloadBean> datas) {
            this.mType = type;
            this.mDatas = datas;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            SingleLayoutHelper helper = new SingleLayoutHelper();
            // These margins surround this category's block inside the virtual layout.
            helper.setMargin(20, 10, 20, 10);
            return helper;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_select_coursetype, parent, false));
        }

        /**
         * A fresh grid manager and GroupItemAdapter are attached on each bind. The inner adapter
         * reads this outer adapter's mDatas directly.
         */
        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {

            // A type outside 1 to 3 leaves the layout's default icon and title.
            if (mType == 1) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_1);
                holder.tvParentCoursetype.setText("医师资格");
            } else if (mType == 2) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_2);
                holder.tvParentCoursetype.setText("卫生资格");
            } else if (mType == 3) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_3);
                holder.tvParentCoursetype.setText("药师资格");
            }

            //设置布局
            holder.rvGroup.setLayoutManager(new GridLayoutManager(mContext, 2));
            //设置adapter
            holder.rvGroup.setAdapter(new GroupItemAdapter());

        }

        @Override
        public int getItemCount() {
            // One item, because the whole category, grid included, is a single row of the outer
            // list.
            return 1;
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.v_parent_coursetype)
            ImageView vParentCoursetype;
            @BindView(R.id.tv_parent_coursetype)
            TextView tvParentCoursetype;
            @BindView(R.id.rv_group)
            RecyclerView rvGroup;

            public GroupViewHolder(View inflate) {
                super(inflate);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * An inner class of GroupAdapter, so its positions index the enclosing mDatas. Each cell
         * draws divider lines whose visibility and margins depend on its column and row.
         */
        class GroupItemAdapter extends RecyclerView.Adapter<GroupItemAdapter.GroupItemViewHolder> {


            @Override
            public GroupItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new GroupItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_coursetype, parent, false));
            }

            @Override
            public void onBindViewHolder(final GroupItemViewHolder holder, int position) {
                // With two columns, even positions are the left column and odd positions are the
                // right.
                final TypeEntity.PayloadBean bean = mDatas.get(position);

                if (position % 2 == 0) {
                    //左侧
                    holder.viewHorizontal.setVisibility(View.VISIBLE);
                    // Margins are assigned explicitly on every bind because a recycled holder
                    // keeps the margins of the position it showed before.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.viewHorizontal.getLayoutParams();
                    layoutParams.leftMargin = (int) DimenUtils.px2dp(mContext, 20);
                    layoutParams.rightMargin = 0;
                    holder.viewHorizontal.setLayoutParams(layoutParams);

                    // Made visible again because this holder may be recycled from a right cell,
                    // which hides the vertical line.
                    holder.viewVertical.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.viewVertical.getLayoutParams();
                    // The vertical line is inset at the top for position 0 and at the bottom for
                    // position size-2. Example: with 6 children, position 4 gets the bottom inset.
                    // With 5 children, size-2 is 3, a right-column position, so no left cell gets
                    // it.
                    if (position == 0) {
                        lp.topMargin = (int) DimenUtils.px2dp(mContext, 20);
                        lp.bottomMargin = 0;
                    } else {
                        if (position == mDatas.size() - 2) {
                            lp.topMargin = 0;
                            lp.bottomMargin = (int) DimenUtils.px2dp(mContext, 20);
                        } else {
                            lp.topMargin = 0;
                            lp.bottomMargin = 0;
                        }
                    }
                    holder.viewVertical.setLayoutParams(lp);
                } else {
                    //右侧
                    holder.viewVertical.setVisibility(View.GONE);

                    // Right cells mirror left cells: the vertical line is hidden and the
                    // horizontal line is inset on its right instead of its left.
                    holder.viewHorizontal.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.viewHorizontal.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = (int) DimenUtils.px2dp(mContext, 20);
                    holder.viewHorizontal.setLayoutParams(layoutParams);
                }

                // A null or empty name shows as blank text, which also clears a name left over
                // from a recycled holder.
                if (TextUtils.isEmpty(bean.name)) {
                    holder.tvParentCoursetype.setText("");
                } else {
                    holder.tvParentCoursetype.setText(bean.name);
                }

                // The listener captures this position's bean. Replacing it on every bind keeps a
                // recycled cell pointing at its current item.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //设置SP
                        setSpAndClose(bean);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The grid has one cell per child of the category.
                return mDatas.size();
            }

            class GroupItemViewHolder extends RecyclerView.ViewHolder {
                @BindView(R.id.tv_parent_coursetype)
                TextView tvParentCoursetype;
                @BindView(R.id.view_vertical)
                View viewVertical;
                @BindView(R.id.view_horizontal)
                View viewHorizontal;

                public GroupItemViewHolder(View inflate) {
                    super(inflate);
                    ButterKnife.bind(this, itemView);
                }
            }
        }
    }

    /**
     * Compact form for a category with one or two children: one row with a header and two text
     * slots, filled from mDatas indexes 0 and 1.
     */
    class Low2CourseTypeAdapter extends DelegateAdapter.Adapter<Low2CourseTypeAdapter.Low2CourseTypeViewHolder> {

        int mType;
        List<TypeEntity.PayloadBean> mDatas;

        public Low2CourseTypeAdapter(int type, List<TypeEntity.PayloadBean> datas) {
            this.mType = type;
            this.mDatas = datas;
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            SingleLayoutHelper helper = new SingleLayoutHelper();
            helper.setMargin(20, 10, 20, 10);
            return helper;
        }

        @Override
        public Low2CourseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Low2CourseTypeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select_coursetype_low2, parent, false));
        }

        @Override
        public void onBindViewHolder(Low2CourseTypeViewHolder holder, int position) {

            L.Li(mDatas.size()+"==============Low2CourseTypeViewHolder================");

            if (mType == 1) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_1);
                holder.tvParentCoursetype.setText("医师资格");
            } else if (mType == 2) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_2);
                holder.tvParentCoursetype.setText("卫生资格");
            } else if (mType == 3) {
                holder.vParentCoursetype.setImageResource(R.drawable.icon_select_coursetype_3);
                holder.tvParentCoursetype.setText("药师资格");
            }


            // Only two cases are handled because parseResult creates this adapter just for sizes 1
            // and 2. With one child, only the first slot gets text and a listener.
            if (mDatas.size() == 1) {
                holder.tvCoursetype1.setText(mDatas.get(0).name);
                holder.tvCoursetype1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSpAndClose(mDatas.get(0));
                    }
                });
            } else {
                holder.tvCoursetype1.setText(mDatas.get(0).name);
                holder.tvCoursetype2.setText(mDatas.get(1).name);
                holder.tvCoursetype1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSpAndClose(mDatas.get(0));
                    }
                });
                holder.tvCoursetype2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSpAndClose(mDatas.get(1));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // One item holds the header and both slots.
            return 1;
        }

        class Low2CourseTypeViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.v_parent_coursetype)
            ImageView vParentCoursetype;
            @BindView(R.id.tv_parent_coursetype)
            TextView tvParentCoursetype;
            @BindView(R.id.tv_coursetype_1)
            TextView tvCoursetype1;
            @BindView(R.id.tv_coursetype_2)
            TextView tvCoursetype2;

            public Low2CourseTypeViewHolder(View inflate) {
                super(inflate);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Header row, added only when fromWhere is 1, that shows the currently stored course name.
     */
    class TopAdapter extends DelegateAdapter.Adapter<TopAdapter.TopViewHolder> {

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public TopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_select_coursetype_top, parent, false));
        }

        @Override
        public void onBindViewHolder(TopViewHolder holder, int position) {
            // Read at bind time, so it reflects whatever setSpAndClose last saved. An empty value
            // shows the not-selected placeholder text.
            final String currentCourseName = SPUtils.getInstance("SP_APP").getString("SP_COURSE_NAME");
            if (TextUtils.isEmpty(currentCourseName)) {
                holder.tvCurrent.setText("未选择");
            } else {
                holder.tvCurrent.setText(currentCourseName);
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        class TopViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_current)
            TextView tvCurrent;

            public TopViewHolder(View inflate) {
                super(inflate);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Saves the tapped type and closes the screen. When the stored id is empty or differs from the
     * tapped one, the id, name, parent name and parent id are rewritten, and the stored note type
     * id is reset to blank. Tapping the type that is already stored writes nothing.
     */
    private void setSpAndClose(TypeEntity.PayloadBean payloadBean) {
        String courseTypeId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID", "");

        if (TextUtils.isEmpty(courseTypeId) || !payloadBean.id.equals(courseTypeId)) {
            SPUtils.getInstance("SP_APP").put("SP_COURSE_ID", payloadBean.id);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_NAME", payloadBean.name);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_PARENT_NAME", payloadBean.type);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_PARENT_ID", payloadBean.parent);
            SPUtils.getInstance("SP_APP").put("SP_NOTETYPE_ID", "");

            // The fromWhere 1 caller is told of the change through EventBus, and only when the
            // choice actually changed.
            if (mFromWhere == 1) {
                EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
            }

        }

        // With fromWhere 0 the main screen opens whether or not the choice changed. Every path
        // ends in finish.
        if (mFromWhere == 0) {
            MainActivity.toThis(mContext);
        }
        finish();
    }

    /**
     * Entry point for callers. fromWhere travels in the intent extra that initData reads.
     */
    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, SelectCourseTypeActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }

}
