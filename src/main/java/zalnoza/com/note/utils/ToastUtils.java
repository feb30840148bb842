package zalnoza.com.note.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows msg as a short toast.
     */
    public static void ToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
