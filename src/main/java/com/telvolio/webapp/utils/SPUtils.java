/*
 * Writes and reads values in one private SharedPreferences file. The type of the value being
 * written, or of the default being read, decides which method is used.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具，所有数据保存在同一个文件中
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型选择对应的写法
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including null, is stored as its String.valueOf text. For example, a
            // Double 1.5 becomes "1.5" and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }

    /**
     * 读取数据，返回值的类型与默认值的类型相同
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // The default's type picks the getter, so a key stored with a different type throws
        // ClassCastException. For example, a Double saved through put is a String and must be read
        // with a String default.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null or unsupported default returns null without reading anything.
        return null;
    }

    /**
     * 移除某个key值对应的数据
     */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
