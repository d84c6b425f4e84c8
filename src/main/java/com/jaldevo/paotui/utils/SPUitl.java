/*
 * Lazy singleton over the preferences file named by SharedPreferencesUtils.FILE_NAME. init must
 * run first: it keeps the application context and drops any earlier instance. The next getInstance
 * then builds a fresh one from that context.
 */
package com.jaldevo.paotui.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的数据，与 SharedPreferencesUtils 用同一个文件
 */
public class SPUitl {

    private static SPUitl instance;
    private static Context mContext;
    private SharedPreferences sp;

    private SPUitl(Context context) {
        sp = context.getSharedPreferences(SharedPreferencesUtils.FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        instance = null;
    }

    public static synchronized SPUitl getInstance() {
        if (instance == null) {
            // Before init, mContext is null and the constructor's getSharedPreferences call throws
            // NullPointerException.
            instance = new SPUitl(mContext);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setParam(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background without
        // waiting.
        sp.edit().putString(key, value).apply();
    }
}
