package zalnoza.com.note.utils;

import android.content.Context;

public class DimenUtils {

    /**
     * Converts px pixels to dp by the screen density.
     */
    public static float px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return px / density;
    }
}
