package zalnoza.com.note.project.person;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import notestub.NoteServer;
import zalnoza.com.note.NoteTestBase;

/**
 * Typing, clicking, toasts and the SMS codes that the account screens share.
 */
abstract class AccountTestBase extends NoteTestBase {

    static final String ZHANGSAN_ID = "F12E9059-5EA3-4278-B8B6-A352E2FF5520";

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * Clicks the view, then runs the main looper: ButterKnife takes no click until a posted
     * runnable has run, and one left queued at a test's end would block every later click.
     */
    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest toast reads text. */
    void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app asks to start an activity (startNext then takes it). */
    void waitStarted() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    /** Types phone, clicks the code button and returns the code of the SMS that then reaches the outbox. */
    String requestCode(Activity activity, int phoneId, int buttonId, String phone) {
        type(activity, phoneId, phone);
        Set<String> before = new HashSet<>(Arrays.asList(outboxNames()));
        click(activity, buttonId);
        AtomicReference<String> code = new AtomicReference<>();
        Pattern pattern = Pattern.compile("To: " + phone + "\\n.*验证码是(\\d{6})");
        waitUntil(() -> {
            for (String name : outboxNames()) {
                if (name.startsWith("sms-") && !before.contains(name)) {
                    Matcher m = pattern.matcher(read(new File(NoteServer.outbox(), name)));
                    if (m.find()) {
                        code.set(m.group(1));
                    }
                }
            }
            return code.get() != null;
        });
        return code.get();
    }

    /**
     * Types code and clicks submit until the screen stops saying the code is wrong (the code's
     * answer may reach the screen a little after the SMS reaches the outbox).
     */
    void submitCode(Activity activity, int codeId, int submitId, String code) {
        type(activity, codeId, code);
        waitUntil(() -> {
            ShadowToast.reset();
            click(activity, submitId);
            return !"验证码输入错误".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    private static String[] outboxNames() {
        String[] names = NoteServer.outbox().list();
        return names == null ? new String[0] : names;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
