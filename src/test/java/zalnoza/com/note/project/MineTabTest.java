/*
 * Drives the mine tab of MainActivity through Robolectric with native graphics, so drawn pixels
 * and saved pictures are real bitmaps. Login state comes from loginAs and from SP_USER values, and
 * the tab reads them again on each resume, which the tests trigger with pause and resume. Account
 * entries either toast and open LoginActivity or open their own screens, depending on login. Cache
 * clearing is checked against a file written into the cache dir, and the QR long press is checked
 * against storage state and the WRITE_EXTERNAL_STORAGE request and its answer.
 */
package zalnoza.com.note.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.project.note.activity.OverBuyNoteActivity;
import zalnoza.com.note.project.note.activity.ScoreTaskActivity;
import zalnoza.com.note.project.person.activity.AboutUsActivity;
import zalnoza.com.note.project.person.activity.LoginActivity;
import zalnoza.com.note.project.person.activity.MyInfoActivity;

/**
 * MineFragment as MainActivity's second tab: avatar and name, the login check, cache clearing,
 * the about page and saving the QR picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTabTest extends ProjectTestBase {

    /** MainActivity with a course stored, switched to the mine tab. */
    private MainActivity startMine() {
        storeCourse();
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.tv_tab_mine));
        return main;
    }

    /** The colour drawn at the middle of v. */
    private static int centerPixel(View v) {
        // The view must already be laid out, since Bitmap.createBitmap rejects a width or height
        // of zero; native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // On a 40 by 40 view this reads the pixel at (20, 20).
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static String name(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void showsNotLoggedInThenStoredNameAndAvatarOnReturn() throws IOException {
        storeCourse();
        // Built here instead of through start so the test holds the controller, can pause and
        // resume this instance, and destroys it itself in finally.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            tap(main.findViewById(R.id.tv_tab_mine));
            assertEquals("未登录", name(main));

            // A red picture as the stored avatar; the name and avatar are read again on resume.
            Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            // A 40 by 40 red PNG in the app's files dir; its path is stored below as SP_AVATOR.
            File avatar = new File(app().getFilesDir(), "head.png");
            try (FileOutputStream out = new FileOutputStream(avatar)) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            loginAs(ZHANGSAN, "zhangsan01", "13800138000");
            prefs("SP_USER").edit().putString("SP_AVATOR", avatar.getAbsolutePath()).apply();
            // Resume reads SP_USER again. The name is there at once, while the avatar's centre
            // pixel is polled, as the picture may appear later.
            controller.pause().resume();
            assertEquals("zhangsan01", name(main));
            View head = main.findViewById(R.id.iv_head);
            waitUntil(() -> centerPixel(head) == Color.RED);

            // An empty stored name counts as not logged in.
            prefs("SP_USER").edit().putString("SP_USERNAME", "").apply();
            controller.pause().resume();
            assertEquals("未登录", name(main));
        } finally {
            // Runs even after a failed assertion, so the activity is never left open.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void accountEntriesAskForLoginWhenLoggedOut() {
        MainActivity main = startMine();
        // Settings icon, info row, score task and bought notes; the toast is reset before each tap
        // so an earlier toast cannot satisfy the check.
        for (int id : new int[]{R.id.iv_setting, R.id.ll_info, R.id.tv_score_task, R.id.tv_overbuy_note}) {
            ShadowToast.reset();
            tap(main.findViewById(id));
            assertEquals("您还未登陆请先登陆", toast());
            // Each of these taps also starts LoginActivity.
            startNext(LoginActivity.class);
        }
    }

    @Test
    public void accountEntriesOpenTheirScreensWhenLoggedIn() {
        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        MainActivity main = startMine();
        tap(main.findViewById(R.id.ll_info));
        startNext(MyInfoActivity.class);
        tap(main.findViewById(R.id.iv_setting));
        // Logged in, the settings icon opens the same MyInfoActivity as the info row.
        startNext(MyInfoActivity.class);
        tap(main.findViewById(R.id.tv_overbuy_note));
        startNext(OverBuyNoteActivity.class);
        tap(main.findViewById(R.id.tv_score_task));
        ScoreTaskActivity score = startNext(ScoreTaskActivity.class);
        TextView points = score.findViewById(R.id.tv_score);
        // The score screen fetches the points, 100 for this user, and no toast is shown.
        waitUntil(() -> "我的积分：100".equals(points.getText().toString()));
        assertNull(toast());
    }

    @Test
    public void clearCacheReportsSizeClearedThenSaysAlreadyClean() throws IOException {
        MainActivity main = startMine();
        tap(main.findViewById(R.id.tv_clear_cache));
        // A fresh cache holds nothing, so only the already-clean toast appears.
        assertEquals("您的手机缓存很干净，请勿重复清理。", toast());

        File dir = new File(app().getCacheDir(), "pages");
        dir.mkdirs();
        File cached = new File(dir, "page.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2560 bytes is 2.5 KB at 1024 bytes per KB, the amount the dialog reports; the file
            // sits in a subfolder, so clearing reaches nested directories too.
            out.write(new byte[2560]);
        }
        ShadowToast.reset();
        tap(main.findViewById(R.id.tv_clear_cache));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("清除了2.5KB缓存", dialog.getContentView().getText().toString());
        assertFalse(cached.exists());
        // When something was cleared the result goes into a dialog instead of a toast.
        assertNull(toast());

        dialog.dismiss();
        tap(main.findViewById(R.id.tv_clear_cache));
        // The cache is empty again, so the already-clean toast returns.
        assertEquals("您的手机缓存很干净，请勿重复清理。", toast());
    }

    @Test
    public void aboutUsOpensAboutPage() {
        MainActivity main = startMine();
        tap(main.findViewById(R.id.tv_about_us));
        startNext(AboutUsActivity.class);
    }

    @Test
    public void longPressOnQrSaysStorageUnavailable() {
        MainActivity main = startMine();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // true means the long-press listener took the event; with storage unmounted it stops
        // before asking for any permission.
        assertTrue(main.findViewById(R.id.rl_qr).performLongClick());
        assertEquals("检测到您的存储卡不可用", toast());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void longPressOnQrAsksForPermissionThenSavesPicture() throws IOException {
        MainActivity main = startMine();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The QR picture is expected as note_qr.png in the public Pictures directory.
        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "note_qr.png");
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        main.findViewById(R.id.rl_qr).performLongClick();
        assertEquals(write[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The request code of the app's own permission request is reused below to answer it as the
        // system would.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您拒绝了存储权限，无法保存二维码", toast());
        // A denial writes no file.
        assertFalse(png.exists());

        // Granting the permission on the application as well means the later long press finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        main.onRequestPermissionsResult(code, write, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("二维码已保存到" + png.getAbsolutePath(), toast());
        byte[] bytes = Files.readAllBytes(png.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The saved picture is as wide as rl_qr, so that view is what gets drawn into the file.
        assertEquals(main.findViewById(R.id.rl_qr).getWidth(), saved.getWidth());

        // With the permission held, a long press saves straight away.
        png.delete();
        ShadowToast.reset();
        main.findViewById(R.id.rl_qr).performLongClick();
        assertTrue(png.exists());
        assertEquals("二维码已保存到" + png.getAbsolutePath(), toast());
    }
}
