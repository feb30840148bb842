/*
 * Shows the user's point total and lets them earn 6 points per platform by sharing a download link
 * to QQ, QZone, WeChat or WeChat Moments, at most once a day per platform. initView compares
 * today's date string with the date last stored under each platform's key in the "SP_APP"
 * preferences and greys out buttons already used today. initData fetches the total (request 1),
 * and a click tags the button with its key and starts a Umeng share. When the share reports
 * success, requestAddScoreData posts the increase (request 2); on a confirmed result it bumps the
 * shown total, disables the button and stores today's date under the tag. A missing storage-read
 * permission is requested before sharing, and the activity forwards results to Umeng and releases
 * it on destroy.
 */
package zalnoza.com.note.project.note.activity;

import android.Manifest;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.request.RequestAddScoreEntity;
import zalnoza.com.note.project.entity.request.RequestUserScoreEntity;
import zalnoza.com.note.project.entity.response.ResponseBooleanRetEntity;
import zalnoza.com.note.project.entity.response.ResponseScoreEntity;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class ScoreTaskActivity extends BaseActivity {
    /**
     * Share buttons are looked up in initView and must exist before initListener registers clicks
     * on them.
     */
    TextView tvScore, tvShareQQ, tvShareQZone, tvShareWechat, tvShareWechatCircle;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ((TextView) findViewById(R.id.tv_title)).setText("积分任务");
        tvScore = findViewById(R.id.tv_score);
        // The "yyyy-MM-dd" day string is compared as plain text with the value saved at 207, so
        // both places must use the same pattern or a finished share will never disable its button.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String format = sdf.format(new Date());

        tvShareQQ = findViewById(R.id.tv_share_qq);

        // These preference keys must match the tags set in onClick, since the tag is the key
        // written after a successful point award.
        shareState(format, "score_share_qq", tvShareQQ);

        tvShareQZone = findViewById(R.id.tv_share_qzone);
        shareState(format, "score_share_qzone", tvShareQZone);
        tvShareWechat = findViewById(R.id.tv_share_wechat);
        shareState(format, "score_share_wechat", tvShareWechat);
        tvShareWechatCircle = findViewById(R.id.tv_share_wechat_circle);
        shareState(format, "score_share_wechat_circle", tvShareWechatCircle);
    }

    /**
     * Disables the button only when the stored value equals today's string; a missing key or an
     * earlier day leaves it active, so each platform resets at the next local date change. The
     * styling matches the success branch of requestAddScoreData.
     */
    public void shareState(String format, String share, TextView tvShare) {
        if (format.equals(SPUtils.getInstance("SP_APP").getString(share))) {
            tvShare.setEnabled(false);
            tvShare.setClickable(false);
            tvShare.setBackgroundResource(R.drawable.shape_score_task_share_btn_bg_unfocus);
            tvShare.setTextColor(getResources().getColor(R.color.Three9));
            tvShare.setText("已分享");
        }
    }

    @Override
    protected void initData() {
        requestScoreData();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        tvShareQQ.setOnClickListener(this);
        tvShareQZone.setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        tvShareWechat.setOnClickListener(this);
        tvShareWechatCircle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each share case tags the clicked view with its preference key before sharing, because
        // requestAddScoreData reads the tag back to know which key to stamp with today's date;
        // each share is worth 6 points.
        switch (v.getId()) {
            case R.id.tv_share_qq:
                v.setTag("score_share_qq");
                shareApp(v, SHARE_MEDIA.QQ, 6);
                break;
            case R.id.tv_share_qzone:
                v.setTag("score_share_qzone");
                shareApp(v, SHARE_MEDIA.QZONE, 6);
                break;
            case R.id.tv_share_wechat:
                v.setTag("score_share_wechat");
                shareApp(v, SHARE_MEDIA.WEIXIN, 6);
                break;
            case R.id.tv_share_wechat_circle:
                v.setTag("score_share_wechat_circle");
                shareApp(v, SHARE_MEDIA.WEIXIN_CIRCLE, 6);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_score_task;
    }

    /**
     * Without a stored user id it shows a toast and sends nothing. Otherwise the id goes in a
     * one-element list as the payload of "SmStudentMgr"/"GetStuPoint", and request id 1 routes the
     * reply to parseScoreData.
     */
    private void requestScoreData() {
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.ToastShort(mContext, "未知错误");
            return;
        }
        ArrayList<RequestUserScoreEntity> list = new ArrayList<>();
        list.add(new RequestUserScoreEntity(userId));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "GetStuPoint", list);

        requestVideo(1, httpEntity, responseListener);
    }

    /**
     * Shared listener for the initial total; it acts only on request id 1, and start and finish
     * are ignored.
     */
    RequestQueueWrapper.OnSimpleResponseListener responseListener = new RequestQueueWrapper.OnSimpleResponseListener() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, String response) {
            L.Li(response);
            if (1 == what) {
                parseScoreData(response);
            }
        }

        @Override
        public void onFailed(int what, Exception e) {
            if (1 == what) {
                ToastUtils.ToastShort(mContext, "请求积分网络错误");
            }
        }

        @Override
        public void onFinish(int what) {
        }
    };
    /**
     * Last known point total; it stays 0 until parseScoreData succeeds and later grows locally at
     * 198 without asking the server again.
     */
    int score;

    /**
     * An empty response is ignored silently; a null parse, non-zero status or empty payload shows
     * an error toast. Otherwise the first payload entry's point value becomes the total.
     */
    private void parseScoreData(String response) {
        if (!TextUtils.isEmpty(response)) {
            ResponseScoreEntity responseScoreEntity = GsonWrapper.instanceOf().parseJson(response, ResponseScoreEntity.class);
            if (!(responseScoreEntity == null || responseScoreEntity.status != 0 || responseScoreEntity.payload.size() <= 0)) {
                score = responseScoreEntity.payload.get(0).point;
                tvScore.setText("我的积分：" + score);
            } else {
                ToastUtils.ToastShort(mContext, "请求积分数据错误");
            }
        }
    }

    /**
     * The score parameter shadows the field and holds the amount to add, not the total. Request id
     * 2 uses its own listener, so the shared responseListener does not handle this reply.
     */
    private void requestAddScoreData(final View v, final int score) {
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.ToastShort(mContext, "未知错误");
            return;
        }
        ArrayList<RequestAddScoreEntity> list = new ArrayList<>();
        list.add(new RequestAddScoreEntity(userId, score, 1));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "ModifyStuPoint", list);

        requestVideo(2, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);

                if (TextUtils.isEmpty(response)) {
                    ToastUtils.ToastShort(mContext, "添加失败");
                } else {
                    ResponseBooleanRetEntity responseBooleanRetEntity = GsonWrapper.instanceOf().parseJson(response, ResponseBooleanRetEntity.class);
                    // The award counts only when parsing succeeds, status is 0, the payload is
                    // non-empty and its first entry's ret flag is true; any other outcome leaves
                    // the button active so the user can share again.
                    if (responseBooleanRetEntity == null || responseBooleanRetEntity.status != 0 || responseBooleanRetEntity.payload.size() <= 0 || !responseBooleanRetEntity.payload.get(0).ret) {
                        ToastUtils.ToastShort(mContext, "添加积分失败");
                    } else {
                        // Updates the displayed total locally, for example 120 plus 6 shows 126,
                        // instead of fetching it again.
                        ScoreTaskActivity.this.score += score;
                        if (tvScore != null)
                            tvScore.setText("我的积分：" + ScoreTaskActivity.this.score);
                        v.setEnabled(false);
                        v.setClickable(false);
                        v.setBackgroundResource(R.drawable.shape_score_task_share_btn_bg_unfocus);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.Three9));
                        ((TextView) v).setText("已分享");

                        // Written in the same pattern as initView so that reopening the activity
                        // the same day disables this button through shareState.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String format = sdf.format(new Date());
                        // The key comes from the tag set in onClick; it is written only after the
                        // server confirms the award, so a share with a failed award is not
                        // recorded.
                        SPUtils.getInstance("SP_APP").put((String) v.getTag(), format);
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "添加积分网络失败");
            }
        });
    }


    /**
     * Starts this activity from any context with no extras.
     */
    public static void toThis(Context context) {
        Intent intent = new Intent(context, ScoreTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     * On API 16 and above without storage-read permission it only asks for the permission and
     * returns, so the user has to tap again after granting. Otherwise it shares a web link with
     * the launcher icon as thumbnail.
     */
    private void shareApp(final View v, SHARE_MEDIA platform, final int score) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dynamicRequestPermission("QQ分享需要得到您的内存卡存储权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));//资源文件

        UMWeb web = new UMWeb("http://www.demo-site.example/down/index.html");
        web.setTitle("欢迎使用星河学苑旗下产品");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("星河题库，秉承完全免费原则，试题齐全，更好的造福广大医学同仁。");//描述

        UMShareListener shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                L.Li("分享成功了============================" + platform);
                // Points are requested only when Umeng reports a completed share; error and cancel
                // just show a toast, and the button stays active.
                requestAddScoreData(v, score);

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
        // The callback fires later, after control returns from the platform app, which is why
        // onActivityResult forwards results to Umeng.
        new ShareAction(this)
                .setPlatform(platform)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }

    /**
     * Request code that links the permission request in shareApp to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 0x400;

    /**
     * 动态请求权限
     */
    private void dynamicRequestPermission(String rationale, int requestCode, final String permission) {
        // When Android says a rationale should be shown, a dialog explains it first and only its
        // positive button starts the system request; the negative button just closes it. Otherwise
        // the system request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                    .title(R.string.mis_permission_dialog_title)
                    .content(rationale)
                    .positiveText(R.string.mis_permission_dialog_ok)
                    .negativeText(R.string.mis_permission_dialog_cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            if (dialogAction == (DialogAction.NEGATIVE)) {
                                materialDialog.dismiss();
                            } else if (dialogAction == DialogAction.POSITIVE) {
                                ActivityCompat.requestPermissions(ScoreTaskActivity.this, new String[]{permission}, requestCode);
                            }
                        }
                    }).build();
            materialDialog.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Only the storage request code is handled, and only the first result is checked because
     * dynamicRequestPermission asks for a single permission. A grant does nothing here, so sharing
     * waits for the next tap.
     */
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
     * 打开权限配置界面
     */
    private void goSetting() {
        // Either button dismisses nothing else; the positive one leaves for the system settings
        // screen, where the user can grant the permission by hand.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("分享需您同意读取内存卡权限")
                .positiveText("去设置")
                .negativeText("取消")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        if (dialogAction == DialogAction.NEGATIVE) {
                            materialDialog.dismiss();
                        } else if (dialogAction == DialogAction.POSITIVE) {
                            startAppSettings();
                        }
                    }
                }).build();
        materialDialog.show();
    }

    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * 启动当前应用设置页面
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name opens the details page for this app rather
        // than the general settings list.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to Umeng so share callbacks from platform apps reach the listener built
        // in shareApp.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases Umeng and cancels queued requests so late replies do not update views of a
        // destroyed activity.
        UMShareAPI.get(this).release();
        requestQueueWrapper.cancelAll();
    }
}
