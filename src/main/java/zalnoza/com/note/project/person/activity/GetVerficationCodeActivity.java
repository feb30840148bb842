/*
 * Sends an SMS verification code to a phone number and checks the typed code, for one of three
 * flows chosen by the launch extra: 0 registration, 1 forgotten password, 2 changing the signed-in
 * user's phone. Asking for a code first checks the number's format, then asks the server whether
 * the number is registered, and sends the code only when that fits the flow. While a code is
 * pending, a 60-second countdown keeps the request button disabled. Confirming compares the typed
 * code with the one the server returned, then opens registration or the password screen, or
 * submits the new number.
 */
package zalnoza.com.note.project.person.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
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
import zalnoza.com.note.project.entity.request.GetVerficationCodeEntity;
import zalnoza.com.note.project.entity.request.ModifyPhoneEntity;
import zalnoza.com.note.project.entity.request.RequestCheckPhoneUniquenessEntity;
import zalnoza.com.note.project.entity.response.OnlyFlagBEntity;
import zalnoza.com.note.project.entity.response.ResponseCodeAndMsgEntity;
import zalnoza.com.note.project.entity.response.VerCodeEntity;
import zalnoza.com.note.utils.FormatUtils;
import zalnoza.com.note.utils.KeyboardUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

/**
 * 获取手机验证码，用来注册、重置密码或修改手机号
 */
