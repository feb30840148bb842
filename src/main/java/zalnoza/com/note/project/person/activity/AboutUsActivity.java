/*
 * Shows an about screen with the app version, a link opened in the browser, a back button, and a
 * bottom sheet that shares a download link to one of four platforms through the Umeng share SDK.
 * On API 16 and up, sharing first needs read access to external storage: dynamicRequestPermission
 * asks for it, sometimes after a rationale dialog, and onRequestPermissionsResult sends a
 * permanent refusal to goSetting, which leads to the app details settings page. Share outcomes
 * come back through a UMShareListener, while onActivityResult and onDestroy pass on to UMShareAPI
 * so the SDK can finish and release its work for this activity.
 */
package zalnoza.com.note.project.person.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.utils.DevicesUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.ToastUtils;

public class AboutUsActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        tvTitle.setText("关于我们");
        tvVersion.setText("版本号：" + DevicesUtils.getVersionName(mContext));
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_about_us;
    }

    @OnClick({R.id.tv_net, R.id.rl_share, R.id.iv_left})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_net:
                Intent action = new Intent();
                action.setAction(Intent.ACTION_VIEW);
                action.setData(Uri.parse("http://" + getResources().getString(R.string.about_us_url)));
                startActivity(action);
                break;
            case R.id.rl_share:
                shareApp();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void shareApp() {

        // READ_EXTERNAL_STORAGE exists only from API 16, so below that the check is skipped and
        // the panel opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //没有申请过权限，要申请
                //第一次直接申请权限；申请过的先弹出对话框给出理由，真正申请权限的代码包在对话框的点击事件里
                dynamicRequestPermission("QQ分享需要得到您的内存卡存储权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
                // The panel is not opened on this path, and a grant in onRequestPermissionsResult
                // does nothing further, so the user taps share again after granting.
                return;
            }
        }

        //分享面板
        final Dialog shareDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        // The launcher icon is decoded into a Bitmap and sent as the thumbnail of the shared link.
        UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        UMWeb web = new UMWeb("https://download.example/app");
        web.setTitle("欢迎使用示例平台旗下产品");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("示例题库，秉承完全免费原则，试题齐全，更好的造福广大医学同仁。");//描述

        // Only a successful share dismisses the sheet; on error or cancel it stays open so another
        // platform can be picked.
        UMShareListener shareListener = new UMShareListener() {
            //分享开始的回调
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            /**
             * 分享成功的回调
             * @param platform 平台类型
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {
                L.Li("分享成功了============================" + platform);
                ToastUtils.ToastShort(mContext, "分享成功");
                if (shareDialog != null)
                    shareDialog.dismiss();
            }

            /**
             * 分享失败的回调
             * @param platform 平台类型
             * @param t 错误原因
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                L.Li("分享失败了============================" + t.getMessage());
                ToastUtils.ToastShort(mContext, "分享失败");
            }

            /**
             * 分享取消的回调
             * @param platform 平台名称
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                L.Li("取消了===================================分享" + platform);
                ToastUtils.ToastShort(mContext, "分享取消");
            }
        };

        //只需要创建一个OnClickListener即可
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // share_media would stay null only for an id outside the switch; the four views
                // below are the only ones given this listener, so each click sets a platform.
                SHARE_MEDIA share_media = null;
                switch (view.getId()) {
                    case R.id.iv_weichat_circle:
                        share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case R.id.iv_weichat:
                        share_media = SHARE_MEDIA.WEIXIN;
                        break;
                    case R.id.iv_qq:
                        share_media = SHARE_MEDIA.QQ;
                        break;
                    case R.id.iv_sina:
                        share_media = SHARE_MEDIA.SINA;
                        break;
                }
                // Each tap shares the same web link, with shareListener reporting the outcome for
                // the chosen platform.
                new ShareAction(AboutUsActivity.this)
                        .setPlatform(share_media)//传入平台
                        .withMedia(web)
                        .setCallback(shareListener)//回调监听器
                        .share();
            }
        };


        // Inflated without a parent because shareDialog.setContentView attaches it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.iv_weichat_circle).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_weichat).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_sina).setOnClickListener(clickListener);
        shareDialog.setContentView(view);//将布局设置给Dialog

        shareDialog.setCancelable(true);//可以取消dialog
        shareDialog.setCanceledOnTouchOutside(true);
        // Height is a sixth of the screen height with integer division, e.g. 1920 gives 1920 * 1 /
        // 6 = 320; width fills the screen.
        shareDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHight(mContext) * 1 / 6);//宽度持平
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.show();
    }

    /**
     * Request code used by both requestPermissions calls and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 1024;
    /**
     * Prefix that turns the package name into the Uri the app details settings screen needs.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    private void dynamicRequestPermission(String rationale, final int requestCode, final String permission) {
        //判断有没有打开过权限弹窗
        // This is false both before the first request and after the user chose not to be asked
        // again. In both cases the else branch asks the system; onRequestPermissionsResult sends a
        // refusal of the second kind to the settings prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {//已经打开过了,可以申请，只需要给出申请理由
            // Rationale dialog: the positive button asks the system again with the same request
            // code, the negative one only closes the dialog.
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
                                ActivityCompat.requestPermissions(AboutUsActivity.this, new String[]{permission}, requestCode);
                            }
                        }
                    })
                    .show();
        } else {//没有打开过
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults, which the system returns when the request is interrupted, is
        // ignored by the length check below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Refused with "don't ask again": only the app's settings page can grant it now.
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            goSetting();
        }
    }

    //弹出对话框，引导去 app 详情页开启权限
    private void goSetting() {
        // Offers the settings page; cancel only dismisses, and the share is not retried from here.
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
                }).show();
    }

    //向应用内的 app 详情页跳转
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Yields package: followed by this app's package name, the form
        // ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to UMShareAPI so it can complete shares whose platform app
        // returns through this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the share SDK release what it holds for this activity, after the base teardown.
        UMShareAPI.get(this).release();
    }
}
