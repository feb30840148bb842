/*
 * Opens the course chooser and checks that its two lists show the course groups the server
 * returns.
 */
package zalnoza.com.note.project.common;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

import zalnoza.com.note.NoteTestBase;
import zalnoza.com.note.R;
import zalnoza.com.note.project.common.activity.ChooseCourseTypeActivity;

public class ServerCourseGroupsTest extends NoteTestBase {

    @Test
    public void chooserShowsTheServersCourseGroups() {
        ChooseCourseTypeActivity chooser = start(ChooseCourseTypeActivity.class);
        RecyclerView groups = chooser.findViewById(R.id.rv_parent_course);
        // The groups arrive from the server after the screen starts, so the test waits for a first
        // row before reading any text.
        waitUntil(() -> groups.getAdapter().getItemCount() > 0);

        // The first list puts an all-courses entry ahead of the four groups; the second lists each
        // group's name followed by its courses.
        assertEquals(Arrays.asList("全部分类", "医师资格", "卫生资格", "药师资格", "中医资格"), texts(groups));
        assertEquals(Arrays.asList("医师资格", "临床执业医师", "临床执业助理医师", "口腔执业医师", "公共卫生执业医师",
                "卫生资格", "护士执业资格", "主管护师", "药师资格", "执业药师（药学）", "执业药师（中药学）",
                "中医资格", "中医执业医师"), texts(chooser.findViewById(R.id.ll_content)));
    }
}
