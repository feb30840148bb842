package zalnoza.com.note.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading colour mode. Listeners are told when the mode changes, and getCurrentThemeRes maps
 * a resource to its variant for the mode: name_night or name_eyeshield of the same type.
 */
public class ThemeManager {

    public enum ThemeMode {
        DAY, NIGHT, EYESHIELD
    }

    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    private static ThemeMode mThemeMode = ThemeMode.DAY;
    private static final List<OnThemeChangeListener> mListeners = new ArrayList<>();

    public static void registerThemeChangeListener(OnThemeChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public static void unregisterThemeChangeListener(OnThemeChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Sets the mode; the listeners are called only when it differs from the current one.
     */
    public static void setThemeMode(ThemeMode themeMode) {
        if (mThemeMode != themeMode) {
            mThemeMode = themeMode;
            for (OnThemeChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onThemeChanged();
            }
        }
    }

    public static ThemeMode getThemeMode() {
        return mThemeMode;
    }

    /**
     * res itself in DAY mode; otherwise the resource of the same type named after res with the
     * suffix _night or _eyeshield, or res when there is no such resource.
     */
    public static int getCurrentThemeRes(Context context, int res) {
        if (mThemeMode == ThemeMode.DAY) {
            return res;
        }
        String suffix = mThemeMode == ThemeMode.NIGHT ? "_night" : "_eyeshield";
        try {
            Resources resources = context.getResources();
            String name = resources.getResourceEntryName(res) + suffix;
            int id = resources.getIdentifier(name, resources.getResourceTypeName(res), context.getPackageName());
            return id != 0 ? id : res;
        } catch (Resources.NotFoundException e) {
            return res;
        }
    }
}
