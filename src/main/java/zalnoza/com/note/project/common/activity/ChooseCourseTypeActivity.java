/*
 * Lets the user pick a course from server course types grouped by parent: a left list of parent
 * names and a ChooseCourseTypeFragment pane showing the groups for the selected row. Each resume
 * fetches the types, and parseResult rebuilds two parallel lists, labels and groups, where index 0
 * is the "all" entry holding every group. setSpAndClose is the exit: it stores a newly chosen
 * course, clears the stored note type and acts on mFromWhere. With 0 it opens MainActivity, with 1
 * it posts a note-type change event for the notes tab, and with any other value it only closes.
 */
package zalnoza.com.note.project.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import zalnoza.com.note.project.common.fragment.ChooseCourseTypeFragment;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteTypeChangeEntity;
import zalnoza.com.note.project.entity.response.TypeEntity;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class ChooseCourseTypeActivity extends BaseActivity {

    RecyclerView rvParentCourse;
    /**
     * Labels for the left list; index i matches mDatasStore index i.
     */
    ArrayList<String> mDatas = new ArrayList<>();
    /**
     * Groups shown in the pane when left row i is chosen: index 0 holds every group, and each
     * later index holds that one group.
     */
    ArrayList<ArrayList<ParentCourseType>> mDatasStore = new ArrayList<>();
    ParentAdapter mAdapter;
    ChooseCourseTypeFragment mContentFragment;
    /**
     * Selected left row; onBindViewHolder uses it to decide which row is highlighted.
     */
    int currentParentPosition = 0;
    public int mFromWhere = 0;

    @Override
    protected void initView() {
        // Defaults to -1 when the extra is missing, which makes setSpAndClose neither post an
        // event nor open MainActivity.
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", -1);

        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.tv_title)).setText("专业选择");
        rvParentCourse = findViewById(R.id.rv_parent_course);
        rvParentCourse.setLayoutManager(new LinearLayoutManager(mContext));
        rvParentCourse.setAdapter(mAdapter = new ParentAdapter());

        // The fragment is created here, before any data arrives, because parseResult calls
        // setContent on it. A recreated screen keeps the one the fragment manager restored.
        mContentFragment = (ChooseCourseTypeFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (mContentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mContentFragment = new ChooseCourseTypeFragment()).commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        String allTypeJson = "";

        if (!TextUtils.isEmpty(allTypeJson)) {
            TypeEntity entity = GsonWrapper.instanceOf().parseJson(allTypeJson, TypeEntity.class);
            parseResult(entity);
        }

        // The course types are fetched again on every resume, so the lists are rebuilt each time
        // the screen returns.
        requestData(allTypeJson);

    }

    /**
     * A progress dialog is shown in onStart and hidden in onFinish, whether the call succeeds or
     * fails. A null body or a non-zero status only shows a toast and leaves the lists as they
     * were.
     */
    private void requestData(final String allTypeJson) {
        L.Li(allTypeJson);
        HttpEntity entity = new HttpEntity("CmCourseMgr", "GetCourseType", new ArrayList<>());
        requestVideo(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li("nohttp", result);
                if (!result.equals(allTypeJson)) {

                    TypeEntity entity = GsonWrapper.instanceOf().parseJson(result, TypeEntity.class);
                    if (entity == null || entity.status != 0) {
                        ToastUtils.ToastShort(mContext, "请求专业数据为空");
                        return;
                    }

                    parseResult(entity);

                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, getString(R.string.net_error));
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });


    }

    /**
     * Groups the items by parent id in the order each parent first appears, and uses that first
     * item's type as the group label. Example: A(p1), B(p2), C(p1) give groups [p1:{A,C}, p2:{B}],
     * labels [all, typeA, typeB] and mDatasStore [[p1,p2],[p1],[p2]]. An empty payload leaves one
     * "all" label with an empty group list.
     */
    private void parseResult(TypeEntity result) {
        mDatas.clear();
        mDatasStore.clear();
        List<TypeEntity.PayloadBean> originDatas = result.payload;
        ArrayList<ParentCourseType> tempParent = new ArrayList<>();

        for (int i = 0; i < originDatas.size(); i++) {
            TypeEntity.PayloadBean originBean = originDatas.get(i);
            if (tempParent.size() == 0) {
                ArrayList<TypeEntity.PayloadBean> child = new ArrayList<>();
                child.add(originBean);
                tempParent.add(new ParentCourseType(originBean.type, originBean.parent, child));
                mDatas.add(originBean.type);
            } else {
                int sameIndex = -1;
                // Each parent id appears only once in tempParent, so this scan finds at most one
                // match.
                for (int j = 0; j < tempParent.size(); j++) {
                    if (originBean.parent.equals(tempParent.get(j).parentId)) {
                        sameIndex = j;
                    }
                }
                if (sameIndex != -1) {
                    tempParent.get(sameIndex).mChildCourse.add(originBean);
                } else {
                    ArrayList<TypeEntity.PayloadBean> child = new ArrayList<>();
                    child.add(originBean);
                    tempParent.add(new ParentCourseType(originBean.type, originBean.parent, child));
                    mDatas.add(originBean.type);
                }
            }
        }
        // Inserting at 0 in both lists keeps each label at the same index as its groups.
        mDatas.add(0, "全部分类");
        ArrayList<ParentCourseType> all = new ArrayList<>();
        for (int i = 0; i < tempParent.size(); i++) {
            ArrayList<ParentCourseType> item = new ArrayList<>();
            item.add(tempParent.get(i));
            all.add(tempParent.get(i));
            mDatasStore.add(item);
        }
        mDatasStore.add(0, all);

        // After each parse the content pane shows the "all" list, so its row is the selected one.
        currentParentPosition = 0;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Relies on initView having created or restored the fragment before any response arrives.
        mContentFragment.setContent(0, mDatasStore.get(0));

    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_choose_coursetype;
    }

    /**
     * Writes the course fields only when the chosen id differs from the stored one, or none is
     * stored. Clearing SP_NOTETYPE_ID makes NoteFragment's subscriber cancel the event and fetch
     * the new course's types. Picking the same course changes nothing but still closes the screen.
     */
    public void setSpAndClose(TypeEntity.PayloadBean payloadBean) {

        String courseTypeId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID", "");
        if (TextUtils.isEmpty(courseTypeId) || !(payloadBean.id.equals(courseTypeId))) {
            SPUtils.getInstance("SP_APP").put("SP_COURSE_ID", payloadBean.id);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_NAME", payloadBean.name);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_PARENT_NAME", payloadBean.type);
            SPUtils.getInstance("SP_APP").put("SP_COURSE_PARENT_ID", payloadBean.parent);
            SPUtils.getInstance("SP_APP").put("SP_NOTETYPE_ID", "");
            if (mFromWhere == 1) {
                EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
            }
        }

        // Opens MainActivity only for caller 0 and skips it for 1 and -1. The screen finishes in
        // every case.
        if (mFromWhere == 0) {
            MainActivity.toThis(mContext);
        }

        finish();
    }

    /**
     * Binds one row per label. A tap on another row swaps the pane to that row's groups and
     * rebinds every row to move the highlight; a tap on the selected row does nothing.
     */
    public class ParentAdapter extends RecyclerView.Adapter<ParentAdapter.ParentViewHolder> {


        @Override
        public ParentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ParentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_choose_coursetpe_parent, parent, false));
        }

        @Override
        public void onBindViewHolder(ParentViewHolder holder, final int position) {
            final String parentName = mDatas.get(position);
            holder.tvName.setText(parentName);
            if (currentParentPosition == position) {
                holder.view.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(Color.parseColor("#2882E9"));
                holder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                holder.view.setVisibility(View.INVISIBLE);
                holder.tvName.setTextColor(Color.parseColor("#3c4a55"));
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentParentPosition != position) {
                        mContentFragment.setContent(position, mDatasStore.get(position));
                        currentParentPosition = position;
                        notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class ParentViewHolder extends RecyclerView.ViewHolder {
            View view;
            TextView tvName;

            public ParentViewHolder(View itemView) {
                super(itemView);
                view = itemView.findViewById(R.id.view);
                tvName = itemView.findViewById(R.id.tv_Name);
            }
        }
    }


    /**
     * 保存所有父类和它对应的子内容集合
     */
    public static class ParentCourseType {
        public String parentName;
        public String parentId;
        /**
         * Courses under this parent, kept in the order the server returned them.
         */
        public ArrayList<TypeEntity.PayloadBean> mChildCourse;

        public ParentCourseType(String parentName, String parentId, ArrayList<TypeEntity.PayloadBean> mChildCourse) {
            this.parentName = parentName;
            this.parentId = parentId;
            this.mChildCourse = mChildCourse;
        }
    }


    /**
     * fromWhere decides what setSpAndClose does after a pick: 0 opens MainActivity, 1 posts the
     * note-type change event.
     */
    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, ChooseCourseTypeActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }


}
