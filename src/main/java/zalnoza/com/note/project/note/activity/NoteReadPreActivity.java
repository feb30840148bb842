/*
 * Shows a note's introduction before it is read: a single header row and a short list of other
 * notes, both in one RecyclerView assembled by a vlayout DelegateAdapter. initData reads the note
 * id and bought flag from the intent and sends the intro and recommendation requests. Their
 * answers fill fields that the two adapters read when they bind. Tapping read first checks login,
 * then opens the reader if the note is bought, or runs a points exchange that, on success, posts
 * an EventBus event so open screens mark the note as bought. Sharing opens a bottom sheet of share
 * targets after storage read permission is granted.
 */
package zalnoza.com.note.project.note.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteBuyEntity;
import zalnoza.com.note.project.entity.request.RequestBuyNoteEntity;
import zalnoza.com.note.project.entity.request.RequestNoteIntroEntity;
import zalnoza.com.note.project.entity.request.RequestNoteListEntity;
import zalnoza.com.note.project.entity.response.ResponseBooleanRetEntity;
import zalnoza.com.note.project.entity.response.ResponseNoteIntroEntity;
import zalnoza.com.note.project.entity.response.ResponseNoteListEntity;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.utils.DevicesUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;
import zalnoza.com.note.view.AdvancedWebView;

public class NoteReadPreActivity extends BaseActivity {
    /**
     * Request code that ties the storage permission request to its answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;
    /**
     * Joined with the package name into the uri that opens this app's details page in system
     * settings.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";
    TextView tvRead;
    RecyclerView rvContent;
    /**
     * tvOperation is set in initView; the other four are set only when SingleTopViewHolder creates
     * the header row, and are null before that.
     */
    TextView tvNoteTitle, tvPayScore, tvReadNum, tvOperation, tvBuyFlag;
    AdvancedWebView webView;
    /**
     * noteId and isBuy come from the launching intent and are read again whenever initData runs.
     */
    String noteId;
    boolean isBuy;
    /**
     * Stays 0 until the intro answer arrives, and showBuyDialog exchanges at 0 without asking.
     */
    int buyScore;
    /**
     * Null until parseNoteIntroData succeeds; while null the header binds nothing.
     */
    ResponseNoteIntroEntity.PayloadBean intro;
    SingleTopAdapter topAdapter;
    VirtualLayoutManager layoutManager;
    AboutReadAdapter mAdapter;
    /**
     * Backs AboutReadAdapter; each non-empty recommendation answer replaces its contents.
     */
    public List<ResponseNoteListEntity.PayloadBean> mDatas = new ArrayList<>();


