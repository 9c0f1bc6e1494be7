/*
 * Reads device, app and network facts from a Context: memory from ActivityManager and the Java
 * runtime, versions from PackageManager, connectivity from ConnectivityManager, and orientation
 * and density from Resources. Every method is static and keeps no state, so each call queries the
 * system again.
 */
package com.ey.sdk.base.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 设备、应用和网络信息工具
 */
public class BaseUtils {
    /**
     * Bytes in a megabyte; the GB methods multiply it by 1024 to get bytes in a gigabyte.
     */
    private static final long MB = 1024L * 1024L;

    private static ActivityManager.MemoryInfo getMemoryInfo(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place rather than returning a new one.
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * The memory this app's runtime can still take, in MB.
     */
    public static long getAvailRuntimeMemory(Context mContext) {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory minus freeMemory is the heap in use, so this is maxMemory minus the used
        // heap. For example, max 256 MB, total 100 MB and free 20 MB give 256 - 80 = 176 MB, and
        // integer division drops any fraction.
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / MB;
    }

    /**
     * The memory still free on the device, in GB.
     */
    public static double getAvailableMemory(Context mContext) {
        // Dividing as a double keeps the fraction: 3221225472 bytes gives 3.0 GB and 1610612736
        // gives 1.5.
        return getMemoryInfo(mContext).availMem / (double) (MB * 1024L);
    }

    /**
     * The device's whole memory in GB.
     */
    public static double getTotalRuntimeMemory(Context mContext) {
        return getMemoryInfo(mContext).totalMem / (double) (MB * 1024L);
    }

    public static String getAppVersionName(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getAppVersionCode(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup returns 0 rather than throwing.
            return 0;
        }
    }

    private static NetworkInfo getActiveNetwork(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager yields null here, which the callers below treat as no
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * "WIFI", "MOBILE" and so on, or "NONE" with no connected network.
     */
    public static String getNetWorkTypeName(Context mContext) {
        NetworkInfo info = getActiveNetwork(mContext);
        // A network that exists but is not connected, for example one still connecting, also
        // reports NONE.
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    public static boolean getIsNetworkAvailable(Context mContext) {
        NetworkInfo info = getActiveNetwork(mContext);
        return info != null && info.isConnected();
    }

    /**
     * Wi-Fi, or a 4G/5G mobile network, counts as strong.
     */
    public static boolean isNetworkStrong(Context mContext) {
        NetworkInfo info = getActiveNetwork(mContext);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Only the LTE and NR subtypes pass, so a connected 3G network returns false, as does any
        // other non-Wi-Fi type whose subtype is neither of these.
        return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE || info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR;
    }

    public static boolean isLandscape(Context mContext) {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dp2px(Context mContext, float dpValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest int: 65 dp at
        // density 2.75 is 178.75, plus 0.5 gives 179 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context mContext, float pxValue) {
        float scale = mContext.getResources().getDisplayMetrics().density;
        // The reverse of dp2px with the same rounding: 179 px at density 2.75 is about 65.09,
        // which gives 65 dp.
        return (int) (pxValue / scale + 0.5f);
    }
}
