/*
 * Covers the profile screen and the phone flows built on the SMS helpers of AccountTestBase:
 * logout, changing the phone, a code request that loses its network, and binding a third-party
 * login to a known or a new phone. requestCode reads codes from the server's outbox, and
 * submitCode enters them, retrying until the code is accepted. The bind tests reach the bind
 * screen through openBindScreen, which sets the account properties that the @After method clears.
 */
package zalnoza.com.note.project.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import zalnoza.com.note.R;
import zalnoza.com.note.project.person.activity.GetVerficationCodeActivity;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.project.person.activity.MyInfoActivity;
import zalnoza.com.note.project.person.activity.ThirdLoginBindUserActivity;

public class PhoneAndBindTest extends AccountTestBase {

    @After
    public void clearWeChatAccount() {
        System.clearProperty("umeng.WEIXIN.unionid");
        System.clearProperty("umeng.WEIXIN.screen_name");
    }

    @Test
    public void myInfoShowsUserAndLogoutClearsIt() {
        loginAs(ZHANGSAN_ID, "zhangsan01", "13800138000");
        MyInfoActivity info = start(MyInfoActivity.class);
        assertEquals("zhangsan01", view(info, R.id.tv_name).getText().toString());
        assertEquals("13800138000", view(info, R.id.tv_phone).getText().toString());

        // The logout dialog's negative button keeps the screen and the stored user; the positive
        // one finishes the screen and empties SP_USER.
        click(info, R.id.tv_exit);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(info.isFinishing());
        assertEquals("zhangsan01", prefs("SP_USER").getString("SP_USERNAME", null));

        click(info, R.id.tv_exit);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(info.isFinishing());
        assertTrue(prefs("SP_USER").getAll().isEmpty());
    }

    @Test
    public void changePhoneStoresAndShowsNewPhone() {
        loginAs(ZHANGSAN_ID, "zhangsan01", "13800138000");
        MyInfoActivity info = start(MyInfoActivity.class);
        click(info, R.id.ll_modify_phone);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The profile is paused by hand while the code screen is in front and resumed at the end,
        // so its phone line is checked as it reads once the profile is back in front.
        instrumentation.callActivityOnPause(info);
        GetVerficationCodeActivity code = startNext(GetVerficationCodeActivity.class);
        assertEquals("修改手机号", view(code, R.id.tv_title).getText().toString());
        assertEquals("完成", view(code, R.id.tv_login).getText().toString());

        String first = requestCode(code, R.id.et_phone, R.id.tv_get_verficationcode, "13600136000");
        // Moving the clock 60 seconds ahead lets any wait that the first request started on the
        // code button run out before the button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Another student's phone is refused, the button comes back, and the code sent before
        // counts no more.
        type(code, R.id.et_phone, "13900139000");
        click(code, R.id.tv_get_verficationcode);
        waitToast("该手机号已经存在！");
        assertTrue(view(code, R.id.tv_get_verficationcode).isEnabled());
        // The first code was sent for this same phone, yet after the refused request it is
        // rejected at once.
        type(code, R.id.et_verficationcode, first);
        click(code, R.id.tv_login);
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

        // A fresh request for the first phone gives the code that completes the change, stores the
        // new phone and closes the code screen.
        String sms = requestCode(code, R.id.et_phone, R.id.tv_get_verficationcode, "13600136000");
        submitCode(code, R.id.et_verficationcode, R.id.tv_login, sms);
        waitToast("修改成功");
        assertTrue(code.isFinishing());
        assertEquals("13600136000", prefs("SP_USER").getString("SP_PHONE", null));

        instrumentation.callActivityOnResume(info);
        assertEquals("13600136000", view(info, R.id.tv_phone).getText().toString());
    }

