/*
 * Exercises the note tab on MainActivity's first page. On first load it chooses and stores a note
 * type, then fills its three pages, 最新, 精品 and 排行, each a list inside a SwipeToLoadLayout. The
 * tests check row contents per note type, the type picker, the login gate on the score icon,
 * paging with load-more and pull-to-refresh, the net-error view and its retry, opening a note's
 * preview, and the bought-notes screen. startMain stores a course and, if asked, INTERNAL_TYPE_ID
 * before starting MainActivity.
 */
package zalnoza.com.note.project;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.project.note.activity.NoteReadPreActivity;
import zalnoza.com.note.project.note.activity.OverBuyNoteActivity;
import zalnoza.com.note.project.note.activity.ScoreTaskActivity;
import zalnoza.com.note.project.person.activity.LoginActivity;

public class NoteTabTest extends ProjectTestBase {

    /**
     * The id of 外科学 in the type picker grid.
     */
    private static final String SURGERY_TYPE_ID = "764AE4D4-359E-4D02-9CB2-5C12903C3AD2";

    private MainActivity startMain(boolean withNoteType) {
        // Without withNoteType, SP_NOTETYPE_ID stays unset and the tab has to choose a type
        // itself.
        storeCourse();
        if (withNoteType) {
            prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", INTERNAL_TYPE_ID).apply();
        }
        return start(MainActivity.class);
    }

    /** A finger drag of dy pixels over view, as a person pulls the list. */
    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        // Down, move and up share the down time t and are 50 ms apart; the finger moves dy from
        // the centre, so dy 300 on an 800-pixel-high view goes from y 400 to 700.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void firstLoadStoresFirstNoteTypeAndShowsThreeTabs() {
        MainActivity main = startMain(false);
        // With no type stored, the tab stores the course's first type.
        waitUntil(() -> INTERNAL_TYPE_ID.equals(prefs("SP_APP").getString("SP_NOTETYPE_ID", "")));
        View tab = noteTab(main);
        assertEquals("临床执业医师", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = tab.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(asList("最新", "精品", "排行"), asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));

        RecyclerView newest = list(main, 1);
        waitUntil(() -> rows(newest) == 10);
        assertEquals(asList("急性肾小球肾炎的临床特点", "NEW", "477", "阅读"), row(newest, 0));
        assertEquals(asList("缺铁性贫血的实验室检查", "精品", "NEW", "407", "阅读"), row(newest, 1));
        assertEquals(asList("甲状腺功能亢进症的治疗", "NEW", "337", "阅读"), row(newest, 2));
        // A row shows the title, an optional 精品 badge, either NEW or a date, the read count and
        // 阅读; this fourth row shows a date instead of NEW.
        assertEquals(asList("2型糖尿病的口服降糖药选择", "精品", "2024-03-10", "267", "阅读"), row(newest, 3));

