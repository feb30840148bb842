/*
 * Sets a new password in one of two modes chosen by the "INTENT_EXTRA_FROMWHERE" extra. Mode 0
 * resets a forgotten password for the phone passed in "INTENT_EXTRA_PHONE", and mode 1 changes the
 * password of the user whose id is stored under "SP_USERID". initView fixes the mode and layout,
 * the finish button runs checkData, and checkData passes valid input to submitData for mode 0 or
 * to submit for mode 1. Both senders disable the finish button until their response or failure
 * callback turns it back on, map the reply status to a toast, and close the screen on status 0.
 */
package zalnoza.com.note.project.person.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;

import zd.doc.baselib.http.GsonWrapper;
import zd.doc.baselib.http.HttpEntity;
import zd.doc.baselib.http.RequestQueueWrapper;
import zd.doc.baselib.view.MyEditText;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.project.entity.request.ForgetPwdEntity;
import zalnoza.com.note.project.entity.request.ModifyPwdEntity;
import zalnoza.com.note.project.entity.response.OnlyMsgEntity;
import zalnoza.com.note.utils.FormatUtils;
import zalnoza.com.note.utils.KeyboardUtils;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.ToastUtils;

public class PWDActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_old_pwd)
    LinearLayout llOldPwd;
    @BindView(R.id.et_old_pwd)
    MyEditText etOldPwd;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.et_pwd)
    MyEditText etPwd;
    @BindView(R.id.et_pwd_again)
    MyEditText etPwdAgain;


    // 0 为忘记密码后重新设置密码,1为修改密码
    int mFromWhere;
    /**
     * Set only in mode 0. Mode 1 never reads it and leaves it null.
     */
    String phone;

    @Override
    protected void initView() {
        // A missing extra gives 0, so a caller that omits it lands in the reset mode and then
        // needs a phone.
        mFromWhere = getIntent().getIntExtra("INTENT_EXTRA_FROMWHERE", 0);
        if (mFromWhere == 0) {
            phone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
            // Without a phone the reset request has no target, so the screen closes right after
            // the toast.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.ToastShort(mContext, "未知错误");
                finish();
            } else {
                tvTitle.setText("忘记密码");
                llOldPwd.setVisibility(View.GONE);
            }
        } else if (mFromWhere == 1) {//修改密码
            // Only modes 0 and 1 are handled here. Any other value changes neither the title nor
            // the old-password row.
            llOldPwd.setVisibility(View.VISIBLE);
            tvTitle.setText("修改密码");
        }
    }

    @OnClick({R.id.iv_left, R.id.tv_finish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.tv_finish:
                checkData();
                break;
        }
    }

    // 检查数据合理性和可行性
    private void checkData() {
        // Read in both modes, but checked and sent only in mode 1, where the old-password row is
        // visible.
        String old_pwd = etOldPwd.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        String pwdAgain = etPwdAgain.getText().toString().trim();

        if (mFromWhere == 1) {
            if (TextUtils.isEmpty(old_pwd)) {
                ToastUtils.ToastShort(mContext, "旧密码不能为空");
                return;
            } else {
                // Compares trimmed text, so "abc123 " as old and "abc123" as new count as the same
                // password.
                if (old_pwd.equals(pwd)) {
                    ToastUtils.ToastShort(mContext, "新旧密码不能相同");
                    return;
                }
            }
        }
        // Checks run in order and stop at the first failure: empty, then format per
        // FormatUtils.isValidPwd, then a match with the trimmed repeat field.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.ToastShort(mContext, "密码不能为空");
        } else if (!FormatUtils.isValidPwd(pwd)) {
            ToastUtils.ToastShort(mContext, "密码格式有误，支持字母、数字、下划线的6-16字符");
        } else if (!pwd.equals(pwdAgain)) {
            ToastUtils.ToastShort(mContext, "第二次输入密码必须和第一次输入密码相同");
        } else {
            // With any mode other than 0 or 1, valid input passes every check but nothing is sent.
            if (mFromWhere == 0) {
                submitData(pwd);
            } else if (mFromWhere == 1) {
                submit(old_pwd, pwd);
            }
        }

    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_pwd;
    }

    private void submit(String old_pwd, final String new_pwd) {
        // Disabled so repeated taps cannot send a second request. Both callbacks below turn it
        // back on.
        tvFinish.setEnabled(false);
        String userId = SPUtils.getInstance("SP_USER").getString("SP_USERID");

        ArrayList<ModifyPwdEntity> params = new ArrayList<>();
        params.add(new ModifyPwdEntity(userId, old_pwd, new_pwd));

        HttpEntity entity = new HttpEntity("SmStudentMgr", "StudentModifyPwd", params);
        requestLive(1, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                tvFinish.setEnabled(true);
                // A null parse result and any status other than 0, 1 or 2 both show the
                // network-failure toast. Status 2 means the old password was wrong, and status 1
                // is a general failure.
                OnlyMsgEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyMsgEntity.class);

                if (entity == null) {
                    ToastUtils.ToastShort(mContext, "链接网络失败请稍后重试");
                } else if (entity.status == 0) {
                    ToastUtils.ToastShort(mContext, "修改密码成功");
                    finish();
                    KeyboardUtils.hideSoftInput(PWDActivity.this);
                } else if (entity.status == 1) {
                    ToastUtils.ToastShort(mContext, "修改密码失败");
                } else if (entity.status == 2) {
                    ToastUtils.ToastShort(mContext, "对不起,旧密码输入错误!");
                } else {
                    ToastUtils.ToastShort(mContext, "链接网络失败请稍后重试");
                }

            }

            @Override
            public void onFailed(int what, Exception e) {
                tvFinish.setEnabled(true);
                ToastUtils.ToastShort(mContext, "链接网络失败请稍后重试");
            }
        });
    }

    private void submitData(String pwd) {
        ArrayList<ForgetPwdEntity> params = new ArrayList<>();
        params.add(new ForgetPwdEntity(phone, pwd));

        // The reset request carries only the phone and the new password, with no user id, unlike
        // the change request in submit.
        HttpEntity entity = new HttpEntity("SmStudentMgr", "StudentChangePwd", params);
        // Unlike submit, this also shows the progress dialog, and both callbacks stop it before
        // turning the button back on.
        startMyDialog();
        tvFinish.setEnabled(false);
        requestVideo(2, entity, new RequestQueueWrapper.OnSimpleResponseListener() {
            @Override
            public void onSucceed(int what, String result) {
                stopMyDialog();
                tvFinish.setEnabled(true);
                OnlyMsgEntity entity = GsonWrapper.instanceOf().parseJson(result, OnlyMsgEntity.class);

                if (entity == null) {
                    ToastUtils.ToastShort(mContext, "修改失败");
                } else if (entity.status == 0) {
                    ToastUtils.ToastShort(mContext, "修改成功!");
                    KeyboardUtils.hideSoftInput(PWDActivity.this);
                    finish();
                } else if (entity.status == 1) {
                    ToastUtils.ToastShort(mContext, "修改失败!");
                } else if (entity.status == 2) {
                    // Status 2 is reported as the student record not being found.
                    ToastUtils.ToastShort(mContext, "对不起,学员信息不存在!");
                } else {
                    ToastUtils.ToastShort(mContext, "修改失败!");
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                stopMyDialog();
                tvFinish.setEnabled(true);
                ToastUtils.ToastShort(mContext, "修改失败!");
            }
        });
    }

    /**
     * Used for mode 0, where the phone is needed. The two-argument form sends no phone, so it
     * suits only mode 1.
     */
    public static void toThis(Context context, int fromWhere, String phone) {
        Intent intent = new Intent(context, PWDActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        intent.putExtra("INTENT_EXTRA_PHONE", phone);
        context.startActivity(intent);
    }

    public static void toThis(Context context, int fromWhere) {
        Intent intent = new Intent(context, PWDActivity.class);
        intent.putExtra("INTENT_EXTRA_FROMWHERE", fromWhere);
        context.startActivity(intent);
    }
}
