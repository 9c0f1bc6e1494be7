/*
 * Sends debug, info and warning messages to Android's log, all under one tag, so the SDK's output
 * can be filtered as a whole.
 */
package com.ey.sdk.base.common.log;

/**
 * SDK日志，统一使用一个TAG输出
 */
public class Log {
    public static final String TAG = "EasySDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }
}