        RecyclerView best = list(main, 2);
        waitUntil(() -> rows(best) == 4);
        assertEquals(asList("缺铁性贫血的实验室检查", "精品", "2024-03-12", "407", "阅读"), row(best, 0));
        RecyclerView ranked = list(main, 3);
        waitUntil(() -> rows(ranked) == 10);
        assertEquals("支气管哮喘的长期控制方案", row(ranked, 0).get(0));
    }

    @Test
    public void pickingAnotherNoteTypeReloadsEveryList() {
        MainActivity main = startMain(true);
        RecyclerView newest = list(main, 1);
        RecyclerView best = list(main, 2);
        waitUntil(() -> rows(newest) == 10 && rows(best) == 4);

        tap(noteTab(main).findViewById(R.id.ll_select_type));
        // The 排行 page may still be loading, and its loading dialog may come after the picker.
        Dialog picker = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.rv_notetype_content) != null).findFirst().get();
        View grid = picker.findViewById(R.id.rv_notetype_content);
        waitUntil(() -> texts(grid).size() == 3);
        assertEquals(asList("内科学", "外科学", "妇产科学"), texts(grid));
        // Tapping the type already stored leaves the picker open.
        tap(grid, "内科学");
        assertTrue(picker.isShowing());

        tap(grid, "外科学");
        assertFalse(picker.isShowing());
        assertEquals(SURGERY_TYPE_ID, prefs("SP_APP").getString("SP_NOTETYPE_ID", null));
        // A different type closes the picker, stores its id and reloads every page: 外科学 has 3
        // newest notes and 1 best note.
        waitUntil(() -> rows(newest) == 3 && rows(best) == 1);
        assertEquals(asList("甲状腺手术的并发症", "NEW", "236", "阅读"), row(newest, 0));
        assertEquals(asList("急性阑尾炎的体征与手术指征", "精品", "NEW", "96", "阅读"), row(newest, 2));
        assertEquals("急性阑尾炎的体征与手术指征", row(best, 0).get(0));
    }

    @Test
    public void scoreTaskIconAsksForLoginFirst() {
        MainActivity main = startMain(true);
        tap(noteTab(main).findViewById(R.id.iv_right));
        assertEquals("您还未登陆请先登陆", toast());
        startNext(LoginActivity.class);

        loginAs(ZHANGSAN, "zhangsan01", "13800138000");
        tap(noteTab(main).findViewById(R.id.iv_right));
        // Once logged in, the same icon opens the score screen.
        startNext(ScoreTaskActivity.class);
    }

    @Test
    public void loadMoreGivesThePageBackOnFailureAndRefreshStartsOver() {
        MainActivity main = startMain(true);
        RecyclerView newest = list(main, 1);
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) newest.getParent();
        waitUntil(() -> rows(newest) == 10);

        networkDown();
        // Asking for page 2 with the network down fails, the loading state ends and the 10 rows
        // stay.
        swipe.setLoadingMore(true);
        waitUntil(() -> !swipe.isLoadingMore());
        assertEquals(10, rows(newest));
        networkUp();
        // Page 2 again, as the failed page was given back.
        swipe.setLoadingMore(true);
        // 13 rows means the 10 from page 1 plus 3 from page 2.
        waitUntil(() -> rows(newest) == 13);
        swipe.setLoadingMore(true);
        waitUntil(() -> !swipe.isLoadingMore());
        assertEquals(13, rows(newest));
        // A further load adds nothing, and with rows on screen the error view stays hidden.
        assertEquals(View.GONE, ((View) swipe.getParent()).findViewById(R.id.rl_net_error).getVisibility());

        // A 300-pixel pull refreshes from page 1, back to 10 rows, and the next load-more fetches
        // page 2 again.
        drag(swipe, 300);
        waitUntil(() -> rows(newest) == 10);
        swipe.setLoadingMore(true);
        waitUntil(() -> rows(newest) == 13);
    }

    @Test
    public void failedListsShowNetErrorAndRetryReloadsOrShowsEmpty() {
        storeCourse();
        // This is 妇产科学's type id, stored while the network is down so every page fails on start.
        prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", "67C8765C-5781-4CE8-98F0-1733D942B204").apply();
        networkDown();
        MainActivity main = start(MainActivity.class);
        RecyclerView newest = list(main, 1);
        View error = ((View) newest.getParent().getParent()).findViewById(R.id.rl_net_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The error view shows only the net_error text.
        assertEquals(asList(main.getString(R.string.net_error)), texts(error));

        networkUp();
        tap(error);
        // Tapping the error view retries, and 妇产科学 has 2 newest notes.
        waitUntil(() -> rows(newest) == 2);
        assertEquals(View.GONE, error.getVisibility());

        // 妇产科学 has no best notes.
        RecyclerView best = list(main, 2);
        View bestError = ((View) best.getParent().getParent()).findViewById(R.id.rl_net_error);
        tap(bestError);
        // The same view then shows 暂无数据 and the list stays empty.
        waitUntil(() -> texts(bestError).contains("暂无数据"));
        assertEquals(0, rows(best));
    }

    @Test
    public void tapOnANoteOpensItsPreview() {
        MainActivity main = startMain(true);
        RecyclerView newest = list(main, 1);
        waitUntil(() -> rows(newest) == 10);
        tap(newest, "缺铁性贫血的实验室检查");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteReadPreActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("428474C1-5E9E-4BA7-A6A8-6BD5A7550D23", preview.getStringExtra("INTENT_EXTRA_ID"));
        // The preview intent carries the note's id and INTENT_EXTRA_BOOLEAN false for a note not
        // yet bought.
        assertFalse(preview.getBooleanExtra("INTENT_EXTRA_BOOLEAN", true));
    }

    @Test
    public void boughtNotesListSaysWhenThereAreNone() {
        MainActivity main = startMain(true);
        loginAs(LISI, "lisi2024", "13900139000");
        tap(main.findViewById(R.id.tv_tab_mine));
        tap(main.findViewById(R.id.tv_overbuy_note));
        OverBuyNoteActivity bought = startNext(OverBuyNoteActivity.class);
        View screen = bought.getWindow().getDecorView();
        // LISI has no bought notes, so the screen shows its own empty message instead of 暂无数据.
        waitUntil(() -> findText(screen, "您还没有购买的笔记资料") != null);
        assertEquals("我的笔记", ((TextView) bought.findViewById(R.id.tv_title)).getText().toString());
        assertNull(findText(screen, "暂无数据"));

        // Recreated (as on rotation), the screen keeps its one list.
        OverBuyNoteActivity again = controller(bought).recreate().get();
        waitUntil(() -> findText(again.getWindow().getDecorView(), "您还没有购买的笔记资料") != null);
        // Only one fragment sits in fl_content, so recreation did not add a second list.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_content).count());
    }

    @Test
    public void homeClosedBeforeItIsShownClosesItsTabs() {
        storeCourse();
        // The activity is created and destroyed without ever being started or resumed; the test
        // passes when this throws nothing.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }
}
