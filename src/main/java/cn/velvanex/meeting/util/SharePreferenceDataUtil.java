/*
 * Stores and reads settings in one private shared-preferences file, through typed setters and
 * getters for strings, booleans, ints and longs. Each getter has a default that the caller can
 * pass or leave out.
 */
package cn.velvanex.meeting.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存，未保存时字符串返回""，布尔返回false，整数返回0
 */
public class SharePreferenceDataUtil {
    private static final String FILE_NAME = "n2m_config";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Every call looks up the same file
        // by name.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void setSharedStringData(Context context, String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background. A get
        // right after a set therefore sees the new value, but the write may not have reached the
        // file yet.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getSharedStringData(Context context, String key) {
        return getSharedStringData(context, key, "");
    }

    public static String getSharedStringData(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void setSharedBooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSharedBooleanData(Context context, String key) {
        return getSharedBooleanData(context, key, false);
    }

    public static boolean getSharedBooleanData(Context context, String key, boolean def) {
        // As with the other typed getters, a key stored under another type throws
        // ClassCastException rather than returning the default.
        return sp(context).getBoolean(key, def);
    }

    public static void setSharedIntData(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static int getSharedIntData(Context context, String key) {
        return getSharedIntData(context, key, 0);
    }

    public static int getSharedIntData(Context context, String key, int def) {
        return sp(context).getInt(key, def);
    }

    public static void setSharedlongData(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * Unlike the other types, longs have no overload without a default, so callers must pass one.
     */
    public static long getSharedlongData(Context context, String key, long def) {
        return sp(context).getLong(key, def);
    }
}
