/*
 * Covers the two course screens: the chooser, reached from the splash or from the note tab's left
 * icon, and the select screen, opened with an INTENT_EXTRA_FROMWHERE extra. The tests check the
 * groups and courses each screen lists, what a pick writes to SP_APP and where it leads next. A
 * pick from the splash, or from select with 0, goes on to MainActivity. A pick from the note tab,
 * or from select with 1, only finishes the screen, and the note tab then reloads for the new
 * course. Stored course values, note type ids and network state come from ProjectTestBase helpers.
 */
package zalnoza.com.note.project;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.R;
import zalnoza.com.note.SplashActivity;
import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;
import zalnoza.com.note.project.common.activity.SelectCourseTypeActivity;

public class CourseChoiceTest extends ProjectTestBase {

    /**
     * The note type id the note tab is expected to store by itself after a switch to 临床执业助理医师;
     * that course's type grid lists 基础医学 first and highlights it.
     */
    private static final String ASSISTANT_BASIC_ID = "1098D6A9-0494-4815-8587-18296E887807";
    /**
     * The course id a pick of 护士执业资格 must store.
     */
    private static final String NURSE_ID = "670C22F0-5C9C-40AD-968A-FE5E7D671459";

    /** The chooser as the splash opens it when no course is stored. */
    private ChooseCourseTypeActivity chooserFromSplash() {
        start(SplashActivity.class);
        // Three seconds lets the splash delay expire; with no SP_COURSE_ID stored, the splash
        // opens the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return startNext(ChooseCourseTypeActivity.class);
    }

    /** The chooser as the note tab's left icon opens it, once its groups are shown. */
    private ChooseCourseTypeActivity chooserFromNoteTab(MainActivity main) {
        tap(main.findViewById(R.id.iv_left));
        ChooseCourseTypeActivity chooser = startNext(ChooseCourseTypeActivity.class);
        // Five parent entries means 全部分类 plus the four groups, so the group list has loaded.
        waitUntil(() -> texts(chooser.findViewById(R.id.rv_parent_course)).size() == 5);
        return chooser;
    }

    @Test
    public void chooserGroupsByParentAndPickFromSplashStoresCourseAndOpensMain() {
        // A note type is stored up front so the test can see the pick clear it.
        prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", INTERNAL_TYPE_ID).apply();
        ChooseCourseTypeActivity chooser = chooserFromSplash();
        View parents = chooser.findViewById(R.id.rv_parent_course);
        View content = chooser.findViewById(R.id.fl_content);
        waitUntil(() -> texts(parents).size() == 5);
        // The parent list starts with 全部分类, which shows every group. The content list gives each
        // group's name followed by its courses: 4 headers plus 4 + 2 + 2 + 1 courses makes 13
        // lines.
        assertEquals(asList("全部分类", "医师资格", "卫生资格", "药师资格", "中医资格"), texts(parents));
        assertEquals(asList("医师资格", "临床执业医师", "临床执业助理医师", "口腔执业医师", "公共卫生执业医师",
                "卫生资格", "护士执业资格", "主管护师", "药师资格", "执业药师（药学）", "执业药师（中药学）",
                "中医资格", "中医执业医师"), texts(content));

        // Tapping a group narrows the content to that group's header and courses.
        tap(parents, "卫生资格");
        assertEquals(asList("卫生资格", "护士执业资格", "主管护师"), texts(content));

        // Back on the screen, the list is fetched again and shows every group; a group still opens.
        controller(chooser).pause().resume();
        // 13 is the full list's length, so reaching it shows the reload on resume put the filter
        // back to all groups.
        waitUntil(() -> texts(content).size() == 13);
        tap(parents, "卫生资格");
        assertEquals(asList("卫生资格", "护士执业资格", "主管护师"), texts(content));

        tap(content, "护士执业资格");
        // A pick stores the course id and name, its parent's name and id, and sets SP_NOTETYPE_ID
        // to an empty string so the next screen must choose a note type again.
        assertEquals(NURSE_ID, prefs("SP_APP").getString("SP_COURSE_ID", null));
        assertEquals("护士执业资格", prefs("SP_APP").getString("SP_COURSE_NAME", null));
        assertEquals("卫生资格", prefs("SP_APP").getString("SP_COURSE_PARENT_NAME", null));
        assertEquals("5B99E561-FB16-48E2-B2BC-8FA8DE9E28A1", prefs("SP_APP").getString("SP_COURSE_PARENT_ID", null));
        assertEquals("", prefs("SP_APP").getString("SP_NOTETYPE_ID", null));
        assertTrue(chooser.isFinishing());
        startNext(MainActivity.class);
    }