    /**
     * Runs when an intent reaches an existing instance, which then shows the new note in place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before initData, which reads its extras from getIntent(); without it the
        // previous note would load again.
        setIntent(intent);
        if (rvContent != null && layoutManager != null) {
            // Jumps back to the header so the new note's introduction is visible.
            layoutManager.scrollToPosition(0);
        }
        // intro and buyScore keep the previous note's values until the new intro answer replaces
        // them.
        initData();
    }

    @Override
    protected void initView() {
        // The page title is the course name stored in preferences plus a fixed suffix.
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        TextView tvTitle = findViewById(R.id.tv_title);
        String courseName = SPUtils.getInstance("SP_APP").getString("SP_COURSE_NAME");
        tvTitle.setText(courseName + "笔记");
        tvOperation = findViewById(R.id.tv_right);
        tvOperation.setVisibility(View.VISIBLE);
        tvOperation.setText("分享");
        tvRead = findViewById(R.id.tv_read);
        rvContent = findViewById(R.id.rv_content);
        layoutManager = new VirtualLayoutManager(mContext);
        rvContent.setLayoutManager(layoutManager);
        DelegateAdapter adapter = new DelegateAdapter(layoutManager);
        // The header is added first, so it takes position 0 and the recommendations follow; both
        // adapters are kept for notifyDataSetChanged in the answer handlers.
        adapter.addAdapter(topAdapter = new SingleTopAdapter());
        adapter.addAdapter(mAdapter = new AboutReadAdapter());
        rvContent.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        noteId = getIntent().getStringExtra("INTENT_EXTRA_ID");
        isBuy = getIntent().getBooleanExtra("INTENT_EXTRA_BOOLEAN", false);
        requestNoteIntroData();
        requestRecommendData();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        tvOperation.setOnClickListener(this);
        tvRead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The share row in the header and the share button in the title bar both share; read needs
        // a stored user id, then goes to the reader or to the exchange.
        switch (v.getId()) {
            case R.id.rl_share:
            case R.id.tv_right:
                shareApp();
                break;
            case R.id.tv_read:
                if (toLogin()) {
                    if (isBuy)
                        NoteReadActivity.toThis(mContext, noteId);
                    else
                        showBuyDialog();
                }
                break;
            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * A price of 0 exchanges straight away. Otherwise a confirm dialog names the price (for
     * example, point 20 asks about 20 points), and only the positive button sends
     * requestBuyNote(20).
     */
    private void showBuyDialog() {
        if (buyScore == 0) {
            requestBuyNote(buyScore);
        } else {
            new MaterialDialog.Builder(mContext)
                    .title("兑换笔记")
                    .content("您是否花费" + buyScore + "积分进行兑换？")
                    .positiveText("兑换")
                    .positiveColorRes(R.color.main_color)
                    .negativeText("取消")
                    .negativeColorRes(R.color.Three6)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Dismissed for either button, so the dialog closes before any request
                            // starts.
                            dialog.dismiss();
                            if (which == DialogAction.POSITIVE) {
                                requestBuyNote(buyScore);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * 兑换笔记
     */
    private void requestBuyNote(int buyScore) {
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        ArrayList<RequestBuyNoteEntity> params = new ArrayList<>();
        params.add(new RequestBuyNoteEntity(userId, noteId, buyScore));
        HttpEntity httpEntity = new HttpEntity("ExamNoteMgr", "BuyExamNote", params);
        requestVideo(2, httpEntity, responseListener);
    }

    /**
     * Shared by the intro (what 1) and exchange (what 2) requests; the what code picks the parser,
     * and each request shows the progress dialog from start to finish. Only exchange failures are
     * reported to the user.
     */
    RequestQueueWrapper.OnSimpleResponseListener responseListener = new RequestQueueWrapper.OnSimpleResponseListener() {
        @Override
        public void onStart(int what) {
            startMyDialog();
        }

        @Override
        public void onSucceed(int what, String result) {
            L.Li(result);
            if (1 == what) {
                parseNoteIntroData(result);
            } else if (2 == what) {
                parseBuyNoteData(result);
            }
        }

        @Override
        public void onFailed(int what, Exception e) {
            if (2 == what) {
                ToastUtils.ToastShort(mContext, "兑换失败");
            }
        }

        @Override
        public void onFinish(int what) {
            stopMyDialog();
        }
    };

    /**
     * Counts as success only with a parsed answer, status 0, a non-empty payload and a true ret in
     * the first entry. On success it posts the event, which this activity also receives for its
     * own list, then opens the reader. Any other outcome shows the failure toast.
     */
    private void parseBuyNoteData(String result) {
        ResponseBooleanRetEntity responseEntity = GsonWrapper.instanceOf().parseJson(result, ResponseBooleanRetEntity.class);
        if (responseEntity != null && responseEntity.status == 0 && responseEntity.payload.size() > 0
                && responseEntity.payload.get(0).ret) {
            EventBus.getDefault().post(new EventBusNoteBuyEntity(noteId));
            NoteReadActivity.toThis(mContext, noteId);
        } else {
            ToastUtils.ToastShort(mContext, "兑换失败");
        }
    }

    /**
     * 请求笔记简介
     */
    private void requestNoteIntroData() {
        // Sent with what code 1 so the shared listener routes the answer to parseNoteIntroData.
        ArrayList<RequestNoteIntroEntity> params = new ArrayList<>();
        params.add(new RequestNoteIntroEntity(noteId));
        HttpEntity httpEntity = new HttpEntity("ExamNoteMgr", "GetExamNoteDescript", params);
        requestVideo(1, httpEntity, responseListener);
    }

    /**
     * Keeps the first payload entry only; on a null answer, a non-zero status or an empty payload
     * nothing changes, and the header keeps its earlier content.
     */
    private void parseNoteIntroData(String result) {
        ResponseNoteIntroEntity responseEntity = GsonWrapper.instanceOf().parseJson(result, ResponseNoteIntroEntity.class);
        if (responseEntity != null && responseEntity.status == 0 && responseEntity.payload.size() > 0) {
            // Kept and drawn when the header row binds, which can come after this answer.
            intro = responseEntity.payload.get(0);
            // The price later offered in showBuyDialog.
            buyScore = intro.point;
            // Rebinds the single header row so it draws the new intro.
            topAdapter.notifyDataSetChanged();
        }
    }

    private void requestRecommendData() {
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        // The course id comes from preferences and the note type id is fixed; the numeric
        // arguments are passed through unchanged to the request entity.
        String courseTypeId = SPUtils.getInstance("SP_APP").getString("SP_COURSE_ID");
        String noteTypeId = "03AF95C2-BAEF-4F4F-9A6A-4FA651695E17";
        ArrayList<RequestNoteListEntity> params = new ArrayList<>();
        params.add(new RequestNoteListEntity(courseTypeId, noteTypeId, userId, 0, 1, 10, 3));
        HttpEntity httpEntity = new HttpEntity("ExamNoteMgr", "GetRandomExamNoteList", params);
        // A separate listener, so this request's what code 1 never reaches parseNoteIntroData.
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // The progress dialog shows only on the first load; reloads from onNewIntent keep
                // the old list visible until the answer arrives.
                if (mDatas.size() == 0)
                    startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseNoteListEntity responseEntity = GsonWrapper.instanceOf().parseJson(result, ResponseNoteListEntity.class);
                if (responseEntity != null && responseEntity.status == 0 && responseEntity.payload.size() > 0) {
                    // Clear then add, so a new answer replaces the list; a failed or empty answer
                    // leaves the previous list as it was.
                    mDatas.clear();
                    mDatas.addAll(responseEntity.payload);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {

            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }


    /**
     * Draws the recommendations as linear rows below the header. DelegateAdapter passes positions
     * local to this sub-adapter, so position 0 here is mDatas.get(0) even though it is the second
     * row on screen.
     */
    private class AboutReadAdapter extends DelegateAdapter.Adapter<AboutReadAdapter.AboutReadViewHolder> {

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public AboutReadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AboutReadViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false));
        }

        @Override
        public void onBindViewHolder(AboutReadViewHolder holder, int position) {
            // Final so the click listener below can use it.
            final ResponseNoteListEntity.PayloadBean bean = mDatas.get(position);
            holder.tvTitle.setText(bean.title);
            holder.tvReadNum.setText(String.valueOf(bean.readNum));
            holder.tvTime.setText(bean.createTime);
            holder.tvGoodFlag.setVisibility(bean.isBest ? View.VISIBLE : View.GONE);
            holder.tvOverBuyFlag.setVisibility(bean.isBuy ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another introduction screen for the tapped note, passing that row's
                    // bought flag.
                    NoteReadPreActivity.toThis(mContext, bean.id, bean.isBuy);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        class AboutReadViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle, tvGoodFlag, tvOverBuyFlag, tvTime, tvReadNum;

            public AboutReadViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvGoodFlag = itemView.findViewById(R.id.tv_good_flag);
                tvOverBuyFlag = itemView.findViewById(R.id.tv_overbuy_flag);
                tvTime = itemView.findViewById(R.id.tv_time);
                tvReadNum = itemView.findViewById(R.id.tv_read_num);
            }
        }
    }

    /**
     * Always draws exactly one header row. Its holder stores its views in activity fields, which
     * onBindViewHolder fills from intro.
     */
    private class SingleTopAdapter extends DelegateAdapter.Adapter<SingleTopAdapter.SingleTopViewHolder> {

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public SingleTopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SingleTopViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_note_read_pre_top, parent, false));
        }

