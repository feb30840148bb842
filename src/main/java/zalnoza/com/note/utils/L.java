package zalnoza.com.note.utils;

import android.util.Log;

import zd.doc.baselib.Common;

/**
 * Debug logging; nothing is written unless Common.ISDEBUG is set.
 */
public class L {

    private static final String TAG = "note";

    public static void Li(String msg) {
        Li(TAG, msg);
    }

    public static void Li(String tag, String msg) {
        if (Common.ISDEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
