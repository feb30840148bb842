/*
 * Shows a paged list of notes in a RecyclerView inside a SwipeToLoadLayout. Pages are loaded
 * through requestVideo with a request built from ids kept in SPUtils and the type passed in the
 * fragment arguments. initContentView registers with EventBus and wires the adapter, initData
 * reads the type and makes the first request, and the swipe listeners, the retry click and a
 * note-type-change event each call requestContentData again. Request code 1 serves first load,
 * pull refresh, load more and retry, while 2 comes only from a note-type change; the callbacks use
 * it with isLoadingMore to decide whether to replace, append or clear mDatas.
 */
package zalnoza.com.note.project.note.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseFragment;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteBuyEntity;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteTypeChangeEntity;
import zalnoza.com.note.project.entity.request.RequestMyNoteEntity;
import zalnoza.com.note.project.entity.request.RequestNoteListNOShowCountEntity;
import zalnoza.com.note.project.entity.response.ResponseNoteListEntity;
import zalnoza.com.note.project.note.activity.NoteReadActivity;
import zalnoza.com.note.project.note.activity.NoteReadPreActivity;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;

public class NoteListFragment extends BaseFragment {
    SwipeToLoadLayout swipeToLoadLayout;
    RecyclerView rvContent;
    NoteListAdapter mAdapter;

    /**
     * 1-based page number sent to GetExamNoteList. onLoadMore raises it before requesting, and an
     * empty or failed load more lowers it back, so a failed request for page 3 returns it to 2 and
     * the next pull asks for 3 again.
     */
    int page = 1;
    /**
     * Read once from the fragment arguments in initData. 4 selects the GetStuExamNote request and
     * turns load more off, 1 makes the first three rows show NEW, and other values are sent as is
     * in the list request.
     */
    int type;
    //rv的数据
    public List<ResponseNoteListEntity.PayloadBean> mDatas = new ArrayList<>();

    @Override
    public void initContentView(View viewContent) {
        // Paired with the unregister in onDestroy; both onMessageEvent handlers receive events
        // only between the two calls.
        EventBus.getDefault().register(this);
        //设置view的属性
        swipeToLoadLayout = viewContent.findViewById(R.id.swipeToLoadLayout);
        // SwipeToLoadLayout looks for its scrolling child by the id swipe_target, so the
        // RecyclerView must keep that id in the layout.
        rvContent = viewContent.findViewById(R.id.swipe_target);
        rvContent.setLayoutManager(new LinearLayoutManager(mContext));
        rvContent.setAdapter(mAdapter = new NoteListAdapter());

    }

    @Override
    public void initData() {
        //设置view的数据，网络请求
        Bundle bundle = getArguments();
        // getArguments must not be null here; getInt returns 0 when the key is absent, which takes
        // the non-4 request path.
        type = bundle.getInt("BUNDLE_EXTRA_TYPE");
        if (4 == type) {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }

        requestContentData(1);
    }

