/*
 * Drives the points-task and about screens through Robolectric against the server that the base
 * classes run. Each points test logs a student in, waits for the server's score to show, taps
 * share buttons and then checks the chooser intent, the score, the disabled button and the dated
 * preference that each share leaves. The permission tests refuse the storage request through the
 * shadow activity's result and check which dialog follows and that nothing gets shared. The about
 * tests check the version line, the site link and a share panel that closes after each platform.
 */
package zalnoza.com.note.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import zalnoza.com.note.R;
import zalnoza.com.note.project.note.activity.ScoreTaskActivity;
import zalnoza.com.note.project.person.activity.AboutUsActivity;

/**
 * ScoreTaskActivity's points and daily shares against the server, and AboutUsActivity's version,
 * website and share panel.
 */
public class ScoreAndAboutTest extends ProjectTestBase {

    /**
     * Sharing needs this permission: the tests grant it on the application shadow before tapping,
     * or leave it out to reach the dialogs.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Kept index for index with SHARE_KEYS, so the button at i stores its share day under the key
     * at i.
     */
    private static final int[] SHARE_BUTTONS = {R.id.tv_share_qq, R.id.tv_share_qzone,
            R.id.tv_share_wechat, R.id.tv_share_wechat_circle};
    private static final String[] SHARE_KEYS = {"score_share_qq", "score_share_qzone",
            "score_share_wechat", "score_share_wechat_circle"};

    /**
     * Formats the current time shifted by offsetMillis in the yyyy-MM-dd form that the share keys
     * hold; day(-86400000L) gives yesterday, since one day is 86,400,000 ms.
     */
    private static String day(long offsetMillis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asserts that the app asked the system for READ, and refuses it with "don't ask again". */
    private void refuseForGood(Activity activity) {
        // The request code comes from askedForStorage, so the denial arrives as the answer to the
        // request the app made; the extras carry the permission and its denied state.
        shadowOf(activity).receiveResult(askedForStorage(activity), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
    }

    /** ScoreTaskActivity for zhangsan01 once the server's 100 points show. */
    private ScoreTaskActivity startScoreTask() {
        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        ScoreTaskActivity score = start(ScoreTaskActivity.class);
        // The score line is filled only after the server answers, so the test polls it rather than
        // reading it at once.
        waitUntil(() -> "我的积分：100".equals(text(score, R.id.tv_score)));
        return score;
    }

    /** The send intent inside the chooser the share stand-in started. */
    private Intent sharedPage() {
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; both actions are checked, so any
        // other kind of start fails here.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void eachShareAddsSixPointsOnServerAndStaysSharedForTheDay() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        ScoreTaskActivity score = startScoreTask();
        // Starting from 100, each share adds 6, so after share i the score is 106 + 6 * i: 106,
        // 112, 118, and then 124 after the fourth.
        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            int id = SHARE_BUTTONS[i];
            tap(score.findViewById(id));
            assertTrue(sharedPage().getStringExtra(Intent.EXTRA_TEXT).contains("/down/index.html"));
            // The button text changes only once the server has confirmed, so the score is read
            // after this wait.
            waitUntil(() -> "已分享".equals(text(score, id)));
            assertEquals("我的积分：" + (106 + 6 * i), text(score, R.id.tv_score));
            assertFalse(score.findViewById(id).isEnabled());
            assertEquals(day(0), prefs("SP_APP").getString(SHARE_KEYS[i], null));
        }

        // Reopened: the server has the points; today's shares stay done, yesterday's does not.
        prefs("SP_APP").edit().putString("score_share_wechat", day(-86400000L)).apply();
        // Yesterday's date was written over one key before reopening, so only that button offers
        // sharing again, while the three dated today stay disabled; the server still reports all
        // 24 added points.
        ScoreTaskActivity again = start(ScoreTaskActivity.class);
        waitUntil(() -> "我的积分：124".equals(text(again, R.id.tv_score)));
        assertEquals("去分享", text(again, R.id.tv_share_wechat));
        assertTrue(again.findViewById(R.id.tv_share_wechat).isEnabled());
        for (int id : new int[]{R.id.tv_share_qq, R.id.tv_share_qzone, R.id.tv_share_wechat_circle}) {
            assertEquals("已分享", text(again, id));
            assertFalse(again.findViewById(id).isEnabled());
        }
    }

    @Test
    public void shareWithoutStoragePermissionShowsDialogsAndStartsNoShare() {
        ScoreTaskActivity score = startScoreTask();
        // Never asked before, the system is asked; refused for good, the settings prompt shows.
        tap(score.findViewById(R.id.tv_share_qq));
        // The permission was never granted, so the tap ends in a system request; refusing it for
        // good leads to the settings dialog and not to a share.
        refuseForGood(score);
        MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享需您同意读取内存卡权限", settings.getContentView().getText().toString());
        assertNull(nextStarted());
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:zalnoza.com.note", intent.getDataString());

        // Once asked before, the reason shows and its OK asks for the permission.
        shadowOf(score.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // With the rationale flag on, the tap shows the reason dialog first instead of asking the
        // system directly.
        tap(score.findViewById(R.id.tv_share_wechat));
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("QQ分享需要得到您的内存卡存储权限", reason.getContentView().getText().toString());
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the reason only asks for the permission; while the request is unanswered, no
        // share starts and neither the button text nor the score changes.
        askedForStorage(score);
        assertNull(nextStarted());
        assertEquals("去分享", text(score, R.id.tv_share_wechat));
        assertEquals("我的积分：100", text(score, R.id.tv_score));
    }

    @Test
    public void unknownStudentGetsPointErrorAndShareAddsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // With a student id that the server does not know, fetching the score fails with a toast.
        loginAs("00000000-0000-0000-0000-000000000000", "nobody", "13600000000");
        ScoreTaskActivity score = start(ScoreTaskActivity.class);
        waitUntil(() -> "请求积分数据错误".equals(toast()));
        tap(score.findViewById(R.id.tv_share_qzone));
        // The share itself still starts; only the points call after it fails, so the button and
        // the stored day stay as they were.
        sharedPage();
        waitUntil(() -> "添加积分失败".equals(toast()));
        assertEquals("去分享", text(score, R.id.tv_share_qzone));
        assertNull(prefs("SP_APP").getString("score_share_qzone", null));
    }

    @Test
    public void networkFailureSaysSoAndShareAddsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        // The network is cut after login but before the screen opens, so both the score fetch and
        // the later add-points call take the network-error path and the score stays at 0.
        networkDown();
        ScoreTaskActivity score = start(ScoreTaskActivity.class);
        waitUntil(() -> "请求积分网络错误".equals(toast()));
        tap(score.findViewById(R.id.tv_share_wechat_circle));
        sharedPage();
        waitUntil(() -> "添加积分网络失败".equals(toast()));
        assertEquals("去分享", text(score, R.id.tv_share_wechat_circle));
        assertEquals("我的积分：0", text(score, R.id.tv_score));
    }

