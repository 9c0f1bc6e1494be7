/*
 * Reads and writes single String, int and long values in one private SharedPreferences file that
 * every caller shares. Writes use apply, which updates the in-memory values at once and saves them
 * to disk in the background.
 */
package com.ey.sdk.base.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK本地存储，所有值保存在同一个SharedPreferences中
 */
public class StoreUtils {
    public static final String STORE_NAME = "EasySDKStore";

    private static SharedPreferences getStore(Context mContext) {
        return mContext.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context mContext, String key, String val) {
        getStore(mContext).edit().putString(key, val).apply();
    }

    public static String getString(Context mContext, String key) {
        // A missing key returns an empty string, so a stored empty string and an absent key look
        // the same.
        return getStore(mContext).getString(key, "");
    }

    public static void putInt(Context mContext, String key, int val) {
        getStore(mContext).edit().putInt(key, val).apply();
    }

    public static int getInt(Context mContext, String key, int def) {
        return getStore(mContext).getInt(key, def);
    }

    public static void putlong(Context mContext, String key, long val) {
        getStore(mContext).edit().putLong(key, val).apply();
    }

    public static long getLong(Context mContext, String key, long def) {
        return getStore(mContext).getLong(key, def);
    }
}
