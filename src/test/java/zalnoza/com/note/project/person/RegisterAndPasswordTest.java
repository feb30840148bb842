/*
 * Drives the account screens end to end under Robolectric: registering a new phone and user name,
 * the input checks on the verification-code and register screens, resetting a forgotten password,
 * and changing a password from the info screen. Each test starts activities and fills in and
 * clicks views by id using helpers from AccountTestBase. It then checks toast texts, button
 * states, whether activities finish, and the values saved in the SP_USER preferences. The tests
 * rely on existing accounts: phone 13800138000 and user zhangsan01 (password abc123) are taken,
 * 13600136000 is free, and 13900139000 belongs to lisi2024.
 */
package zalnoza.com.note.project.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import zalnoza.com.note.R;
import zalnoza.com.note.project.person.activity.GetVerficationCodeActivity;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.project.person.activity.MyInfoActivity;
import zalnoza.com.note.project.person.activity.PWDActivity;
import zalnoza.com.note.project.person.activity.RegisterActivity;

public class RegisterAndPasswordTest extends AccountTestBase {

    @Test
    public void registerThenLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        // Tapping register on the login screen opens the code screen in its register mode; the
        // forgot-password path opens the same activity under another title.
        GetVerficationCodeActivity code = startNext(GetVerficationCodeActivity.class);
        assertEquals("注册", view(code, R.id.tv_title).getText().toString());

        // requestCode gives back the code the screen expects, and that code is used when the test
        // submits it later.
        String sms = requestCode(code, R.id.et_phone, R.id.tv_get_verficationcode, "13600136000");
        TextView button = view(code, R.id.tv_get_verficationcode);
        assertFalse(button.isEnabled());
        assertEquals("重新获取60s", button.getText().toString());
        // Advancing the main looper's clock by one second moves the countdown from 60 to 59, so
        // the countdown runs on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取59s", button.getText().toString());
        // A correct code closes the code screen and leads straight to the register screen.
        submitCode(code, R.id.et_verficationcode, R.id.tv_login, sms);
        assertTrue(code.isFinishing());

        RegisterActivity register = startNext(RegisterActivity.class);
        type(register, R.id.et_userName, "zhaoliu01");
        type(register, R.id.et_pwd, "zl12345");
        type(register, R.id.et_pwd_again, "zl12345");
        click(register, R.id.tv_register);
        waitToast("注册成功");
        assertTrue(register.isFinishing());

