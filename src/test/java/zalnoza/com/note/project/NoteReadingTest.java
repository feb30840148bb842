/*
 * Covers the note preview and the reader. The preview shows a note's intro and recommended notes,
 * and its read button either buys the note or goes on to the reader, depending on login, price and
 * the user's points. The reader counts reads, switches reading modes kept in SP_APP under
 * NOTE_MODEL, mails the note through a dialog and shares through a sheet. Mail sent during a run
 * is read back from NoteServer's outbox. Users come from loginAs with ZHANGSAN or LISI, and the
 * paid note succeeds only for ZHANGSAN.
 */
package zalnoza.com.note.project;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import notestub.NoteServer;
import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.project.note.activity.NoteReadActivity;
import zalnoza.com.note.project.note.activity.NoteReadPreActivity;
import zalnoza.com.note.project.note.activity.OverBuyNoteActivity;
import zalnoza.com.note.project.person.activity.LoginActivity;

public class NoteReadingTest extends ProjectTestBase {

    /**
     * The preview gets the note id and whether it is already bought as extras. It is ready once
     * the adapter holds 4 items and the purchase label that matches isBuy is on screen.
     */
    private NoteReadPreActivity preview(String noteId, boolean isBuy) {
        storeCourse();
        NoteReadPreActivity pre = start(new Intent(app(), NoteReadPreActivity.class)
                .putExtra("INTENT_EXTRA_ID", noteId).putExtra("INTENT_EXTRA_BOOLEAN", isBuy), NoteReadPreActivity.class);
        RecyclerView content = pre.findViewById(R.id.rv_content);
        waitUntil(() -> content.getAdapter().getItemCount() == 4
                && findText(content, isBuy ? "已购买" : "需花费积分阅读") != null);
        return pre;
    }

    private NoteReadActivity reader(String noteId) {
        NoteReadActivity read = start(new Intent(app(), NoteReadActivity.class).putExtra("INTENT_EXTRA_ID", noteId),
                NoteReadActivity.class);
        // tv_read_num stays empty until the note has loaded, so any text marks the fetch as done.
        waitUntil(() -> ((TextView) read.findViewById(R.id.tv_read_num)).getText().length() > 0);
        return read;
    }