    @Test
    public void pickFromNoteTabPostsChangeSoListsReloadAndCloses() {
        // The stored course is 主管护师 with one of its note types, and the wait below sees a note of
        // that type on screen.
        prefs("SP_APP").edit().putString("SP_COURSE_ID", "FAC19BD7-8163-4187-95CE-2FD817781AC9")
                .putString("SP_COURSE_NAME", "主管护师")
                .putString("SP_NOTETYPE_ID", "FE5DD6F6-5D04-4969-B606-7AE6AC125000").apply();
        MainActivity main = start(MainActivity.class);
        View screen = main.getWindow().getDecorView();
        waitUntil(() -> findText(screen, "烧伤面积的估算") != null);

        // The stored course again: nothing changes and nothing is posted.
        ChooseCourseTypeActivity chooser = chooserFromNoteTab(main);
        tap(chooser.findViewById(R.id.fl_content), "主管护师");
        assertTrue(chooser.isFinishing());
        // Picking the course that is already stored leaves the stored note type untouched.
        assertEquals("FE5DD6F6-5D04-4969-B606-7AE6AC125000", prefs("SP_APP").getString("SP_NOTETYPE_ID", null));

        chooser = chooserFromNoteTab(main);
        tap(chooser.findViewById(R.id.fl_content), "临床执业医师");
        assertTrue(chooser.isFinishing());
        // From the note tab, a new pick only finishes the chooser: no second MainActivity is
        // started, and the one already open reloads.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
        assertEquals(COURSE_ID, prefs("SP_APP").getString("SP_COURSE_ID", null));
        // The note tab refills SP_NOTETYPE_ID with the new course's first type by itself, then its
        // lists show that type's notes instead of the old course's.
        waitUntil(() -> INTERNAL_TYPE_ID.equals(prefs("SP_APP").getString("SP_NOTETYPE_ID", "")));
        waitUntil(() -> findText(screen, "急性肾小球肾炎的临床特点") != null);
        assertNull(findText(screen, "烧伤面积的估算"));
    }

    @Test
    public void courseChangeFromNoteTabChoosesTheNewCoursesFirstNoteType() {
        storeCourse();
        prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", INTERNAL_TYPE_ID).apply();
        MainActivity main = start(MainActivity.class);
        RecyclerView newest = list(main, 1);
        RecyclerView best = list(main, 2);
        // Before the switch, the stored course and type fill the 最新 page with 10 rows and the 精品
        // page with 4.
        waitUntil(() -> rows(newest) == 10 && rows(best) == 4);

        tap(chooserFromNoteTab(main).findViewById(R.id.fl_content), "临床执业助理医师");
        waitUntil(() -> ASSISTANT_BASIC_ID.equals(prefs("SP_APP").getString("SP_NOTETYPE_ID", "")));
        // The assistant course's first type has two newest notes and no best ones.
        waitUntil(() -> rows(newest) == 2 && rows(best) == 0);
        assertNotNull(findText(newest, "生理学：心肌细胞的电生理特性"));
        assertNotNull(findText(newest, "生物化学：糖酵解的关键酶"));
        // Two levels up from the best list is the page view that also holds its empty placeholder.
        assertNotNull(findText((View) best.getParent().getParent(), "暂无数据"));
        RecyclerView ranked = list(main, 3);
        // The 排行 page is read only after the switch and holds 2 rows for the new type.
        waitUntil(() -> rows(ranked) == 2);

        tap(noteTab(main).findViewById(R.id.ll_select_type));
        View grid = ShadowDialog.getLatestDialog().findViewById(R.id.rv_notetype_content);
        waitUntil(() -> texts(grid).size() == 2);
        assertEquals(asList("基础医学", "临床医学"), texts(grid));
        // The type picker now lists the new course's two types, with the stored one drawn in
        // main_color.
        assertEquals(main.getResources().getColor(R.color.main_color), findText(grid, "基础医学").getCurrentTextColor());
    }

