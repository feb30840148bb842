/*
 * Checks the splash screen's timed hand-off by starting SplashActivity, moving the main looper's
 * clock forward and checking whether the splash is finishing and which screen opens next. Without
 * a stored course the next screen is the course chooser; with one, it is MainActivity.
 */
package zalnoza.com.note;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;

public class SplashActivityTest extends NoteTestBase {

    @Test
    public void withoutCourseOpensChooserAfterThreeSecondsAndBackDoesNotClose() {
        SplashActivity splash = start(SplashActivity.class);
        // Back is pressed before the delay ends; the splash is still open at 2900 ms and finishes
        // on time, so back neither closes it early nor cancels the hand-off.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 2900 ms is just under the three-second delay, and the 200 ms below brings the clock to
        // 3100 ms, just past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        startNext(ChooseCourseTypeActivity.class);
    }

    @Test
    public void recreatedSplashOpensTheNextScreenOnce() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Recreating one second in, then idling three more seconds, covers the delay of both the
        // old and the new instance; the null check shows only one screen was started.
        controller(splash).recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        startNext(ChooseCourseTypeActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withStoredCourseOpensMain() {
        // With a course id and name stored in SP_APP, the splash goes to MainActivity instead of
        // the chooser.
        prefs("SP_APP").edit().putString("SP_COURSE_ID", "79C8C292-6B94-45B5-B498-82321E35049E")
                .putString("SP_COURSE_NAME", "临床执业医师").apply();
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        startNext(MainActivity.class);
    }
}
