/*
 * Links an account from an outside login (openid, name and head image carried in the launching
 * Intent) to a phone number, then signs the user in. Tapping the get-code button checks the
 * number's format and asks the server whether the number is already registered. It then starts a
 * 60-second countdown on the button and requests an SMS code, whose value the server returns and
 * the screen keeps. If the number is new, an address row appears and a province and city must be
 * picked from lists loaded at start. Binding compares the typed code with the kept one, sends the
 * bind request, saves the returned user in the SP_USER preferences and closes both this screen and
 * LoginActivity.
 */
package zalnoza.com.note.project.person.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.OptionsPickerView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.normal.ThridLoginBean;
import zalnoza.com.note.project.entity.request.GetVerficationCodeEntity;
import zalnoza.com.note.project.entity.request.RequestBindingPhoneBean;
import zalnoza.com.note.project.entity.request.RequestPhoneIsExistBean;
import zalnoza.com.note.project.entity.response.LoginEntity;
import zalnoza.com.note.project.entity.response.ProvinceCityEntity;
import zalnoza.com.note.project.entity.response.ResponseBooleanRetEntity;
import zalnoza.com.note.project.entity.response.VerCodeEntity;
import zalnoza.com.note.utils.FormatUtils;
import zalnoza.com.note.utils.KeyboardUtils;
import zalnoza.com.note.utils.L;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

/**
 * Holds the state of one bind attempt across network callbacks: the number a code was last
 * requested for, the code the server returned, whether that number is registered, and the picked
 * province and city ids.
 */
public class ThirdLoginBindUserActivity extends BaseActivity {
    TextView mTVBind;
    TextView mTVChooseAddress;
    TextView mTVGetVerficationCode;
    EditText mEtVerficationCode;
    EditText mETPhone;
    LinearLayout llAddressContainer;
    private OptionsPickerView picker;
    /**
     * Parallel lists fed to the picker: index i of options1Items names the province held at
     * mBaseDatas index i, and options2Items at i holds that province's city names in the same
     * order as its cityInfo, so picker positions index straight into mBaseDatas.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ProvinceCityEntity.PayloadBean> mBaseDatas = new ArrayList<>();
    String mPhone;
    /**
     * Null until the SMS request answers, and reset to null whenever a new code is requested, so
     * checkData rejects any typed code in between.
     */
    String mNetVerficationcode;
    /**
     * Countdown length in seconds; setCountDownUi turns it into 60 * 1000 = 60000 ms.
     */
    int cutdown = 60;
    CountDownTimer mCountDownTimer;
    boolean phoneUserIsExist;//该手机号是否已经注册过
    private String mProvinceId;
    private String mCityId;
    String address;
    ThridLoginBean intentBean;