public class GetVerficationCodeActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    MyEditText etPhone;
    @BindView(R.id.et_verficationcode)
    MyEditText etVerficationcode;
    @BindView(R.id.tv_get_verficationcode)
    TextView tvGetVerficationcode;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Flow selector from the launch intent. Only 0, 1 and 2 set the title and button text or pick
     * a branch when the code is confirmed.
     */
    int mFromWhere;
    /**
     * Countdown length in seconds. It is used both for the first label and for the timer's total
     * time.
     */
    int cutdown = 60;
    /**
     * Code value from the latest successful send request. It is null until that reply arrives, and
     * the typed code is checked against it locally.
     */
    String mNetVerficationcode;
    /**
     * Number that the pending code was requested for. It is set before any request, so later steps
     * use it rather than the edit field, which may have changed.
     */
    String mPhone;
    /**
     * A new timer is built on each send. Both send callbacks and onDestroy use it to stop the
     * countdown.
     */
    CountDownTimer mCountDownTimer;

    @Override
    protected int getContentResId() {
        return R.layout.activity_get_verficode;
    }

    @Override
    protected void initView() {
        // A missing extra reads as 0, so the screen falls back to the registration flow.
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));
        ivRight.setImageResource(R.drawable.icon_login_close);
        findViewById(R.id.iv_left).setVisibility(View.GONE);
        if (mFromWhere == 0) {
            tvTitle.setText("注册");
            tvLogin.setText("下一步");
        } else if (1 == mFromWhere) {
            tvTitle.setText("忘记密码");
            tvLogin.setText("下一步");
        } else if (2 == mFromWhere) {
            tvTitle.setText("修改手机号");
            tvLogin.setText("完成");
        }
    }

    @OnClick({R.id.tv_get_verficationcode, R.id.tv_login, R.id.iv_right})
    public void onViewClicked(View view) {
        // The close button hides the keyboard before finishing, so it does not stay open over the
        // previous screen.
        switch (view.getId()) {
            case R.id.tv_get_verficationcode:
                checkPhoneIsRight4SendVerCode();
                break;
            case R.id.tv_login:
                checkDataIsRight2Next();
                break;
            case R.id.iv_right:
                KeyboardUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    /**
     * 判断数据是否正确，并跳转到下一步
     */
    private void checkDataIsRight2Next() {
        // The code is checked only on the device, against mNetVerficationcode. A code typed before
        // any send reply, or after a new request cleared it, is reported as wrong.
        String verCode = etVerficationcode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            ToastUtils.ToastShort(mContext, "验证码不能为空");
        } else if (!verCode.equals(String.valueOf(mNetVerficationcode))) {
            ToastUtils.ToastShort(mContext, "验证码输入错误");
        } else {
            L.Li(mFromWhere + "==============================");
            if (mFromWhere == 0) {
                // Registration and password reset get mPhone, the number the code was sent to, not
                // whatever the field now holds.
                RegisterActivity.toThis(mContext,mPhone);
                finish();
            } else if (2 == mFromWhere) {
                submitModifyPhone();
            } else if (1 == mFromWhere) {
                PWDActivity.toThis(mContext, 0, mPhone);
                finish();
            }
        }
    }

    /**
     * 提交修改手机号信息
     */
    private void submitModifyPhone() {
        // Disabled until either callback runs, so a second tap cannot send a duplicate change
        // request.
        tvLogin.setEnabled(false);
        // This is the user ID that LoginActivity stores under SP_USERID after a sign-in.
        String userID = SPUtils.getInstance("SP_USER").getString("SP_USERID");
        ArrayList<ModifyPhoneEntity> arr = new ArrayList<>();
        arr.add(new ModifyPhoneEntity(userID,mPhone));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "StudentChangePhoneNum", arr);
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String response) {
                tvLogin.setEnabled(true);
                OnlyFlagBEntity onlyFlagBEntity = GsonWrapper.instanceOf().parseJson(response, OnlyFlagBEntity.class);
                // Short-circuit order matters: payload is read only after the parse result is
                // non-null and status is 0.
                if (onlyFlagBEntity != null && onlyFlagBEntity.status == 0 && onlyFlagBEntity.payload.get(0).ret) {
                    // Keeps the locally stored phone in step with the server after a successful
                    // change.
                    SPUtils.getInstance("SP_USER").put("SP_PHONE",mPhone);
                    ToastUtils.ToastShort(mContext,"修改成功");
                    GetVerficationCodeActivity.this.finish();
                }else{
                    ToastUtils.ToastShort(mContext,"修改失败");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                tvLogin.setEnabled(true);
                ToastUtils.ToastShort(mContext, "未知错误，请稍后重试");
            }
        });

    }

    /**
     * 检查手机号并发送验证码
     */
    private void checkPhoneIsRight4SendVerCode() {
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "手机号不能为空");
        } else if (!FormatUtils.isMobileNO(phone)) {
            ToastUtils.ToastShort(mContext, "手机号码格式不正确，请重新输入");
        } else {
            // A new request voids the code sent before, which belongs to the number before.
            mPhone = phone;
            mNetVerficationcode = null;
            // The button stays disabled until a check or send fails or the countdown ends. This
            // keeps one request in flight.
            tvGetVerficationcode.setEnabled(false);
            tvGetVerficationcode.setClickable(false);
            // All three known flows run the registration check first. Any other flow value leaves
            // the button disabled.
            if (mFromWhere == 0 || 1 == mFromWhere || 2 == mFromWhere) {
                checkPhoneUniqueness();
            }
        }
    }

    /**
     * 校验手机号
     */
    private void checkPhoneUniqueness() {
        ArrayList<RequestCheckPhoneUniquenessEntity> arr = new ArrayList<>();
        arr.add(new RequestCheckPhoneUniquenessEntity(mPhone));
        HttpEntity httpEntity = new HttpEntity("SmStudentMgr", "checkphone", arr);
        requestLive(2, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);
                ResponseCodeAndMsgEntity entity = GsonWrapper.instanceOf().parseJson(response, ResponseCodeAndMsgEntity.class);
                // An unparseable reply, a non-zero status or an empty payload re-enables the
                // button so the user can retry.
                if (entity == null || entity.status != 0 || entity.payload.size() <= 0) {
                    ToastUtils.ToastShort(mContext, "数据加载失败，请稍后重试。");
                    tvGetVerficationcode.setEnabled(true);
                    tvGetVerficationcode.setClickable(true);
                } else {
                    ResponseCodeAndMsgEntity.PayloadBean payloadBean = entity.payload.get(0);
                    if (payloadBean.code == 0) {//手机号不存在
                        // Registration and phone change need a number that is not yet registered.
                        if (mFromWhere == 0 || 2 == mFromWhere) {//注册界面、修改手机号界面
                            // The countdown must start before the send, because the send callbacks
                            // call cancel and onFinish on mCountDownTimer.
                            setCountDownUi();
                            submitGetVercode();
                        } else if (1 == mFromWhere) {//忘记密码界面
                            ToastUtils.ToastShort(mContext, "该手机号不存在！");
                            tvGetVerficationcode.setEnabled(true);
                            tvGetVerficationcode.setClickable(true);
                        }
                    } else {//手机号存在
                        if (mFromWhere == 0 || mFromWhere == 2) {
                            ToastUtils.ToastShort(mContext, "该手机号已经存在！");
                            tvGetVerficationcode.setEnabled(true);
                            tvGetVerficationcode.setClickable(true);
                        } else if (1 == mFromWhere) {
                            // Password reset needs a number that is already registered.
                            setCountDownUi();
                            submitGetVercode();
                        }
                    }
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                tvGetVerficationcode.setEnabled(true);
                tvGetVerficationcode.setClickable(true);
                ToastUtils.ToastShort(mContext, "网络加载失败，请检查您的网络稍后重试。");
            }
        });
    }

    /**
     * 发送验证码
     */
    private void submitGetVercode() {
        ArrayList<GetVerficationCodeEntity> arr = new ArrayList<>();
        arr.add(new GetVerficationCodeEntity(mPhone));
        HttpEntity httpEntity = new HttpEntity("BaAppSettingMgr", "UcsSendSms", arr);
        requestVideo(1, httpEntity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String response) {
                L.Li(response);
                VerCodeEntity verCodeEntity = GsonWrapper.instanceOf().parseJson(response, VerCodeEntity.class);
                if (verCodeEntity == null || verCodeEntity.status != 0) {
                    // cancel only stops the ticks. Calling onFinish directly then restores the
                    // button's text, colour and clickability at once instead of after 60 seconds.
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                } else {
                    // The reply value is stored as text, so checkDataIsRight2Next can compare it
                    // with the trimmed input.
                    mNetVerficationcode = String.valueOf(verCodeEntity.payload.get(0).value);
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });
    }


    /**
     * 设置倒计时
     */
    private void setCountDownUi() {
        // The first label is set at once, because the first onTick arrives only after the timer
        // starts.
        tvGetVerficationcode.setText("重新获取" + cutdown + "s");
        tvGetVerficationcode.setTextColor(Color.parseColor("#cccccc"));
        // With cutdown = 60 this runs 60000 ms and ticks every 1000 ms.
        mCountDownTimer = new CountDownTimer(cutdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division of the remaining milliseconds: 59999 / 1000 shows 59s.
                tvGetVerficationcode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Re-enabling here is what unlocks the button that checkPhoneIsRight4SendVerCode
                // disabled.
                tvGetVerficationcode.setEnabled(true);
                tvGetVerficationcode.setClickable(true);
                tvGetVerficationcode.setText("获取动态密码");
                tvGetVerficationcode.setTextColor(Color.parseColor("#2cc17b"));
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is null if no code was ever requested. Cancelling stops ticks from updating
        // views after the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Callers pass 0 for registration and 1 for a forgotten password. The value becomes
     * mFromWhere.
     */
    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, GetVerficationCodeActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }
}
