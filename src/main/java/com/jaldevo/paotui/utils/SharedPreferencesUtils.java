/*
 * Reads and writes string values in the preferences file named by FILE_NAME; each call looks the
 * file up again from the given Context.
 */
package com.jaldevo.paotui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的数据，与 SPUitl 用同一个文件
 */
public class SharedPreferencesUtils {

    /**
     * SPUitl opens the same name, so values saved through either class are visible to the other.
     */
    public static final String FILE_NAME = "paotui";

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }
}
