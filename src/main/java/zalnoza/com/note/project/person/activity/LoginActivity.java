/*
 * Signs a user in with a user name and password, or through a third-party account whose profile
 * Umeng returns. Either way, a successful server reply stores the user name, phone, user ID and
 * avatar under the "SP_USER" preferences, posts an EventBusNoteTypeChangeEntity on the default
 * EventBus and closes the screen. A third-party account the server reports with status 2 is sent
 * to ThirdLoginBindUserActivity for binding instead. Register and forgot-password taps open
 * GetVerficationCodeActivity with flow 0 or 1.
 */
package zalnoza.com.note.project.person.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.eventbus.EventBusNoteTypeChangeEntity;
import zalnoza.com.note.project.entity.normal.ThridLoginBean;
import zalnoza.com.note.project.entity.request.LoginSubmitEntity;
import zalnoza.com.note.project.entity.request.ThirdLoginBean;
import zalnoza.com.note.project.entity.response.LoginEntity;
import zalnoza.com.note.project.entity.response.ResponseThirdLoginBean;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;
import zalnoza.com.note.utils.UmengUtils;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.et_userName)
    MyEditText etUserName;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_weichat_login)
    ImageView ivWeichatLogin;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Trimmed values filled in by checkDataIsRight4login. submitData reads them, so validation
     * must run first.
     */
    private String userName;
    private String pwd;

    @Override
    protected int getContentResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        UmengUtils.delAuthLogin(this);
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        tvTitle.setText("登陆");
        ivRight.setImageResource(R.drawable.icon_login_close);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the WeChat icon leads into thirdLogin, always with type 0.
     */
    @OnClick({R.id.tv_login, R.id.tv_register, R.id.tv_forget_pwd, R.id.iv_weichat_login,R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                checkDataIsRight4login();
                break;
            case R.id.tv_register:
                GetVerficationCodeActivity.toThis(mContext, 0);
                break;
            case R.id.tv_forget_pwd:
                GetVerficationCodeActivity.toThis(mContext, 1);
                break;
            case R.id.iv_weichat_login:
                thirdLogin(0);
                break;
            case R.id.iv_right:
                finish();
                break;
        }
    }

    private void thirdLogin(final int type) {
        // Type 0 selects WeChat and any other value selects QQ.
        SHARE_MEDIA platform = type == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ;
        UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                // The progress dialog opened here is closed in each of the onComplete, onError and
                // onCancel callbacks.
                startMyDialog();
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                L.Li("onStart=================" + share_media + "==" + i + "==" + map);
                stopMyDialog();
                ThridLoginBean thrid = null;
                // For WeChat the bean gets the unionid entry and the number 2; for QQ it gets the
                // openid entry and 1. A type other than 0 or 1 asks QQ for the profile but leaves
                // thrid null, which ends at the unknown-error toast.
                if (type == 0) {
                    thrid = new ThridLoginBean(map.get("screen_name"),map.get("profile_image_url"), map.get("unionid"), 2);//微信
                }else if (type == 1){
                    thrid = new ThridLoginBean(map.get("screen_name"),map.get("profile_image_url"), map.get("openid"), 1);//qq
                }
                if (thrid == null) {
                    ToastUtils.ToastShort(mContext, "未知错误");
                }else{
                    loginInWithThird(thrid);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                L.Li("onError=================" + share_media + "==" + i + "==" + throwable.getMessage());
                stopMyDialog();
                // The library's error message is shown to the user, followed by advice to contact
                // support.
                ToastUtils.ToastShort(mContext,throwable.getMessage()+",请联系客服");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                L.Li("onCancel=================" + share_media + "==" + i);
                stopMyDialog();
                ToastUtils.ToastShort(mContext,"取消登陆");
            }
        });
    }

    /**
     * Only the bean's openid field is sent to the server. The whole bean is kept for the bind
     * screen in case the account is not yet linked.
     */
    private void loginInWithThird(final ThridLoginBean thrid) {
        ArrayList<ThirdLoginBean> arr = new ArrayList<>();
        arr.add(new ThirdLoginBean(thrid.openid));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "StudentLoginUserWeiXin", arr);
        requestLive(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);
                ResponseThirdLoginBean thirdLoginBean = GsonWrapper.instanceOf().parseJson(response, ResponseThirdLoginBean.class);
                if (thirdLoginBean == null) {
                    ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                } else {
                    // Status 0 with a non-empty payload means signed in. Status 2 opens the bind
                    // screen and leaves this screen open. Any other status, or an empty payload,
                    // only shows a toast.
                    if (thirdLoginBean.status == 0) {
                        if (thirdLoginBean.payload != null && thirdLoginBean.payload.size() > 0) {
                            SPUtils.getInstance("SP_USER").put("SP_USERNAME",thirdLoginBean.payload.get(0).userName);
                            SPUtils.getInstance("SP_USER").put("SP_PHONE",thirdLoginBean.payload.get(0).phoneNum);
                            // SP_USERID is the key that GetVerficationCodeActivity reads when it
                            // changes the phone number.
                            SPUtils.getInstance("SP_USER").put("SP_USERID",thirdLoginBean.payload.get(0).id);
                            SPUtils.getInstance("SP_USER").put("SP_AVATOR",thirdLoginBean.payload.get(0).stuHeadPic);
                            // Posted after the user data is stored, so subscribers that react to
                            // the event can read it from preferences.
                            EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
                            LoginActivity.this.finish();
                        } else {
                            ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                        }
                    }else if (thirdLoginBean.status == 2){
                        ThirdLoginBindUserActivity.toThis(mContext,thrid);
                    } else {
                        ToastUtils.ToastShort(mContext, "请求失败，请稍后重试");
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接错误，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                // onFinish closes the dialog on both success and failure, matching the
                // startMyDialog call in onStart.
                stopMyDialog();
            }
        });
    }


    /**
     * 检查数据是否正确
     */
    private void checkDataIsRight4login() {
        // Trimming means input made only of spaces counts as empty. Both values are kept in fields
        // for submitData.
        userName = etUserName.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.ToastShort(mContext, "用户名不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastShort(mContext, "密码不能为空");
        } else {
            //提交数据
            submitData();
        }
    }

    private void submitData() {
        ArrayList<LoginSubmitEntity> arr = new ArrayList<>();
        // The entity takes the user name, the password and an empty third value.
        arr.add(new LoginSubmitEntity(userName, pwd, ""));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "StudentLogin", arr);
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // The login button is disabled for the whole request and re-enabled in onFinish,
                // so repeated taps cannot send the login twice.
                startMyDialog();
                tvLogin.setEnabled(false);
                tvLogin.setClickable(false);
            }

            @Override
            public void onSucceed(int what, String response) {
                // The dialog is also closed in onFinish. Closing it here only takes it down before
                // the reply is handled.
                stopMyDialog();
                LoginEntity loginEntity = GsonWrapper.instanceOf().parseJson(response, LoginEntity.class);
                if (loginEntity == null) {
                    ToastUtils.ToastShort(mContext, "登录失败，请稍后再试");
                } else {
                    if (loginEntity.status == 0) {
                        // A status of 0 with an empty payload is also treated as a wrong user name
                        // or password.
                        if (loginEntity.payload.size() != 0) {
                            SPUtils.getInstance("SP_USER").put("SP_USERNAME", loginEntity.payload.get(0).userName);
                            SPUtils.getInstance("SP_USER").put("SP_PHONE",loginEntity.payload.get(0).phoneNum);
                            SPUtils.getInstance("SP_USER").put("SP_USERID",loginEntity.payload.get(0).id);
                            SPUtils.getInstance("SP_USER").put("SP_AVATOR",loginEntity.payload.get(0).stuHeadPic);
                            // Sent after the four preference writes, as in the third-party path,
                            // so the stored user data is ready when the event arrives.
                            EventBus.getDefault().post(new EventBusNoteTypeChangeEntity());
                            LoginActivity.this.finish();
                        } else {
                            ToastUtils.ToastShort(mContext, "登录失败，请检查用户名和密码");
                        }
                    } else {
                        ToastUtils.ToastShort(mContext, "登录失败,请检查用户名和密码");
                    }
                }

            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接失败，请检查网络。");
            }

            @Override
            public void onFinish(int what) {
                // This runs for both success and failure, so the button is always usable again
                // once the request ends.
                stopMyDialog();
                tvLogin.setEnabled(true);
                tvLogin.setClickable(true);
            }
        });
    }
}