        // The login screen is still open after the detour through registration, so the new account
        // can be tried on it directly.
        type(login, R.id.et_userName, "zhaoliu01");
        type(login, R.id.et_pwd, "zl12345");
        click(login, R.id.tv_login);
        waitUntil(login::isFinishing);
        // The phone number entered on the code screen is the one saved at login, so it has to
        // travel through the register screen to the new account.
        assertEquals("13600136000", prefs("SP_USER").getString("SP_PHONE", null));
    }

    @Test
    public void codeScreenRefusesBadPhonesAndCodes() {
        GetVerficationCodeActivity code = start(GetVerficationCodeActivity.class);
        click(code, R.id.tv_get_verficationcode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // This number has ten digits, one short of a mobile number, so it passes the empty check
        // and fails the format check.
        type(code, R.id.et_phone, "1380013800");
        click(code, R.id.tv_get_verficationcode);
        assertEquals("手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        type(code, R.id.et_phone, "13800138000");
        click(code, R.id.tv_get_verficationcode);
        // The duplicate-phone answer comes later than the local checks, so the test waits for the
        // toast. The button must be usable again afterwards so the user can try another number.
        waitToast("该手机号已经存在！");
        assertTrue(view(code, R.id.tv_get_verficationcode).isEnabled());

        String sms = requestCode(code, R.id.et_phone, R.id.tv_get_verficationcode, "13600136000");
        click(code, R.id.tv_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Whatever code was sent, this picks a different six digits so the entry is always wrong.
        type(code, R.id.et_verficationcode, sms.equals("123456") ? "654321" : "123456");
        click(code, R.id.tv_login);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isFinishing());
    }

    @Test
    public void registerChecksNameAndPasswords() {
        // Starts the register screen directly with the phone extra, standing in for the code
        // screen's hand-off.
        RegisterActivity register = start(new Intent(app(), RegisterActivity.class)
                .putExtra("INTENT_EXTRA_PHONE", "13600136000"), RegisterActivity.class);
        // Each row holds name, password, repeated password and the expected toast. Only the first
        // failing check is reported, so each row fixes the earlier field and breaks the next one.
        // "1zhaoliu" fails because it starts with a digit, and "zl-123" fails because of the
        // hyphen.
        String[][] cases = {
                {"", "", "", "请填写您的昵称"},
                {"1zhaoliu", "", "", "用户名仅支持字母、数字、下划线的6-16字符，并以字母为开头"},
                {"zhaoliu01", "", "", "请填写您的密码"},
                {"zhaoliu01", "zl-123", "", "密码格式有误，支持字母、数字、下划线的6-16字符"},
                {"zhaoliu01", "zl12345", "zl12346", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            type(register, R.id.et_userName, c[0]);
            type(register, R.id.et_pwd, c[1]);
            type(register, R.id.et_pwd_again, c[2]);
            click(register, R.id.tv_register);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        // The password field still holds zl12345 from the last row, so changing the repeat to
        // match makes every local check pass. The only remaining refusal is the name zhangsan01,
        // which is already taken.
        type(register, R.id.et_userName, "zhangsan01");
        type(register, R.id.et_pwd_again, "zl12345");
        click(register, R.id.tv_register);
        waitToast("该用户名已经存在！");
        assertTrue(view(register, R.id.tv_register).isEnabled());
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordSetsNewOne() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        GetVerficationCodeActivity code = startNext(GetVerficationCodeActivity.class);
        assertEquals("忘记密码", view(code, R.id.tv_title).getText().toString());
        type(code, R.id.et_phone, "13600136000");
        click(code, R.id.tv_get_verficationcode);
        waitToast("该手机号不存在！");
        assertTrue(view(code, R.id.tv_get_verficationcode).isEnabled());

        String sms = requestCode(code, R.id.et_phone, R.id.tv_get_verficationcode, "13900139000");
        submitCode(code, R.id.et_verficationcode, R.id.tv_login, sms);
        PWDActivity pwd = startNext(PWDActivity.class);
        assertEquals("忘记密码", view(pwd, R.id.tv_title).getText().toString());
        // In forgot-password mode the old-password row is hidden, so no old password is asked for.
        assertEquals(View.GONE, pwd.findViewById(R.id.ll_old_pwd).getVisibility());
        // Rows are new password, repeat and expected toast. "new" has three characters, below the
        // six-character minimum.
        String[][] cases = {
                {"", "", "密码不能为空"},
                {"new", "new", "密码格式有误，支持字母、数字、下划线的6-16字符"},
                {"newpass1", "newpass2", "第二次输入密码必须和第一次输入密码相同"},
        };
        for (String[] c : cases) {
            type(pwd, R.id.et_pwd, c[0]);
            type(pwd, R.id.et_pwd_again, c[1]);
            click(pwd, R.id.tv_finish);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        type(pwd, R.id.et_pwd, "newpass1");
        type(pwd, R.id.et_pwd_again, "newpass1");
        click(pwd, R.id.tv_finish);
        waitToast("修改成功!");
        assertTrue(pwd.isFinishing());

        // The original login screen is still open, and the reset phone's account, lisi2024, must
        // now accept the new password.
        assertLogsIn(login, "lisi2024", "newpass1");
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        // Opens a session as zhangsan01 without going through the login screen, so the info screen
        // can be reached directly.
        loginAs(ZHANGSAN_ID, "zhangsan01", "13800138000");
        MyInfoActivity info = start(MyInfoActivity.class);
        click(info, R.id.ll_modify_pwd);
        PWDActivity pwd = startNext(PWDActivity.class);
        assertEquals("修改密码", view(pwd, R.id.tv_title).getText().toString());
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.ll_old_pwd).getVisibility());

        // The new password is entered first with the old field empty, so the missing old password
        // is the first error reported.
        type(pwd, R.id.et_pwd, "abc456");
        type(pwd, R.id.et_pwd_again, "abc456");
        click(pwd, R.id.tv_finish);
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.et_old_pwd, "abc456");
        click(pwd, R.id.tv_finish);
        assertEquals("新旧密码不能相同", ShadowToast.getTextOfLatestToast());

        // abc124 passes the local checks but is not the stored password; the refusal comes later
        // and leaves the screen open with the button usable.
        type(pwd, R.id.et_old_pwd, "abc124");
        click(pwd, R.id.tv_finish);
        waitToast("对不起,旧密码输入错误!");
        assertFalse(pwd.isFinishing());
        assertTrue(view(pwd, R.id.tv_finish).isEnabled());

        type(pwd, R.id.et_old_pwd, "abc123");
        click(pwd, R.id.tv_finish);
        waitToast("修改密码成功");
        assertTrue(pwd.isFinishing());

        // A new login screen is started because this path never opened one.
        assertLogsIn(start(LoginActivity.class), "zhangsan01", "abc456");
    }

    /**
     * A login counts as successful when the screen finishes and the saved user name matches.
     */
    private void assertLogsIn(LoginActivity login, String name, String password) {
        type(login, R.id.et_userName, name);
        type(login, R.id.et_pwd, password);
        click(login, R.id.tv_login);
        waitUntil(login::isFinishing);
        assertEquals(name, prefs("SP_USER").getString("SP_USERNAME", null));
    }
}
