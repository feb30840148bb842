package zalnoza.com.note.project;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import zalnoza.com.note.MainActivity;
import zalnoza.com.note.NoteTestBase;
import zalnoza.com.note.R;

/**
 * Shared steps of the course and note tests: the stored course and taps on list rows. The screen is tall, so that every row of a page is laid out.
 */
@Config(qualifiers = "w360dp-h1280dp")
public abstract class ProjectTestBase extends NoteTestBase {

    static final String COURSE_ID = "79C8C292-6B94-45B5-B498-82321E35049E";
    static final String INTERNAL_TYPE_ID = "03AF95C2-BAEF-4F4F-9A6A-4FA651695E17";
    static final String FREE_NOTE = "EB7A7995-9588-432D-8242-AADBC8F429A4";
    static final String PAID_NOTE = "5B08ACC2-13A5-4F07-9A1B-195060C40EB7";
    static final String ZHANGSAN = "F12E9059-5EA3-4278-B8B6-A352E2FF5520";
    static final String LISI = "E676F5D2-52F0-47F6-A93A-FCB7751F5F5F";

    /** Stores 临床执业医师 as the chosen course, as the chooser does. */
    protected void storeCourse() {
        prefs("SP_APP").edit().putString("SP_COURSE_ID", COURSE_ID).putString("SP_COURSE_NAME", "临床执业医师").apply();
    }

    /**
     * Clicks the view or, for a text inside a list row, the nearest parent that takes clicks, then
     * runs what the click posted (ButterKnife takes no click until its re-enable post has run).
     */
    protected static void tap(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible text under root, failing when it is not there. */
    protected static void tap(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        tap(v);
    }

    protected static View noteTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("note").getView();
    }

    /** The list of the note tab's page for type (1 最新, 2 精品, 3 排行), its page selected first. */
    protected static RecyclerView list(MainActivity main, int type) {
        Fragment note = main.getSupportFragmentManager().findFragmentByTag("note");
        ((TabLayout) note.getView().findViewById(R.id.tablayout)).getTabAt(type - 1).select();
        shadowOf(main.getMainLooper()).idle();
        for (Fragment f : note.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("BUNDLE_EXTRA_TYPE") == type) {
                return f.getView().findViewById(R.id.swipe_target);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The visible texts of row i. */
    protected static List<String> row(RecyclerView list, int i) {
        return texts(list.getChildAt(i));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
