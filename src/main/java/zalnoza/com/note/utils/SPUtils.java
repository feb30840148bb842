package zalnoza.com.note.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import zalnoza.com.note.NoteApplication;

/**
 * One instance per preferences file name. Each call reads the file of that name from the running
 * NoteApplication, and every write is applied at once.
 */
public class SPUtils {

    private static final Map<String, SPUtils> instances = new HashMap<>();
    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static synchronized SPUtils getInstance(String name) {
        SPUtils spUtils = instances.get(name);
        if (spUtils == null) {
            spUtils = new SPUtils(name);
            instances.put(name, spUtils);
        }
        return spUtils;
    }

    private SharedPreferences sp() {
        return NoteApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when there is none.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void clear() {
        sp().edit().clear().apply();
    }
}
