/*
 * Registers a new account for the phone passed in "INTENT_EXTRA_PHONE" through two chained
 * requests. checkData validates the user name, the password and its repeat, then disables the
 * register button and shows the progress dialog. checkUserCodeUniqueness asks whether the name is
 * taken, and registerUser submits name, password and phone only when the first payload item of
 * that reply has code 0. Whichever step ends the chain (a rejection, a failure or registerUser's
 * own listener) turns the button back on and stops the dialog, and a successful registration
 * closes the screen.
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

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.request.RegistSubmitEntity;
import zalnoza.com.note.project.entity.request.RequestUserCodeUniquenessEntity;
import zalnoza.com.note.project.entity.response.RegistEntity;
import zalnoza.com.note.project.entity.response.ResponseCodeAndMsgEntity;
import zalnoza.com.note.utils.FormatUtils;
import zalnoza.com.note.utils.KeyboardUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.ToastUtils;

public class RegisterActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.et_userName)
    MyEditText etUserName;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.et_pwd_again)
    MyEditText etPwdAgain;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    String phone;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));

        // The right-hand close icon is the only exit in the title bar, because the left back icon
        // is hidden and has no click handler here.
        ivRight.setImageResource(R.drawable.icon_login_close);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        tvTitle.setText("注册");

        phone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        // The phone is sent with the registration, so without it the screen closes at once.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "未知错误，请重新注册");
            finish();
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_register;
    }

    @OnClick({R.id.iv_right, R.id.tv_register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                KeyboardUtils.hideSoftInput(this);
                this.finish();
                break;
            case R.id.tv_register:// 注册
                checkData();
                break;
        }
    }

    private void checkData() {
        String userCode = etUserName.getText().toString().trim();
        // Each field is checked only after the one before it passes, so each toast names only the
        // first problem.
        if (TextUtils.isEmpty(userCode)) {
            ToastUtils.ToastShort(mContext, "请填写您的昵称");
        } else if (!FormatUtils.isUserName(userCode)) {

            L.Li("点击验证===============================================");
            ToastUtils.ToastShort(mContext, "用户名仅支持字母、数字、下划线的6-16字符，并以字母为开头");
        } else {
            String pwd = etPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.ToastShort(mContext, "请填写您的密码");
            } else if (!FormatUtils.isValidPwd(pwd)) {
                ToastUtils.ToastShort(mContext, "密码格式有误，支持字母、数字、下划线的6-16字符");
            } else {
                String pwdAgain = etPwdAgain.getText().toString().trim();
                // Both sides are trimmed before comparing, so "secret1" and "secret1 " count as
                // equal.
                if (!pwd.equals(pwdAgain)) {
                    ToastUtils.ToastShort(mContext, "两次输入的密码不一致");
                } else {
                    // Both enabled and clickable are turned off so that taps do nothing while the
                    // requests run. Every exit of the chain restores both.
                    tvRegister.setEnabled(false);
                    tvRegister.setClickable(false);
                    startMyDialog();
                    // 验证用户名是否已存在
                    checkUserCodeUniqueness(userCode, pwd);
                }
            }
        }
    }

    private void checkUserCodeUniqueness(final String userCode, final String pwd) {

        ArrayList<RequestUserCodeUniquenessEntity> params = new ArrayList<>();
        params.add(new RequestUserCodeUniquenessEntity(userCode));

        HttpEntity entity = new HttpEntity("SmStudentMgr", "checkuserName", params);

        requestLive(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseCodeAndMsgEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseCodeAndMsgEntity.class);
                // The name counts as free only when the call succeeded with status 0, returned at
                // least one payload item, and that first item has code 0. Any other code is
                // reported as a taken name.
                if (entity != null && entity.status == 0 && entity.payload.size() > 0) {
                    ResponseCodeAndMsgEntity.PayloadBean bean = entity.payload.get(0);
                    if (bean.code == 0) {// 验证通过
                        // The dialog and the button are left as they are here, because
                        // registerUser's listener takes over restoring them.
                        registerUser(userCode, pwd);
                    } else {// 用户名已经存在
                        stopMyDialog();
                        tvRegister.setEnabled(true);
                        tvRegister.setClickable(true);
                        ToastUtils.ToastShort(mContext, "该用户名已经存在！");
                    }

                } else {
                    // A null parse, a nonzero status or an empty payload is reported as a load
                    // failure, not as a taken name.
                    stopMyDialog();
                    ToastUtils.ToastShort(mContext, "数据加载失败，请稍后重试");
                    tvRegister.setEnabled(true);
                    tvRegister.setClickable(true);
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                tvRegister.setEnabled(true);
                tvRegister.setClickable(true);
                stopMyDialog();
                ToastUtils.ToastShort(mContext, "网络加载失败，请检查您的网络稍后重试");
            }
        });
    }

    private void registerUser(String userCode, String pwd) {
        ArrayList<RegistSubmitEntity> params = new ArrayList<>();
        params.add(new RegistSubmitEntity(userCode, pwd, phone));

        HttpEntity entity = new HttpEntity("SmStudentMgr", "StuRegister", params);

        // The button and the dialog are restored in onFinish instead of in each result branch, so
        // success and failure share one cleanup.
        requestVideo(2, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                RegistEntity entity = GsonWrapper.instanceOf().parseJson(result, RegistEntity.class);
                // Success needs a parsed reply with status 0 and a nonempty payload. On success
                // the screen closes without storing anything in preferences.
                if (entity != null && entity.payload.size() > 0 && entity.status==0) {
                    ToastUtils.ToastShort(mContext, "注册成功");
                    finish();
                } else {
                    ToastUtils.ToastShort(mContext, "注册失败");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "注册失败");
            }

            @Override
            public void onFinish(int what) {
                tvRegister.setEnabled(true);
                tvRegister.setClickable(true);
                stopMyDialog();
            }
        });
    }


    /**
     * The phone given here must be non-empty, or initView closes the screen straight away.
     */
    public static void toThis(Context context, String phone) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("INTENT_EXTRA_PHONE", phone);
        context.startActivity(intent);
    }
}