    /**
     * what is passed on as the request code and comes back in every callback; 1 is used by every
     * caller except the note-type-change handler, which passes 2.
     */
    private void requestContentData(final int what) {
        //网络请求, 获取数据
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        String courseTypeId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID");
        String noteTypeId = SPUtils.getInstance("SP_APP").getString("SP_NOTETYPE_ID");
        // An empty stored note type id falls back to a fixed default id, so the list request
        // always carries one.
        if (TextUtils.isEmpty(noteTypeId)) {
            noteTypeId = "03AF95C2-BAEF-4F4F-9A6A-4FA651695E17";
        }

        //请求实体类
        HttpEntity entity;
        if (4 == type) {
            //已购买的
            ArrayList<RequestMyNoteEntity> temp = new ArrayList<>();
            temp.add(new RequestMyNoteEntity(userId));
            entity = new HttpEntity("ExamNoteMgr", "GetStuExamNote", temp);
        } else {
            //new,reading,best
            ArrayList<RequestNoteListNOShowCountEntity> temp = new ArrayList<>();
            // Asks for page `page` with 10 rows per page; the type 4 branch above sends only the
            // user id, so page plays no part there.
            temp.add(new RequestNoteListNOShowCountEntity(courseTypeId, noteTypeId, userId, type, page, 10));
            entity = new HttpEntity("ExamNoteMgr", "GetExamNoteList", temp);
        }
        L.Li("wyy", GsonWrapper.instanceOf().toJson(entity));
        requestVideo(what, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // With code 1 the dialog shows only while the list is empty, so a pull refresh
                // over existing rows relies on the swipe indicator; with code 2 it always shows.
                if (what == 1) {
                    if (mDatas.size() == 0) {
                        startMyDialog();
                    }
                } else if (what == 2) {
                    startMyDialog();
                }
            }

            @Override
            public void onSucceed(int what, String result) {
                hideNetError();
                L.Li(result);
                ResponseNoteListEntity responseEntity = GsonWrapper.instanceOf().parseJson(result, ResponseNoteListEntity.class);
                // A null parse, a non-zero status or an empty payload all go to the no-data
                // branch. A non-empty payload replaces the list, except during load more with code
                // 1, when it is appended.
                if (responseEntity != null && responseEntity.status == 0 && responseEntity.payload.size() > 0) {
                    if (what == 1) {
                        if (!swipeToLoadLayout.isLoadingMore()) {//刷新或第一次
                            mDatas.clear();
                        }
                    } else if (what == 2) {
                        mDatas.clear();
                    }
                    mDatas.addAll(responseEntity.payload);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // With rows already present, an empty response leaves them in place; during
                    // load more the page is rolled back so the same page is asked for next time.
                    if (what == 1) {
                        if (mDatas.size() == 0) {//第一次加载没有数据
                            if (type == 4) {
                                showNotData("您还没有购买的笔记资料");
                            } else {
                                showNotData();
                            }
                        }
                        if (swipeToLoadLayout.isLoadingMore()) {
                            page--;
                        }
                    } else if (what == 2) {//刷新没有数据
                        if (type == 4) {
                            showNotData("您还没有购买的笔记资料");
                        } else {
                            showNotData();
                        }
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // Same rules as an empty response, except that the network error view is shown
                // instead of the empty view.
                if (what == 1) {
                    if (mDatas.size() == 0) {//第一次加载请求失败了
                        showNetError();
                    }
                    if (swipeToLoadLayout.isLoadingMore()) {
                        page--;
                    }
                } else if (what == 2) {//刷新请求失败了
                    showNetError();
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish(int what) {
                // Runs after success and failure alike and stops both swipe indicators and the
                // dialog, whichever was active.
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadingMore(false);
                stopMyDialog();
            }
        });


    }

    @Override
    public void initListener() {
        //设置view的监听器
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; the response handlers lower it again if
                // nothing arrives.
                page++;
                requestContentData(1);
            }
        });

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestContentData(1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The error view shown by showNetError retries from page 1 with request code 1.
            case R.id.rl_net_error:
                page = 1;
                requestContentData(1);
                break;
        }

    }


    @Override
    public int getContentView() {
        return R.layout.fragment_only_recyclerview_with_refresh;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusNoteTypeChangeEntity bean) {
        // Reloads from page 1 with code 2, which replaces the list on a non-empty result and
        // clears it on any other outcome.
        page = 1;
        requestContentData(2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusNoteBuyEntity bean) {
        if (bean != null && !TextUtils.isEmpty(bean.noteId)) {

            // Only the first row whose id is a suffix of noteId is flagged; the list is redrawn
            // even when no row matched.
            for (int i = 0; i < mDatas.size(); i++) {
                if (bean.noteId.endsWith(mDatas.get(i).id)) {
                    mDatas.get(i).isBuy = true;
                    break;
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteListViewHolder> {

        @Override
        public NoteListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NoteListViewHolder(
                    LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false));
        }

        @Override
        public void onBindViewHolder(NoteListViewHolder holder, int position) {
            final ResponseNoteListEntity.PayloadBean bean = mDatas.get(position);
            holder.tvTitle.setText(bean.title);
            holder.tvReadNum.setText(String.valueOf(bean.readNum));
            // With type 1 the first three positions show a red NEW label instead of the date.
            // Holders are recycled, so both text and colour are set in each branch on every bind.
            if (1 == type && (position == 0 || position == 1 || position == 2)) {
                holder.tvTime.setText("NEW");
                holder.tvTime.setTextColor(Color.RED);
            } else {
                holder.tvTime.setText(bean.createTime);
                holder.tvTime.setTextColor(Color.parseColor("#999999"));
            }

            holder.tvGoodFlag.setVisibility(bean.isBest ? View.VISIBLE : View.GONE);
            holder.tvOverBuyFlag.setVisibility(bean.isBuy ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 4 rows open NoteReadActivity directly; other lists open
                    // NoteReadPreActivity and pass the row's isBuy flag.
                    if (type == 4) {
                        NoteReadActivity.toThis(mContext, bean.id);
                    } else {
                        NoteReadPreActivity.toThis(mContext, bean.id, bean.isBuy);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class NoteListViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvGoodFlag, tvOverBuyFlag, tvTime, tvReadNum;

            public NoteListViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvGoodFlag = itemView.findViewById(R.id.tv_good_flag);
                tvOverBuyFlag = itemView.findViewById(R.id.tv_overbuy_flag);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvReadNum = itemView.findViewById(R.id.tv_read_num);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled, then the EventBus registration made in initContentView
        // is removed.
        requestQueueWrapper.cancelAll();
        EventBus.getDefault().unregister(this);
    }
}