    @Override
    protected void initView() {
        StatusBarUtil.setColor(this, Color.parseColor("#ffffff"));

        // Null if the screen was started without this extra; bindAndLogin checks for that before
        // building its request.
        intentBean = (ThridLoginBean) getIntent().getSerializableExtra("INTENT_EXTRA_ENTITY");
        ((TextView) findViewById(R.id.tv_title)).setText("绑定用户");
        mTVChooseAddress = findViewById(R.id.tv_chooseaddress);
        mETPhone = findViewById(R.id.et_phone);
        mEtVerficationCode = findViewById(R.id.et_verficationcode);
        mTVGetVerficationCode = findViewById(R.id.tv_getverficationcode);
        mTVBind = findViewById(R.id.tv_bind);
        llAddressContainer = findViewById(R.id.ll_address_container);
        // Only starts the load here; initPickViewData fills the picker once the answer comes back.
        requestProvinceCityData();
        picker = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                mProvinceId = mBaseDatas.get(options1).proviceId;
                mCityId = mBaseDatas.get(options1).cityInfo.get(options2).cityId;
                String province = options1Items.get(options1);
                // For these names the shown address is the province alone, so picking 上海市 shows
                // just that name, while any other province shows "province city" joined by a
                // space. Both ids are stored in either case.
                if ("北京市".equals(province)
                        || "上海市".equals(province)
                        || "天津市".equals(province)
                        || "重庆市".equals(province)
                        || "澳门".equals(province)
                        || "香港".equals(province)) {
                    address = province;
                } else {
                    address = options1Items.get(options1) + " " + options2Items.get(options1).get(options2);
                }
                mTVChooseAddress.setText(address);
            }
        })
                .setTitleText("选择城市")
                .setTitleColor(getResources().getColor(R.color.ThreeC))
                .setTitleSize(18)
                .setCancelText("取消")
                .setCancelColor(getResources().getColor(R.color.main_color))
                .setOutSideCancelable(true)
                .setSubCalSize(18)
                .setSubmitText("确定")
                .setSubmitColor(getResources().getColor(R.color.main_color))
                .setContentTextSize(18)
                .setCyclic(false, false, false)
                .build();
    }

    private void initPickViewData() {
        //联动效果
        picker.setPicker(options1Items, options2Items);
        // Preselects the first province and its first city; requestProvinceCityData returns early
        // on an empty payload, so this only runs with at least one province.
        picker.setSelectOptions(0, 0);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        mTVGetVerficationCode.setOnClickListener(this);
        mTVChooseAddress.setOnClickListener(this);
        mTVBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getverficationcode:
                checkPhoneIsRight4SendVerCode();
                break;
            case R.id.tv_chooseaddress:
                KeyboardUtils.hideSoftInput(this);
                // The lists are empty when the start-up load failed or returned nothing, so this
                // tap retries the load instead of opening an empty picker; the picker opens only
                // on a later tap.
                if (options1Items.size() == 0 && options2Items.size() == 0) {
                    requestProvinceCityData();
                } else {
                    picker.show();
                }
                break;
            case R.id.tv_bind:
                checkData();
                break;
            case R.id.iv_left:
                doBack();
                break;
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_thirdlogin_binduser;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the screen stays open unless the
        // dialog's negative button is chosen.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //拦截返回按钮，弹出放弃编辑的确认对话框
            doBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void doBack() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您确定放弃编辑退出？")
                .positiveText("继续")
                .negativeText("放弃")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Only the negative button exits; the positive one just closes the dialog
                        // and leaves the form as it was.
                        if (which == DialogAction.NEGATIVE) {
                            KeyboardUtils.hideSoftInput(ThirdLoginBindUserActivity.this);
                            finish();
                        }
                    }
                })
                .show();
    }

    private void requestProvinceCityData() {
        HttpEntity entity = new HttpEntity("BaAppSettingMgr", "GetProviceCity", new ArrayList());
        requestVideo(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {

            @Override
            public void onSucceed(int what, String result) {
                ProvinceCityEntity entity = GsonWrapper.instanceOf().parseJson(result, ProvinceCityEntity.class);
                if (entity == null) {
                    ToastUtils.ToastShort(mContext, "获取地址信息失败");
                } else if (entity.status == 0) {
                    // An empty payload leaves any earlier lists untouched.
                    if (entity.payload.size() == 0) {
                        return;
                    }
                    // A second answer (a tap before the first arrived) replaces the lists.
                    mBaseDatas.clear();
                    options1Items.clear();
                    options2Items.clear();
                    mBaseDatas.addAll(entity.payload);
                    for (ProvinceCityEntity.PayloadBean bean : entity.payload) {
                        options1Items.add(bean.proviceName);
                        ArrayList<String> city = new ArrayList<>();
                        for (ProvinceCityEntity.PayloadBean.CityInfoBean cityBean : bean.cityInfo) {
                            city.add(cityBean.cityName);
                        }
                        options2Items.add(city);
                    }
                    initPickViewData();
                } else {
                    L.Li(entity.status + "============注册获取地址========");
                }

            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "连接网络失败,请打开网络");
            }
        });
    }

    private void checkData() {
        String verCode = mEtVerficationCode.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            ToastUtils.ToastShort(mContext, "验证码不能为空");
            return;
        } else if (!verCode.equals(mNetVerficationcode)) {
            ToastUtils.ToastShort(mContext, "验证码输入错误");
            return;
        }
        if (!phoneUserIsExist) {  //没注册  需要地址
            if (TextUtils.isEmpty(mProvinceId) || TextUtils.isEmpty(mCityId)) {
                ToastUtils.ToastShort(mContext, "请您先选择地区");
                return;
            }
        }
        // Registered numbers skip the address check, so their bind request can carry null province
        // and city ids.
        bindAndLogin();
    }

    private void bindAndLogin() {
        if (intentBean == null) {
            ToastUtils.ToastShort(mContext, "未知错误，请重试");
            return;
        }
        ArrayList<RequestBindingPhoneBean> params = new ArrayList<>();
        // mPhone is the number the last code was requested for, not the field's current text, so
        // editing the field after requesting a code does not change the bound number.
        params.add(new RequestBindingPhoneBean(intentBean.openid, mPhone, intentBean.name, intentBean.headImg, mProvinceId, mCityId));
        HttpEntity entity = new HttpEntity("SmStudentMgr", "StudentBindWeiXin", params);
        requestLive(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                // The progress dialog opens here and closes in onFinish, on success and on failure
                // alike.
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                LoginEntity entity = GsonWrapper.instanceOf().parseJson(result, LoginEntity.class);
                // Only the first payload entry is used; any other reply shape counts as a failed
                // bind.
                if (entity != null && entity.status == 0 && entity.payload != null && entity.payload.size() > 0) {
                    parseUserBean(entity.payload.get(0));
                } else {
                    ToastUtils.ToastShort(mContext, "绑定失败，请稍后重试");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络连接失败，请稍后重试");
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    public void parseUserBean(LoginEntity.PayloadBean userBean) {
        // Four fields of the returned user are written under fixed keys in the SP_USER preferences
        // before the screens close.
        SPUtils.getInstance("SP_USER").put("SP_USERNAME", userBean.userName);
        SPUtils.getInstance("SP_USER").put("SP_PHONE", userBean.phoneNum);
        SPUtils.getInstance("SP_USER").put("SP_USERID", userBean.id);
        SPUtils.getInstance("SP_USER").put("SP_AVATOR", userBean.stuHeadPic);
        doFinish();
    }

    public void doFinish() {
        // Asks the app object to finish LoginActivity as well, then closes this screen.
        app.finishActivity(LoginActivity.class);
        finish();
    }

    private void checkPhoneIsRight4SendVerCode() {
        String phone = mETPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ToastShort(mContext, "手机号不能为空");
            return;
        }
        if (!FormatUtils.isMobileNO(phone)) {
            ToastUtils.ToastShort(mContext, "手机号码格式不正确，请重新输入");
            return;
        }
        // A new request voids the code sent before, which belongs to the number before.
        mPhone = phone;
        mNetVerficationcode = null;
        // The button stays disabled until the existence check fails or the countdown ends, which
        // blocks a second request while one is running.
        mTVGetVerficationCode.setEnabled(false);
        mTVGetVerficationCode.setClickable(false);
        checkPhoneIsExist();
    }

    private void checkPhoneIsExist() {
        ArrayList<RequestPhoneIsExistBean> params = new ArrayList<>();
        params.add(new RequestPhoneIsExistBean(mPhone));
        HttpEntity entity = new HttpEntity("SmStudentMgr", "StuPhoneExist", params);
        requestLive(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onStart(int what) {
                startMyDialog();
            }

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                ResponseBooleanRetEntity entity = GsonWrapper.instanceOf().parseJson(result, ResponseBooleanRetEntity.class);
                if (entity != null && entity.status == 0 && entity.payload != null && entity.payload.size() > 0) {
                    // The countdown starts before the SMS request is sent, so submitGetVercode can
                    // rely on mCountDownTimer being set when it cancels it.
                    setCountDownUi();
                    phoneUserIsExist = entity.payload.get(0).ret;
                    // Nothing here hides the row again: if a registered number follows an
                    // unregistered one, the row stays visible, but checkData no longer requires an
                    // address.
                    if (!phoneUserIsExist && llAddressContainer != null) {
                        llAddressContainer.setVisibility(View.VISIBLE);
                    }
                    submitGetVercode();
                } else {
                    ToastUtils.ToastShort(mContext, "请求错误，请稍后重试");
                    // No countdown was started on this path, so the button is re-enabled by hand.
                    mTVGetVerficationCode.setEnabled(true);
                    mTVGetVerficationCode.setClickable(true);
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                ToastUtils.ToastShort(mContext, "网络错误，请稍后重试");
                mTVGetVerficationCode.setEnabled(true);
                mTVGetVerficationCode.setClickable(true);
            }

            @Override
            public void onFinish(int what) {
                stopMyDialog();
            }
        });
    }

    private void submitGetVercode() {
        ArrayList<GetVerficationCodeEntity> params = new ArrayList<>();
        params.add(new GetVerficationCodeEntity(mPhone));
        HttpEntity entity = new HttpEntity("BaAppSettingMgr", "UcsSendSms", params);
        requestVideo(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {

            @Override
            public void onSucceed(int what, String result) {
                L.Li(result);
                VerCodeEntity entity = GsonWrapper.instanceOf().parseJson(result, VerCodeEntity.class);
                if (entity != null && entity.status == 0) {
                    // Stored as text so checkData can compare it with the trimmed input by equals.
                    mNetVerficationcode = String.valueOf(entity.payload.get(0).value);
                } else {
                    // cancel stops the ticks, and calling onFinish directly restores the button at
                    // once instead of after the full 60 seconds, so the user can ask again.
                    mCountDownTimer.cancel();
                    mCountDownTimer.onFinish();
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                mCountDownTimer.cancel();
                mCountDownTimer.onFinish();
            }
        });
    }

    private void setCountDownUi() {
        mTVGetVerficationCode.setText("重新获取" + cutdown + "s");
        mTVGetVerficationCode.setTextColor(Color.parseColor("#cccccc"));
        // The tick text uses integer division, so 42700 ms left shows 重新获取42s.
        mCountDownTimer = new CountDownTimer(cutdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTVGetVerficationCode.setText("重新获取" + millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                mTVGetVerficationCode.setEnabled(true);
                mTVGetVerficationCode.setClickable(true);
                mTVGetVerficationCode.setText(getString(R.string.getverficationcode));
                mTVGetVerficationCode.setTextColor(Color.parseColor("#2cc17b"));
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Null when no code was ever requested; cancelling stops ticks from writing to the view
        // after the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Puts the login data under the same extra key that initView reads back; the bean travels as a
     * Serializable.
     */
    public static void toThis(Context context, ThridLoginBean bean) {
        Intent intent = new Intent(context, ThirdLoginBindUserActivity.class);
        intent.putExtra("INTENT_EXTRA_ENTITY", bean);
        context.startActivity(intent);
    }
}