    @Test
    public void failedCodeRequestRestoresButtonForGood() {
        // The network drops after the phone check: the code request finds only a dead proxy.
        ProxySelector normal = ProxySelector.getDefault();
        // Counts proxy lookups, one for each connection: the first gets the normal route for the
        // phone check, and every later one gets a proxy that cannot be reached.
        AtomicInteger connections = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return connections.incrementAndGet() == 1 ? normal.select(uri)
                        : Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            GetVerficationCodeActivity code = start(GetVerficationCodeActivity.class);
            type(code, R.id.et_phone, "13600136000");
            click(code, R.id.tv_get_verficationcode);
            TextView button = view(code, R.id.tv_get_verficationcode);
            waitUntil(button::isEnabled);
            // Exactly two connections were made: the phone check that got through and the code
            // request that failed.
            assertEquals(2, connections.get());
            assertEquals("获取动态密码", button.getText().toString());

            // Two more seconds of clock leave the text unchanged, which shows the failed request
            // left no countdown running on the button.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("获取动态密码", button.getText().toString());
        } finally {
            // Restoring the default in finally keeps the unreachable proxy from reaching later
            // tests, even when an assertion fails.
            ProxySelector.setDefault(normal);
        }
    }

    @Test
    public void bindCodeButtonComesBackWhenThePhoneCheckFails() {
        ThirdLoginBindUserActivity bind = openBindScreen(start(LoginActivity.class));
        // The network goes down after the bind screen is open, so the phone check is the step that
        // fails.
        networkDown();
        type(bind, R.id.et_phone, "13600136000");
        click(bind, R.id.tv_getverficationcode);
        waitToast("网络错误，请稍后重试");
        assertTrue(view(bind, R.id.tv_getverficationcode).isEnabled());
    }

    @Test
    public void knownPhoneBindsAtOnce() {
        LoginActivity login = start(LoginActivity.class);
        ThirdLoginBindUserActivity bind = openBindScreen(login);
        String sms = requestCode(bind, R.id.et_phone, R.id.tv_getverficationcode, "13900139000");
        // A phone that already belongs to a student hides the province and city fields, so the
        // code alone binds it.
        assertEquals(View.GONE, bind.findViewById(R.id.ll_address_container).getVisibility());
        submitCode(bind, R.id.et_verficationcode, R.id.tv_bind, sms);
        waitUntil(bind::isFinishing);
        // Binding closes the bind screen and the login screen behind it, and stores the owner of
        // that phone.
        assertTrue(login.isFinishing());
        assertEquals("E676F5D2-52F0-47F6-A93A-FCB7751F5F5F", prefs("SP_USER").getString("SP_USERID", null));

        // The binding is kept: the next WeChat login goes straight in.
        prefs("SP_USER").edit().clear().apply();
        // The account properties set by openBindScreen are still in place, so the same account now
        // logs straight in as the phone's owner.
        LoginActivity again = start(LoginActivity.class);
        click(again, R.id.iv_weichat_login);
        waitUntil(again::isFinishing);
        assertEquals("lisi2024", prefs("SP_USER").getString("SP_USERNAME", null));
    }

    @Test
    public void newPhoneNeedsProvinceAndCity() {
        LoginActivity login = start(LoginActivity.class);
        ThirdLoginBindUserActivity bind = openBindScreen(login);
        // The phone checks run before any request: an empty field, and then a number starting with
        // 2, are refused with toasts at once.
        click(bind, R.id.tv_getverficationcode);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_phone, "23600136000");
        click(bind, R.id.tv_getverficationcode);
        assertEquals("手机号码格式不正确，请重新输入", ShadowToast.getTextOfLatestToast());

        String sms = requestCode(bind, R.id.et_phone, R.id.tv_getverficationcode, "13600136000");
        // A phone with no student behind it shows the address fields, so binding it also needs a
        // region.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.ll_address_container).getVisibility());
        click(bind, R.id.tv_bind);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        submitCode(bind, R.id.et_verficationcode, R.id.tv_bind, sms);
        assertEquals("请您先选择地区", ShadowToast.getTextOfLatestToast());

        click(bind, R.id.tv_chooseaddress);
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        List<NumberPicker> columns = new ArrayList<>();
        // The pickers are gathered in layout order, so index 0 is the province column and index 1
        // the city column; values 2 and 1 give 广东省 深圳市.
        collect(root, columns);
        columns.get(0).setValue(2);
        columns.get(1).setValue(1);
        findText(root, "确定").performClick();
        assertFalse(picker.isShowing());
        assertEquals("广东省 深圳市", view(bind, R.id.tv_chooseaddress).getText().toString());

        click(bind, R.id.tv_bind);
        waitUntil(bind::isFinishing);
        assertTrue(login.isFinishing());
        // The new account takes the third-party screen name as its user name, along with the phone
        // that was typed.
        assertEquals("微信张三", prefs("SP_USER").getString("SP_USERNAME", null));
        assertEquals("13600136000", prefs("SP_USER").getString("SP_PHONE", null));
    }

    /** The bind screen as an unbound WeChat login opens it. */
    private ThirdLoginBindUserActivity openBindScreen(LoginActivity login) {
        System.setProperty("umeng.WEIXIN.unionid", "oWXnewcomer0001");
        System.setProperty("umeng.WEIXIN.screen_name", "微信张三");
        click(login, R.id.iv_weichat_login);
        waitStarted();
        return startNext(ThirdLoginBindUserActivity.class);
    }

    /**
     * Walks the view tree depth first, adding pickers in child order and never looking inside a
     * picker.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