    @Test
    public void chooserShowsNetErrorWhenTheRequestFails() {
        // With the network down the chooser's fetch fails: it shows the net_error toast and leaves
        // the group list empty.
        networkDown();
        ChooseCourseTypeActivity chooser = chooserFromSplash();
        String netError = chooser.getString(R.string.net_error);
        waitUntil(() -> netError.equals(toast()));
        assertEquals(0, texts(chooser.findViewById(R.id.rv_parent_course)).size());
    }

    private SelectCourseTypeActivity openSelect(int fromWhere) {
        // The tests pass 1 for a select screen opened from the note tab, where a pick only closes
        // it, and 0 for one where a pick opens MainActivity.
        return start(new Intent(app(), SelectCourseTypeActivity.class).putExtra("INTENT_EXTRA_FROMWHERE", fromWhere),
                SelectCourseTypeActivity.class);
    }

    @Test
    public void selectFromNoteTabShowsHeaderAndCachedListAndPickCloses() {
        storeCourse();
        // SP_ALLTYPE holds a cached server reply for the course list, here a single course OLD-1
        // under the 卫生资格 parent id; with the network down the select screen falls back to it.
        prefs("SP_APP").edit().putString("SP_NOTETYPE_ID", INTERNAL_TYPE_ID).putString("SP_ALLTYPE",
                "{\"status\":0,\"payload\":[{\"type\":\"卫生资格\",\"id\":\"OLD-1\",\"name\":\"旧专业\","
                        + "\"parent\":\"5B99E561-FB16-48E2-B2BC-8FA8DE9E28A1\"}]}").apply();
        networkDown();
        SelectCourseTypeActivity select = openSelect(1);
        String netError = select.getString(R.string.net_error);
        waitUntil(() -> netError.equals(toast()));
        View list = select.findViewById(R.id.rv_content);
        // The list shows a header label and the current course name, then the cached group and its
        // one course.
        assertEquals(asList("当前专业：", "临床执业医师", "卫生资格", "旧专业"), texts(list));

        tap(list, "旧专业");
        assertEquals("OLD-1", prefs("SP_APP").getString("SP_COURSE_ID", null));
        assertEquals("旧专业", prefs("SP_APP").getString("SP_COURSE_NAME", null));
        // As on the chooser, the pick clears the stored note type; with fromWhere 1 nothing new is
        // started.
        assertEquals("", prefs("SP_APP").getString("SP_NOTETYPE_ID", null));
        assertTrue(select.isFinishing());
        assertNull(shadowOf(select.getApplication()).getNextStartedActivity());
    }

    @Test
    public void selectReplacesCacheWithServersListInCardsAndGridsAndPickOpensMain() {
        // The cache starts with an empty payload; once the server's list arrives it is written
        // back, which the check for 中医执业医师 shows.
        prefs("SP_APP").edit().putString("SP_ALLTYPE", "{\"status\":0,\"payload\":[]}").apply();
        SelectCourseTypeActivity select = openSelect(0);
        RecyclerView list = select.findViewById(R.id.rv_content);
        waitUntil(() -> findText(list, "临床执业医师") != null);
        assertTrue(prefs("SP_APP").getString("SP_ALLTYPE", "").contains("中医执业医师"));
        assertEquals(3, list.getChildCount());
        // 4 doctors' courses make a grid, 2 nurses' courses one card; the rest go under 药师资格.
        assertEquals(asList("医师资格", "临床执业医师", "临床执业助理医师", "口腔执业医师", "公共卫生执业医师"),
                texts(list.getChildAt(0)));
        assertNotNull(list.getChildAt(0).findViewById(R.id.rv_group));
        assertEquals(asList("卫生资格", "护士执业资格", "主管护师"), texts(list.getChildAt(1)));
        assertNull(list.getChildAt(1).findViewById(R.id.rv_group));
        assertEquals(asList("药师资格", "执业药师（药学）", "执业药师（中药学）", "中医执业医师"), texts(list.getChildAt(2)));

        tap(list, "口腔执业医师");
        // A course picked inside a group's grid stores its id and parent name like any other pick,
        // and fromWhere 0 then opens MainActivity.
        assertEquals("C10C2788-A8E1-4980-86F6-D2E1C91D6DA3", prefs("SP_APP").getString("SP_COURSE_ID", null));
        assertEquals("医师资格", prefs("SP_APP").getString("SP_COURSE_PARENT_NAME", null));
        assertTrue(select.isFinishing());
        startNext(MainActivity.class);
    }
}