        @Override
        public void onBindViewHolder(SingleTopViewHolder holder, int position) {
            // Before the intro answer arrives, the row stays as it was inflated.
            if (intro != null) {
                tvNoteTitle.setText(intro.title);
                tvPayScore.setText(String.valueOf(intro.point));
                tvReadNum.setText(intro.readNum + "人阅读");
                tvBuyFlag.setText(isBuy ? "已购买" : "需花费积分阅读");
                // The description is loaded as HTML data with no base url and no mime type, and
                // utf-8 as the encoding.
                webView.loadDataWithBaseURL(null, intro.descript, null, "utf-8", null);
            }
        }

        @Override
        public int getItemCount() {
            // One row even before intro exists, so the layout does not shift when the answer
            // arrives.
            return 1;
        }

        class SingleTopViewHolder extends RecyclerView.ViewHolder {

            public SingleTopViewHolder(View itemView) {
                super(itemView);
                // Stored in the activity rather than the holder; a header row that is created
                // again replaces these references.
                tvNoteTitle = itemView.findViewById(R.id.tv_title);
                tvPayScore = itemView.findViewById(R.id.tv_pay_score);
                tvReadNum = itemView.findViewById(R.id.tv_read_num);
                tvBuyFlag = itemView.findViewById(R.id.tv_buy_flag);
                // Forwards to the activity's onClick, where the rl_share case starts sharing.
                itemView.findViewById(R.id.rl_share).setOnClickListener(NoteReadPreActivity.this);
                webView = itemView.findViewById(R.id.webView);
            }
        }
    }

    @Override
    protected int getContentResId() {
        // Registers when the base class asks for the layout; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        return R.layout.activity_note_read_pre;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusNoteBuyEntity bean) {
        if (bean == null || TextUtils.isEmpty(bean.noteId)) {
            return;
        }
        for (int i = 0; i < mDatas.size(); i++) {
            if (bean.noteId.endsWith(mDatas.get(i).id)) {
                mDatas.get(i).isBuy = true;
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API, cancels queued requests so their listeners stop running, and
        // ends the EventBus registration made in getContentResId.
        UMShareAPI.get(this).release();
        requestQueueWrapper.cancelAll();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 跳转到笔记简介
     *
     * @param context
     * @param noteId  笔记id
     * @param isBuy   是否购买过
     */
    public static void toThis(Context context, String noteId, boolean isBuy) {
        Intent intent = new Intent(context, NoteReadPreActivity.class);
        intent.putExtra("INTENT_EXTRA_ID", noteId);
        intent.putExtra("INTENT_EXTRA_BOOLEAN", isBuy);
        context.startActivity(intent);
    }

    /**
     * With no stored user id, shows a toast, opens login and returns false, so the caller stops;
     * the user must tap again after logging in.
     */
    public boolean toLogin() {
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.ToastShort(NoteReadPreActivity.this, "您还未登陆请先登陆");
            LoginActivity.toThis(NoteReadPreActivity.this);
            return false;
        }
        return true;
    }


    private void shareApp() {
        // Storage read permission is checked from API 16 on. Without it, a request starts and
        // sharing stops here; nothing resumes sharing after a grant, so the user taps share again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                dynamicRequestPermission("QQ分享需要得到您的内存卡存储权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
        }
        final Dialog shareDialog = new Dialog(mContext, R.style.MaterialDialogSheet);

        UMImage umImage = new UMImage(mContext, BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher)); //默认的app图片
        // The shared web page carries a title, the launcher icon as its thumbnail, and a
        // description.
        final UMWeb web = new UMWeb("http://www.yuanchuan.example/down/index.html");   //点击分享后打开的链接
        web.setTitle("欢迎使用远川网旗下产品");  //标题
        web.setThumb(umImage);  //默认的app图片
        web.setDescription("远川题库，秉承完全免费原则，试题齐全，更好的造福广大医学同仁。");    //描述

        // A success shows a toast and closes the sheet; an error or cancel shows a toast and
        // leaves the sheet open for another try.
        final UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtils.ToastShort(mContext, "分享成功");
                requestBuyNote(0);
                if (shareDialog != null)
                    shareDialog.dismiss();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                L.Li("分享失败了============================" + t.getMessage());
                ToastUtils.ToastShort(mContext, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                L.Li("取消了===================================分享" + platform);
                ToastUtils.ToastShort(mContext, "分享取消");

            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the four target buttons get this listener, so each click matches one of the
                // four cases.
                SHARE_MEDIA platform = null;
                switch (v.getId()) {
                    case R.id.tv_share_qq:
                        platform = SHARE_MEDIA.QQ;
                        break;
                    case R.id.tv_share_qzone:
                        platform = SHARE_MEDIA.QZONE;
                        break;
                    case R.id.tv_share_wechat:
                        platform = SHARE_MEDIA.WEIXIN;
                        break;
                    case R.id.tv_share_wechat_circle:
                        platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                }
                new ShareAction(NoteReadPreActivity.this)
                        .setPlatform(platform)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
            }
        };

        View dlView = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_share, null);
        dlView.findViewById(R.id.tv_share_qq).setOnClickListener(clickListener);
        dlView.findViewById(R.id.tv_share_qzone).setOnClickListener(clickListener);
        dlView.findViewById(R.id.tv_share_wechat).setOnClickListener(clickListener);
        dlView.findViewById(R.id.tv_share_wechat_circle).setOnClickListener(clickListener);
        dlView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setContentView(dlView);
        shareDialog.setCancelable(true);
        shareDialog.setCanceledOnTouchOutside(true);
        // Full width and 3/10 of the screen height (for example, 1920 px gives 576 px), docked at
        // the bottom.
        shareDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHight(mContext) * 3 / 10);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.show();
    }

    /**
     * If the system says a rationale should be shown, a dialog explains why and only its positive
     * button sends the request; otherwise the request goes straight to the system.
     */
    private void dynamicRequestPermission(String rationale, final int requestCode, final String permission) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.mis_permission_dialog_title)
                    .content(rationale)
                    .positiveText(R.string.mis_permission_dialog_ok)
                    .negativeText(R.string.mis_permission_dialog_cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (which == DialogAction.NEGATIVE) {
                                dialog.dismiss();
                            } else if (which == DialogAction.POSITIVE) {
                                ActivityCompat.requestPermissions(NoteReadPreActivity.this, new String[]{permission}, requestCode);
                            }
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused with "don't ask again": only the app's settings page can grant it now.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            goSetting();
        }
    }

    /**
     * The positive button opens the app settings page and the negative button only closes the
     * dialog.
     */
    private void goSetting() {
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("分享需您同意读取内存卡权限")
                .positiveText("去设置")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            startAppSettings();
                        }
                    }
                })
                .show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the package uri that the application-details settings action expects.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library receives activity results here so its share callbacks can be
        // delivered.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


}
