/*
 * Checks the login screen: a password login that stores the user, the checks on empty or wrong
 * input, and the third-party login, whose account comes from system properties that the login path
 * reads. A bound account logs in and closes the screen, an unbound one opens the bind screen with
 * its id and name, and an unset account gives an error toast.
 */
package zalnoza.com.note.project.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zalnoza.com.note.R;
import zalnoza.com.note.project.entity.normal.ThridLoginBean;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.project.person.activity.ThirdLoginBindUserActivity;

public class LoginTest extends AccountTestBase {

    /**
     * Clears the account properties after each test, so a later test, such as the one that expects
     * no account, does not see them.
     */
    @After
    public void clearWeChatAccount() {
        System.clearProperty("umeng.WEIXIN.unionid");
        System.clearProperty("umeng.WEIXIN.screen_name");
    }

    @Test
    public void loginStoresUserAndCloses() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_userName, "zhangsan01");
        type(login, R.id.et_pwd, "abc123");
        click(login, R.id.tv_login);
        // Login answers asynchronously; the screen finishing marks the point at which the user has
        // been stored.
        waitUntil(login::isFinishing);

        SharedPreferences user = prefs("SP_USER");
        assertEquals(ZHANGSAN_ID, user.getString("SP_USERID", null));
        assertEquals("zhangsan01", user.getString("SP_USERNAME", null));
        assertEquals("13800138000", user.getString("SP_PHONE", null));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = start(LoginActivity.class);
        // The empty-field checks run before any request, so their toasts are there at once; the
        // wrong password needs a server reply, so that toast is waited for.
        click(login, R.id.tv_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_userName, "zhangsan01");
        click(login, R.id.tv_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_pwd, "abc124");
        click(login, R.id.tv_login);
        waitToast("登录失败,请检查用户名和密码");
        assertFalse(login.isFinishing());
        // After the failure the login button is enabled again and no user id has been stored.
        assertTrue(view(login, R.id.tv_login).isEnabled());
        assertFalse(prefs("SP_USER").contains("SP_USERID"));
    }

    @Test
    public void weChatBoundAccountLogsIn() {
        System.setProperty("umeng.WEIXIN.unionid", "oWX3f9a2c7e1b4d8e6wangwu");
        System.setProperty("umeng.WEIXIN.screen_name", "王五");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_weichat_login);
        waitUntil(login::isFinishing);
        assertEquals("wangwu_wx", prefs("SP_USER").getString("SP_USERNAME", null));
        assertEquals("C43AE8DD-FBA0-408F-BAAA-D0810748850F", prefs("SP_USER").getString("SP_USERID", null));
    }

    @Test
    public void weChatUnboundAccountOpensBindScreen() {
        System.setProperty("umeng.WEIXIN.unionid", "oWXunbound0001");
        System.setProperty("umeng.WEIXIN.screen_name", "微信新人");
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_weichat_login);
        waitStarted();

        ThirdLoginBindUserActivity bind = startNext(ThirdLoginBindUserActivity.class);
        // The bean passed in the intent carries the unbound account's id and name to the bind
        // screen, while the login screen stays open and nothing is stored.
        ThridLoginBean bean = (ThridLoginBean) bind.getIntent().getSerializableExtra("INTENT_EXTRA_ENTITY");
        assertEquals("oWXunbound0001", bean.openid);
        assertEquals("微信新人", bean.name);
        assertFalse(login.isFinishing());
        assertFalse(prefs("SP_USER").contains("SP_USERID"));
    }

    @Test
    public void weChatWithoutAccountShowsError() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_weichat_login);
        waitToast("未设置WEIXIN账号,请联系客服");
        assertFalse(login.isFinishing());
    }
}