    /**
     * Taps the positive or negative button of the latest MaterialDialog.
     */
    private static void confirm(boolean positive) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getActionButton(positive ? DialogAction.POSITIVE : DialogAction.NEGATIVE));
    }

    @Test
    public void previewShowsIntroAndRecommendedNotesAndReadNeedsLogin() {
        NoteReadPreActivity pre = preview(PAID_NOTE, false);
        assertEquals("临床执业医师笔记", ((TextView) pre.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView content = pre.findViewById(R.id.rv_content);
        // The first row is the intro card: title, the price of 20, its unit, the read count and
        // the unbought label; subList keeps the check to those five.
        assertEquals(asList("急性心肌梗死的心电图演变", "20", "积分", "749人阅读", "需花费积分阅读"),
                texts(content.getChildAt(0)).subList(0, 5));
        // The intro HTML reaches the WebView through loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) pre.findViewById(R.id.webView)).getLastLoadDataWithBaseURL()
                .data.contains("急性心肌梗死的心电图演变：本笔记"));

        tap(pre.findViewById(R.id.tv_read));
        assertEquals("您还未登陆请先登陆", toast());
        startNext(LoginActivity.class);

        // Rows after the intro card are recommended notes, and tapping one opens another preview.
        tap(content.getChildAt(1));
        assertEquals(NoteReadPreActivity.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeNoteIsBoughtAtOnceListsMarkItAndBoughtListOpensReader() {
        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        storeCourse();
        prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", INTERNAL_TYPE_ID).apply();
        MainActivity main = start(MainActivity.class);
        RecyclerView best = list(main, 2);
        waitUntil(() -> rows(best) == 4);
        // This best note shows a price of 0, so reading it buys it at once with no dialog.
        tap(best, "心力衰竭的分级与治疗要点");
        NoteReadPreActivity pre = startNext(NoteReadPreActivity.class);
        waitUntil(() -> findText(pre.findViewById(R.id.rv_content), "0") != null);

        tap(pre.findViewById(R.id.tv_read));
        waitUntil(() -> texts(best.getChildAt(3)).contains("已购买"));
        assertEquals(FREE_NOTE, startNext(NoteReadActivity.class).getIntent().getStringExtra("INTENT_EXTRA_ID"));
        // Only the bought note's row is marked; the first row stays unmarked.
        assertFalse(texts(best.getChildAt(0)).contains("已购买"));

        tap(main.findViewById(R.id.tv_tab_mine));
        tap(main.findViewById(R.id.tv_overbuy_note));
        OverBuyNoteActivity bought = startNext(OverBuyNoteActivity.class);
        View screen = bought.getWindow().getDecorView();
        waitUntil(() -> findText(screen, "心力衰竭的分级与治疗要点") != null);
        tap(screen, "心力衰竭的分级与治疗要点");
        // The bought list now holds the note, and tapping it goes straight to the reader.
        assertEquals(FREE_NOTE, startNext(NoteReadActivity.class).getIntent().getStringExtra("INTENT_EXTRA_ID"));
    }

    @Test
    public void paidNoteAsksForPointsAndFailsWithTooFew() {
        loginAs(LISI, "lisi2024", "13900139000");
        NoteReadPreActivity pre = preview(PAID_NOTE, false);
        tap(pre.findViewById(R.id.tv_read));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("兑换笔记", ask.getTitleView().getText().toString());
        assertEquals("您是否花费20积分进行兑换？", ask.getContentView().getText().toString());
        confirm(true);
        // LISI has too few points for the 20-point note, so confirming ends in 兑换失败 and no reader
        // opens.
        waitUntil(() -> "兑换失败".equals(toast()));
        assertNull(shadowOf(pre).getNextStartedActivity());

        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        tap(pre.findViewById(R.id.tv_read));
        confirm(false);
        // Same preview, now as ZHANGSAN: a negative answer starts nothing.
        assertNull(shadowOf(pre).getNextStartedActivity());
        tap(pre.findViewById(R.id.tv_read));
        confirm(true);
        // peek waits for the reader's intent without taking it, so startNext can still check it.
        waitUntil(() -> shadowOf(pre).peekNextStartedActivity() != null);
        startNext(NoteReadActivity.class);

        // Bought already: the preview says so and opens the reader without asking.
        NoteReadPreActivity again = preview(PAID_NOTE, true);
        assertTrue(texts(((RecyclerView) again.findViewById(R.id.rv_content)).getChildAt(0)).contains("已购买"));
        tap(again.findViewById(R.id.tv_read));
        startNext(NoteReadActivity.class);
    }

    @Test
    public void shareNeedsStorageAndASharedNoteIsUnlocked() {
        loginAs(LISI, "lisi2024", "13900139000");
        NoteReadPreActivity pre = preview(PAID_NOTE, false);
        tap(pre.findViewById(R.id.tv_right));
        // Without READ_EXTERNAL_STORAGE the share button only asks for it; once it is granted the
        // sheet opens.
        askedForStorage(pre);

        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(pre.findViewById(R.id.tv_right));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.tv_share_wechat));
        assertFalse(sheet.isShowing());
        // The share buys the note for 0 points, and the reader opens after the chooser.
        waitUntil(() -> shadowOf(pre).peekNextStartedActivity().getComponent() != null);
        startNext(NoteReadActivity.class);
        Intent chooser = shadowOf(pre).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share is wrapped in ACTION_CHOOSER, with the ACTION_SEND inside as EXTRA_INTENT and
        // a link in its text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://"));
    }

    @Test
    public void readerShowsTheNoteAndCountsReadsAndClosesOnAnUnknownNote() {
        NoteReadActivity read = reader(FREE_NOTE);
        // Each open counts a read: 91 here, then 92 for the second reader below.
        assertEquals("91人阅读", ((TextView) read.findViewById(R.id.tv_read_num)).getText().toString());
        String html = shadowOf((WebView) read.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The reader wraps the note in a full HTML document with the title as an h3 at the top of
        // the body.
        assertTrue(html.startsWith("<html>") && html.endsWith("</body></html>"));
        assertTrue(html.contains("<body><h3>心力衰竭的分级与治疗要点</h3>"));
        assertEquals("92人阅读", ((TextView) reader(FREE_NOTE).findViewById(R.id.tv_read_num)).getText().toString());

        // An id the server does not know makes the reader close itself.
        NoteReadActivity unknown = start(new Intent(app(), NoteReadActivity.class).putExtra("INTENT_EXTRA_ID", "NO-SUCH"),
                NoteReadActivity.class);
        waitUntil(unknown::isFinishing);
    }

    private static int background(NoteReadActivity read) {
        // The cast holds because each reading mode sets the root background to a plain colour.
        return ((ColorDrawable) read.findViewById(R.id.rootview).getBackground()).getColor();
    }

    private static void pickMode(NoteReadActivity read, int modeId) {
        // Opens the mode sheet, taps one mode and checks that the sheet has closed.
        tap(read.findViewById(R.id.iv_right));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(modeId));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void readingModesRecolourTheScreenAndAreKept() {
        NoteReadActivity read = reader(FREE_NOTE);
        int day = read.getResources().getColor(R.color.theme_bg);
        int night = read.getResources().getColor(R.color.theme_bg_night);
        assertEquals(day, background(read));
        pickMode(read, R.id.ll_night_model);
        assertEquals(night, background(read));
        pickMode(read, R.id.ll_night_model);
        // Picking the mode already in force only shows a toast.
        assertEquals("当前已是夜间模式，请勿重复切换", toast());

        NoteReadActivity next = reader(FREE_NOTE);
        // A new reader opens in night mode, so the mode is kept across screens; after going back
        // to day, NOTE_MODEL stores 0.
        assertEquals(night, background(next));
        pickMode(next, R.id.ll_eyeshield_model);
        assertEquals(read.getResources().getColor(R.color.theme_bg_eyeshield), background(next));
        pickMode(next, R.id.ll_day_model);
        assertEquals(day, background(next));
        assertEquals(0, prefs("SP_APP").getInt("NOTE_MODEL", -1));
    }

    @Test
    public void emailDialogRefusesEmptyAndBadAddressesAndSendsTheNote() throws IOException {
        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        NoteReadActivity read = reader(FREE_NOTE);
        tap(read.findViewById(R.id.tv_print));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.et_email);
        tap(dialog.findViewById(R.id.tv_submit));
        // An empty address is refused first, then one without an @.
        assertEquals("邮箱不能为空", toast());
        email.setText("zhangsan.example.com");
        tap(dialog.findViewById(R.id.tv_submit));
        assertEquals("邮箱格式不正确", toast());

        // nanoTime makes the address unique, so the outbox search finds this run's mail among
        // earlier ones.
        String address = "zhangsan" + System.nanoTime() + "@example.com";
        email.setText(address);
        tap(dialog.findViewById(R.id.tv_submit));
        assertFalse(dialog.isShowing());
        waitUntil(() -> "发送成功".equals(toast()));
        String mail = null;
        // Each mail is a mail- file whose first line names the recipient; the loop keeps the one
        // addressed to this run's address.
        for (File f : NoteServer.outbox().listFiles((dir, name) -> name.startsWith("mail-"))) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (text.startsWith("To: " + address + "\n")) {
                mail = text;
            }
        }
        // Both the subject and the HTML body carry the note's title; the mail text is the failure
        // message.
        assertTrue(mail, mail.contains("Subject: 心力衰竭的分级与治疗要点\n") && mail.contains("<h3>心力衰竭的分级与治疗要点</h3>"));
    }

    @Test
    public void readerShareSheetSharesThePage() {
        NoteReadActivity read = reader(FREE_NOTE);
        tap(read.findViewById(R.id.tv_share));
        // As with the preview, the first tap only asks for storage permission.
        askedForStorage(read);

        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(read.findViewById(R.id.tv_share));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.tv_share_qq));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(read).getNextStartedActivity().getAction());
        // Sharing to QQ starts a chooser, toasts success and closes the sheet.
        assertEquals("分享成功", toast());
        assertFalse(sheet.isShowing());
    }
}