    @Test
    public void aboutShowsVersionAndOpensWebsite() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("版本号：2.0.0", text(about, R.id.tv_version));
        tap(about.findViewById(R.id.tv_net));
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.note-app.example", web.getDataString());
    }

    @Test
    public void aboutSharePanelSharesThroughEachPlatformAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        AboutUsActivity about = start(AboutUsActivity.class);
        for (int id : new int[]{R.id.iv_weichat, R.id.iv_weichat_circle, R.id.iv_qq, R.id.iv_sina}) {
            // Toasts are cleared on each round, so the success toast read below belongs to this
            // platform's share.
            ShadowToast.reset();
            tap(about.findViewById(R.id.rl_share));
            Dialog panel = ShadowDialog.getLatestDialog();
            assertTrue(panel.isShowing());
            // The panel's labels are read from the root of one of its icons, which covers the
            // whole panel content.
            View content = panel.findViewById(R.id.iv_qq).getRootView();
            assertTrue(texts(content).containsAll(Arrays.asList("微信", "朋友圈", "QQ", "微博")));
            tap(panel.findViewById(id));
            assertTrue(sharedPage().getStringExtra(Intent.EXTRA_TEXT).contains("https://download.example/app"));
            assertEquals("分享成功", toast());
            // Each share closes the panel, so on the next round the tap on the share row must open
            // a fresh one.
            assertFalse(panel.isShowing());
        }
    }

    @Test
    public void aboutShareWithoutPermissionAsksForItNotPanel() {
        AboutUsActivity about = start(AboutUsActivity.class);
        tap(about.findViewById(R.id.rl_share));
        // Without the permission the panel never opens; the system request comes first.
        assertNull(ShadowDialog.getLatestDialog());
        refuseForGood(about);
        MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("分享需您同意读取内存卡权限", settings.getContentView().getText().toString());
        settings.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(settings.isShowing());
        assertNull(nextStarted());
    }
}
