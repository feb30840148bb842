/*
 * Displays one note fetched from the server by its id, and lets the reader email it, share an app
 * download page, or switch between three reading themes. The base activity's hooks run initView,
 * then initData, which builds the HTML head and requests the note detail; initListener routes the
 * four clicks through onClick. The shared content buffer must have its head written before the
 * payload arrives, because the success callback appends the note body and closing tags and then
 * loads the whole buffer into the WebView. The chosen theme index is held in mShowModel and
 * persisted under NOTE_MODEL, and ThemeManager calls back into onThemeChanged to recolour the
 * page.
 */
package zalnoza.com.note.project.note.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.request.RequestNoteDetailEntity;
import zalnoza.com.note.project.entity.request.RequestSendEmalEntity;
import zalnoza.com.note.project.entity.response.ResponseBooleanRetEntity;
import zalnoza.com.note.project.entity.response.ResponseNoteDetaiEntity;
import zalnoza.com.note.utils.DevicesUtils;
import zalnoza.com.note.utils.FormatUtils;
import zalnoza.com.note.utils.KeyboardUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ThemeManager;
import zalnoza.com.note.utils.ToastUtils;
import zalnoza.com.note.view.AdvancedWebView;

public class NoteReadActivity extends BaseActivity implements ThemeManager.OnThemeChangeListener {

    /**
     * Shows the note HTML assembled in content; its background is made transparent so the themed
     * root colour shows through.
     */
    AdvancedWebView webView;
    /**
     * Accumulates the page: the head and opening body tag from initWebViewConfig, then the note
     * body and closing tags on a successful detail response.
     */
    StringBuffer content = new StringBuffer();
    /**
     * Note id taken from the launching intent; used both for the detail request and for the email
     * request.
     */
    String noteId;
    /**
     * Title-bar button at the right edge, reused here as the entry to the theme sheet.
     */
    ImageView ivRightOperation;
    /**
     * Kept equal to the index of the matching icon in setModelUI and to the value stored under
     * NOTE_MODEL.
     */
    int mShowModel = 0; // 0日间 1夜间 2 护眼
    TextView tvReadNum;
    TextView tvPrint;
    TextView tvShare;

    @Override
    protected void initView() {
        // Read before the theme is applied so the last chosen mode is restored; a stored value
        // outside 0 to 2 matches no case below and leaves ThemeManager's current mode unchanged.
        mShowModel = SPUtils.getInstance("SP_APP").getInt("NOTE_MODEL", 0);
        // Overwritten by initTheme at the end of this method with the themed background colour.
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ivRightOperation = findViewById(R.id.iv_right);
        ivRightOperation.setVisibility(View.VISIBLE);
        ivRightOperation.setImageResource(R.drawable.icon_do_paper_setting);
        webView = findViewById(R.id.webView);
        tvReadNum = findViewById(R.id.tv_read_num);
        tvPrint = findViewById(R.id.tv_print);
        tvShare = findViewById(R.id.tv_share);
        // Registered before setThemeMode so this activity is already a listener when the mode is
        // set.
        ThemeManager.registerThemeChangeListener(this);
        switch (mShowModel) {
            case 0:
                ThemeManager.setThemeMode(ThemeManager.ThemeMode.DAY);
                break;
            case 1:
                ThemeManager.setThemeMode(ThemeManager.ThemeMode.NIGHT);
                break;
            case 2:
                ThemeManager.setThemeMode(ThemeManager.ThemeMode.EYESHIELD);
                break;
        }
        // Applied explicitly as well, so the colours are right on the first layout.
        initTheme();
    }


    @Override
    protected void initData() {
        // Must run before the request starts, because the success callback appends to the head
        // written here.
        initWebViewConfig();
        // Key must match the one written by toThis; a missing extra leaves noteId null and it is
        // still sent.
        noteId = getIntent().getStringExtra("INTENT_EXTRA_ID");
        requestNoteDetail();
    }

