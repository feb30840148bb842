package zalnoza.com.note.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the app's cache folders: getCacheDir() and, when there is one,
 * getExternalCacheDir().
 */
public class AllCacheManager {

    private final Context context;

    private AllCacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AllCacheManager creatInstence(Context context) {
        return new AllCacheManager(context);
    }

    /**
     * Total size of both folders as text: "0KB" when empty, else bytes, KB, MB or GB with up to
     * two decimals, e.g. "512B", "12.5KB", "2.5MB".
     */
    public String getAllCacheSize() {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Deletes everything inside both folders; the folders themselves stay.
     */
    public void clearAppCache() {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    private static String formatSize(long size) {
        if (size <= 0) {
            return "0KB";
        }
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024d;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        BigDecimal decimal = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return decimal.toPlainString() + units[unit];
    }
}
