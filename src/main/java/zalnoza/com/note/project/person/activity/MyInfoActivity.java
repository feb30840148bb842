/*
 * Shows the signed-in user's name and phone from the "SP_USER" preference store, and routes taps
 * to the password-change screen, the phone-change flow or a logout confirmation. The name is read
 * once when the view is set up, while the phone is read again on every resume. Confirming logout
 * calls UmengUtils.delAuthLogin, clears the whole "SP_USER" store and closes this screen.
 */
package zalnoza.com.note.project.person.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import zalnoza.com.note.R;
import zalnoza.com.note.base.BaseActivity;
import zalnoza.com.note.utils.SPUtils;
import zalnoza.com.note.utils.UmengUtils;

public class MyInfoActivity extends BaseActivity {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;

    @Override
    protected void initView() {
        tvTitle.setText("个人信息");

        // The name is read only here, so a name changed elsewhere shows up only when this activity
        // is created again.
        String name = SPUtils.getInstance("SP_USER").getString("SP_USERNAME");
        tvName.setText(name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone is read on each resume rather than in initView, so a number saved while
        // another screen was on top, such as the phone-change flow opened below, is shown on
        // return.
        String phone = SPUtils.getInstance("SP_USER").getString("SP_PHONE");
        tvPhone.setText(phone);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_myinfo;
    }

    public static void toThis(Context context) {
        Intent intent = new Intent(context, MyInfoActivity.class);
        context.startActivity(intent);
    }

    @OnClick({R.id.iv_left, R.id.ll_modify_pwd, R.id.ll_modify_phone, R.id.tv_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.ll_modify_pwd:
                // Mode 1 makes PWDActivity ask for the old password and send a change request
                // rather than a reset.
                PWDActivity.toThis(mContext, 1);
                break;
            case R.id.ll_modify_phone:
                GetVerficationCodeActivity.toThis(mContext, 2);
                break;
            case R.id.tv_exit:
                showExitLoginDialog();
                break;
        }
    }

    private void showExitLoginDialog() {
        new MaterialDialog.Builder(mContext)
                .title("退出登录")
                .content("您确定退出登录？")
                .positiveText("确定")
                .positiveColorRes(R.color.main_color)
                .negativeText("取消")
                .negativeColorRes(R.color.Three3)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Negative only dismisses the dialog, and any other action does nothing.
                        // Positive clears every "SP_USER" key, including the id, name and phone
                        // that this screen and PWDActivity read, then closes this screen.
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else if (which == DialogAction.POSITIVE) {
                            UmengUtils.delAuthLogin(MyInfoActivity.this);
                            SPUtils.getInstance("SP_USER").clear();
                            MyInfoActivity.this.finish();
                        }
                    }
                }).show();
    }
}