    private void initWebViewConfig() {
        // Transparent, so the themed root background shows behind the note.
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The style caps image width at the screen width and sets the text colour; the viewport
        // meta fixes the scale at 1.0 with user scaling off.
        content.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
                "minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">" +
                "<style>img{max-width:100%} body{color:#3c4a55}</style><body>");
        WebSettings webSettings = webView.getSettings();
        // 不支持缩放
        webSettings.setSupportZoom(false);
        // 使用宽视口
        webSettings.setUseWideViewPort(true);
        // 默认编码 utf-8
        webSettings.setDefaultTextEncodingName("utf-8");
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Sends one GetExamNoteDetail request for noteId and renders the first payload entry.
     */
    private void requestNoteDetail() {
        ArrayList<RequestNoteDetailEntity> params = new ArrayList<>();
        params.add(new RequestNoteDetailEntity(noteId));
        HttpEntity httpEntity = new HttpEntity("ExamNoteMgr", "GetExamNoteDetail", params);
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                // A parse that yields null, a non-zero status or an empty payload all take the
                // else branch and close the activity.
                ResponseNoteDetaiEntity noteDetaiEntity = GsonWrapper.instanceOf().parseJson(result, ResponseNoteDetaiEntity.class);
                if (noteDetaiEntity != null && noteDetaiEntity.status == 0 && noteDetaiEntity.payload.size() > 0) {
                    ResponseNoteDetaiEntity.PayloadBean payloadBean = noteDetaiEntity.payload.get(0);
                    // Read count is shown with a suffix, e.g. readNum 35 gives "35人阅读".
                    tvReadNum.setText(payloadBean.readNum + "人阅读");
                    // The payload is appended to the head already in the buffer, so the page
                    // becomes head plus note HTML plus closing tags.
                    content.append(payloadBean.content).append("</body></html>");
                    // Loaded as a string with a null base URL and UTF-8 encoding rather than
                    // fetched from a URL.
                    webView.loadDataWithBaseURL(null, content.toString(), null, "utf-8", null);
                } else {
                    finish();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // Only a toast; the activity stays open with an empty WebView and nothing retries.
                ToastUtils.ToastShort(mContext, "网络连接失败，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                // Pairs with startMyDialog in onStart for both success and failure.
                stopMyDialog();
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        tvPrint.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ivRightOperation.setOnClickListener(this);
    }


    /**
     * Dispatches by view id; the four ids are the ones wired in initListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_print:  // 打印
                showPrintDialog();
                break;
            case R.id.tv_share:  // 分享
                shareApp();
                break;
            case R.id.iv_left:  // 返回
                finish();
                break;
            case R.id.iv_right:   // 设置
                showOperationDialog();
                break;
        }
    }

    /**
     * Asks for an email address in a custom dialog and, once it passes the checks, sends the note
     * to it.
     */
    private void showPrintDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_print, null);
        builder.customView(dialogView, false);
        // show() returns the dialog, and the listeners below attach to it after it is already
        // showing.
        final MaterialDialog dialog = builder.show();
        final EditText etEmail = dialogView.findViewById(R.id.et_email);
        dialogView.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty.
                String email = etEmail.getText().toString().trim();
                // Checks run in order: empty, then format; the dialog stays open on either error
                // so the user can correct the address.
                if (TextUtils.isEmpty(email)) {
                    ToastUtils.ToastShort(mContext, "邮箱不能为空");
                } else if (!FormatUtils.checkEmail(email)) {
                    ToastUtils.ToastShort(mContext, "邮箱格式不正确");
                } else {
                    // Dismissing first fires the dismiss listener, which hides the keyboard before
                    // the request is sent.
                    dialog.dismiss();
                    sendEmail(email);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus and keyboard are requested on show, once the field is attached and
                // visible.
                etEmail.requestFocus();
                KeyboardUtils.showKeyboard(NoteReadActivity.this);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideKeyboard(NoteReadActivity.this);
            }
        });
    }

    /**
     * Posts the address, the stored user id and the note id to ExamNoteSendEmail and reports the
     * outcome in a toast.
     */
    private void sendEmail(String email) {
        // User id comes from the SP_USER preferences file.
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        ArrayList<RequestSendEmalEntity> params = new ArrayList<>();
        params.add(new RequestSendEmalEntity(email, userId, noteId));
        HttpEntity httpEntity = new HttpEntity("ExamNoteMgr", "ExamNoteSendEmail", params);
        // This listener overrides only onSucceed and onFailed, so startMyDialog and stopMyDialog
        // are not called here.
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                L.Li("发送笔记==" + result);
                ResponseBooleanRetEntity retEntity = GsonWrapper.instanceOf().parseJson(result, ResponseBooleanRetEntity.class);
                // Success needs all of: a parsed object, status 0, a non-empty payload and ret
                // true on the first entry; any other response shows the failure toast.
                if (retEntity != null && retEntity.status == 0 && retEntity.payload.size() > 0 && retEntity.payload.get(0).ret) {
                    ToastUtils.ToastShort(mContext, "发送成功");
                } else {
                    ToastUtils.ToastShort(mContext, "发送失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "发送失败，请稍后重试");
            }
        });
    }

    @Override
    public void onThemeChanged() {
        // Invoked through the listener registered in initView, so every mode change recolours this
        // screen.
        initTheme();
    }

    /**
     * Each colour is resolved through ThemeManager from a base resource, theme_bg for the bars and
     * background and line_color for the two dividers, so one method serves all three modes.
     */
    private void initTheme() {
        StatusBarUtil.setColor(this, getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.theme_bg)));
        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.theme_bg)));
        findViewById(R.id.rl_title).setBackgroundColor(getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.theme_bg)));
        findViewById(R.id.view_top).setBackgroundColor(getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.line_color)));
        findViewById(R.id.view_bottom).setBackgroundColor(getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.line_color)));
    }

    /**
     * Builds a bottom sheet with day, night and eye-care choices, highlighting the current one.
     */
    private void showOperationDialog() {
        final Dialog operationDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_operation, null);
        // The sheet takes the current theme background, since it is built fresh on each open.
        view.setBackgroundColor(getResources().getColor(ThemeManager.getCurrentThemeRes(mContext, R.color.theme_bg)));
        LinearLayout ll_eyeshield_model = view.findViewById(R.id.ll_eyeshield_model);
        LinearLayout ll_night_model = view.findViewById(R.id.ll_night_model);
        LinearLayout ll_day_model = view.findViewById(R.id.ll_day_model);
        ImageView iv_eyeshield = view.findViewById(R.id.iv_eyeshield);
        ImageView iv_night = view.findViewById(R.id.iv_night);
        ImageView iv_day = view.findViewById(R.id.iv_day);
        // Order day, night, eye-care matches the indices setModelUI reads and the values of
        // mShowModel.
        final ArrayList<ImageView> views = new ArrayList<>();
        views.add(iv_day);
        views.add(iv_night);
        views.add(iv_eyeshield);
        setModelUI(mShowModel,views);
        ll_day_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting the mode already active only shows a toast; the sheet is dismissed in
                // both branches.
                if (mShowModel != 0) {
                    ThemeManager.setThemeMode(ThemeManager.ThemeMode.DAY);
                    setModelUI(0, views);
                    // Persisted so initView restores it on the next open of this screen.
                    SPUtils.getInstance("SP_APP").put("NOTE_MODEL", 0);
                    mShowModel = 0;
                } else {
                    ToastUtils.ToastShort(mContext, "当前已是日间模式，请勿重复切换");
                }
                operationDialog.dismiss();
            }
        });

        ll_night_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowModel != 1) {
                    ThemeManager.setThemeMode(ThemeManager.ThemeMode.NIGHT);
                    setModelUI(1, views);
                    SPUtils.getInstance("SP_APP").put("NOTE_MODEL", 1);
                    mShowModel = 1;
                } else {
                    ToastUtils.ToastShort(mContext, "当前已是夜间模式，请勿重复切换");
                }
                operationDialog.dismiss();
            }
        });


        ll_eyeshield_model.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowModel != 2) {
                    ThemeManager.setThemeMode(ThemeManager.ThemeMode.EYESHIELD);
                    setModelUI(2, views);
                    SPUtils.getInstance("SP_APP").put("NOTE_MODEL", 2);
                    mShowModel = 2;
                } else {
                    ToastUtils.ToastShort(mContext, "当前已是护眼模式，请勿重复切换");
                }
                operationDialog.dismiss();
            }
        });
        // The three handlers differ only in the mode index, the ThemeManager mode and the toast
        // text.
        operationDialog.setContentView(view);

        operationDialog.setCancelable(true);
        operationDialog.setCanceledOnTouchOutside(true); //点击其他位置是否消失

        Window window = operationDialog.getWindow();
        // Height is a fifth of the screen in integer arithmetic, e.g. a 1920-pixel screen gives
        // 1920 * 1 / 5 = 384.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHight(mContext) * 1 / 5);
        window.setGravity(Gravity.BOTTOM);
        operationDialog.show();
    }

    /**
     * Marks one of three icons as focused and the other two as normal; the list must hold day,
     * night and eye-care in that order, and a model outside 0 to 2 changes nothing.
     */
    public void setModelUI(int model,ArrayList<ImageView> views){
        switch (model) {
            case 0:  // 日间
                views.get(0).setImageResource(R.drawable.icon_do_paper_day_focus);
                views.get(1).setImageResource(R.drawable.icon_do_paper_night_normal);
                views.get(2).setImageResource(R.drawable.icon_do_paper_eyeshield_normal);
                break;
            case 1: // 夜间
                views.get(0).setImageResource(R.drawable.icon_do_paper_day_normal);
                views.get(1).setImageResource(R.drawable.icon_do_paper_night_focus);
                views.get(2).setImageResource(R.drawable.icon_do_paper_eyeshield_normal);
                break;
            case 2:  // 护眼
                views.get(0).setImageResource(R.drawable.icon_do_paper_day_normal);
                views.get(1).setImageResource(R.drawable.icon_do_paper_night_normal);
                views.get(2).setImageResource(R.drawable.icon_do_paper_eyeshield_focus);
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_note_read;
    }


    /**
     * Releases the share API and unregisters from ThemeManager so it no longer calls back into
     * this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        ThemeManager.unregisterThemeChangeListener(this);
    }

    /**
     * Starts this screen for a note id under the same extra key that initData reads.
     */
    public static void toThis(Context activityContext, String id) {
        Intent intent = new Intent(activityContext, NoteReadActivity.class);
        intent.putExtra("INTENT_EXTRA_ID", id);
        activityContext.startActivity(intent);
    }

    /**
     * Shares a fixed app download page with a title, thumbnail and description to one of four
     * platforms chosen in a bottom sheet.
     */
    private void shareApp() {
        // Without the storage permission the request is started and the method returns without
        // showing the sheet, so the user taps share again after granting it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            dynamicRequestPermission("QQ分享需要得到您的内存卡存储权限", REQUEST_STORAGE_READ_ACCESS_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            final Dialog shareDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
            // The thumbnail is the launcher icon decoded into a bitmap.
            UMImage image = new UMImage(mContext, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            final UMWeb umWeb = new UMWeb("http://www.app-download.example/down/index.html");
            umWeb.setTitle("欢迎使用示例网旗下产品");
            umWeb.setThumb(image);
            umWeb.setDescription("示例网题库，秉承完全免费原则，试题齐全，更好的造福广大医学同仁。");
            final UMShareListener shareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    // Only a successful share closes the sheet; error and cancel leave it open so
                    // another target can be chosen.
                    ToastUtils.ToastShort(mContext, "分享成功");
                    if (null != shareDialog) {
                        shareDialog.dismiss();
                    }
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
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the four target views get this listener, so one case always matches and
                    // share_media is set before use.
                    SHARE_MEDIA share_media = null;
                    switch (view.getId()) {
                        case R.id.tv_share_qq:
                            share_media = SHARE_MEDIA.QQ;
                            break;
                        case R.id.tv_share_qzone:
                            share_media = SHARE_MEDIA.QZONE;
                            break;
                        case R.id.tv_share_wechat:
                            share_media = SHARE_MEDIA.WEIXIN;
                            break;
                        case R.id.tv_share_wechat_circle:
                            share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                            break;
                    }
                    // A new ShareAction is built per tap with the shared page and the one listener
                    // above.
                    new ShareAction(NoteReadActivity.this).setPlatform(share_media).withMedia(umWeb).setCallback(shareListener).share();
                }
            };
            final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_note_share, null);
            view.findViewById(R.id.tv_share_qq).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_share_qzone).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_share_wechat).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_share_wechat_circle).setOnClickListener(clickListener);
            view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareDialog.dismiss();
                }
            });
            shareDialog.setContentView(view);
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(true);
            Window window = shareDialog.getWindow();
            // Three tenths of the screen height, e.g. 1920 * 3 / 10 = 576 pixels.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DevicesUtils.getScreenHight(mContext) * 3 / 10);
            window.setGravity(Gravity.BOTTOM);
            shareDialog.show();
        }
    }

    /**
     * Matches the storage request here with its result in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 0x400;

    /**
     * Prefixed to the package name to build the URI that opens this app's details page in system
     * settings.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * When a rationale is due, shows des in a dialog and asks the system only if the user presses
     * the positive button; the negative button just closes it.
     */
    private void dynamicRequestPermission(String des, final int requestCode, final String permission) {
        // Android returns false here both before the first request and after the user chose not to
        // be asked again. In those cases the system is asked; onRequestPermissionsResult sends a
        // refusal of the second kind to the settings prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new MaterialDialog.Builder(mContext).title(R.string.mis_permission_dialog_title).content(des).positiveText(R.string.mis_permission_dialog_ok).negativeText(R.string.mis_permission_dialog_cancel).onAny(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (which == DialogAction.NEGATIVE) {
                        dialog.dismiss();
                    } else if (which == DialogAction.POSITIVE) {
                        ActivityCompat.requestPermissions(NoteReadActivity.this, new String[]{permission}, requestCode);
                    }
                }
            }).show();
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
     * Explains why the permission is needed and offers to open the app settings; cancel only
     * closes the dialog.
     */
    private void goSetting() {
        new MaterialDialog.Builder(mContext).title("温馨提示").content("分享需您同意读取内存卡权限").positiveText("去设置").negativeText("取消").onAny(new MaterialDialog.SingleButtonCallback() {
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

    /**
     * Opens this app's details page, where the permission can be granted by hand; nothing rechecks
     * it on return.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share library receives results from the activities it launched for the
        // share.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
