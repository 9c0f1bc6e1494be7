/*
 * Process-wide singleton that ties the host activity to the SDK. initSDK stores the activity and
 * listener, forwards onCreate to plugins, restores persisted settings, counts login days and
 * requests cloud config. The cloud config arrives in the applyCloudConfig callback, which hands it
 * to the config singletons and persists user-control, reporting and close-style values. Most
 * methods read or write small StoreUtils values under fixed keys, using the stored activity as
 * context, so initSDK must run before them. The lifecycle methods forward each activity event to
 * every registered plugin listener, and some also to AdSessionManager or ConfigManager.
 */
package com.ey.sdk.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.internal.module.core.AdSessionManager;
import com.ey.sdk.base.internal.module.core.BannerConfig;
import com.ey.sdk.base.internal.module.core.ConfigManager;
import com.ey.sdk.base.internal.module.core.DeviceInitializer;
import com.ey.sdk.base.internal.module.core.EventReporter;
import com.ey.sdk.base.internal.module.core.NativeAdConfig;
import com.ey.sdk.base.internal.module.core.ParamConfig;
import com.ey.sdk.base.internal.module.core.SdkPlugin;
import com.ey.sdk.base.internal.module.core.TaskScheduler;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKManager {
    public static SDKManager instance;
    public Activity activity;
    public IEasyListener listener;
    /**
     * Semicolon-separated lowercase country codes allowed to report; loadStoredConfig or the cloud
     * event_country key replaces this default, and "all" lifts the country filter in isCanReport.
     */
    public String reportCountries = "br;mx;us;cn";
    public String countryCode = "";
    public int reportMinVersion = 0;
    public String gaid = "";
    /**
     * Two semicolon-separated flags read by getClickCloseFlag, the first for IntersVideo and the
     * second for Reward; set from the cloud key ad_close_style and not persisted.
     */
    public String closeStyle="0;0";
    /**
     * Six semicolon-separated numbers, read by isNewUserId as three mode;limit pairs; null until
     * loadStoredConfig or saveUserChangeInfo sets it.
     */
    public String userChangeInfo;
    /**
     * Registered plugins in insertion order; lifecycle events reach them in this order, and
     * addPlugins keeps duplicates.
     */
    public final List<SdkPlugin> plugins = new ArrayList<>();

    /**
     * Creates the single instance lazily and locks only while it is still null.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    public void addPlugins(List<SdkPlugin> plugins) {
        this.plugins.addAll(plugins);
    }

    /**
     * Returns true when the flag for the given type is non-zero: "1;0" gives true for IntersVideo
     * and false for Reward. Other types, a value without ';', a non-numeric part or a missing
     * second part all give false, because the exception is caught.
     */
    public boolean getClickCloseFlag(AdInstType type){
        boolean state=false;
        try {
            Log.d("click ================================== style:"+closeStyle);
            if(!TextUtils.isEmpty(closeStyle)&&closeStyle.contains(";")){
                String[] styleArr=closeStyle.split(";");
                if(type.equals(AdInstType.IntersVideo)){
                    int flag=Integer.parseInt(styleArr[0]);
                    if(flag!=0){
                        state=true;
                    }
                }else if(type.equals(AdInstType.Reward)){
                    int flag=Integer.parseInt(styleArr[1]);
                    if(flag!=0){
                        state=true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public IEasyListener getListener() {
        return listener;
    }

    /**
     * Updates both the field and the USER_REGION store entry, which loadCountry and isCountryFlag
     * read back.
     */
    public void setCountryCode(Context mContext, String countryCode) {
        this.countryCode = countryCode;
        StoreUtils.putString(mContext, "USER_REGION", countryCode);
    }

    public void setGaid(Context mContext, String gaid) {
        this.gaid = gaid;
        StoreUtils.putString(mContext, "USER_GAID", gaid);
    }

    public final String loadGaid(Context mContext) {
        return StoreUtils.getString(mContext, "USER_GAID");
    }

    /**
     * Values containing the all-2 string are dropped, so they never overwrite a stored setting;
     * the same string is what getUserChangeInfo returns when nothing is stored.
     */
    public final void saveUserChangeInfo(Context mContext, String val) {
        if (val.contains("2;2;2;2;2;2")) {
            return;
        }
        this.userChangeInfo = val;
        StoreUtils.putString(mContext, "USER_CHANGE_INFO", this.userChangeInfo);
    }

    public final String getUserChangeInfo(Context mContext) {
        String res = StoreUtils.getString(mContext, "USER_CHANGE_INFO");
        if (TextUtils.isEmpty(res)) {
            res = "2;2;2;2;2;2";
        }
        return res;
    }

    /**
     * Copies persisted settings into the fields, with each getter's default used for missing
     * entries; it needs activity, so initSDK calls it after storing the activity.
     */
    public final void loadStoredConfig() {
        this.gaid = this.loadGaid(activity);
        this.countryCode = this.loadCountry(activity);
        this.reportCountries = this.getReportCountries(activity);
        this.reportMinVersion = this.getReportMinVersion(activity);
        this.userChangeInfo = this.getUserChangeInfo(activity);
    }

    public final void saveReportCountries(Context mContext, String val) {
        this.reportCountries = val;
        StoreUtils.putString(mContext, "REPORT_COUNTRIES", val);
    }

    public final String getReportCountries(Context mContext) {
        String res = StoreUtils.getString(mContext, "REPORT_COUNTRIES");
        // With nothing stored, falls back to the current field, initially "br;mx;us;cn".
        return TextUtils.isEmpty(res) ? this.reportCountries : res;
    }

    public final void saveReportMinVersion(Context mContext, int val) {
        this.reportMinVersion = val;
        // This key must match the one read in getReportMinVersion, or the saved minimum is lost on
        // restart.
        StoreUtils.putInt(mContext, "REPORT_MIN_VESION", this.reportMinVersion);
    }

    public final int getReportMinVersion(Context mContext) {
        return StoreUtils.getInt(mContext, "REPORT_MIN_VESION", 0);
    }

    public final String loadCountry(Context mContext) {
        return StoreUtils.getString(mContext, "USER_REGION");
    }

    /**
     * Records the first launch time once. When the previous login fell on another calendar day, it
     * increments USER_LOGIN_DAY and resets the daily interstitial and native click counters. The
     * last-login default of 0 lies in 1970, so the first run always counts as a new day and the
     * login day goes from 0 to 1.
     */
    public final void updateLoginDay() {
        long firstStartTime;
        int userLoginDay;
        long curTime = System.currentTimeMillis();
        firstStartTime = StoreUtils.getLong(activity, "FIRST_START_TIME", 0L);
        if (firstStartTime == 0) {
            StoreUtils.putlong(activity, "FIRST_START_TIME", curTime);
        }

        long lastLoginTime = StoreUtils.getLong(activity, "USER_LAST_LOGIN_TIME", 0L);
        userLoginDay = StoreUtils.getInt(activity, "USER_LOGIN_DAY", 0);
        if (!isSameDay(lastLoginTime, curTime)) {
            StoreUtils.putInt(activity, "USER_LOGIN_DAY", ++userLoginDay);
            StoreUtils.putInt(activity, "INTERS_OLD_SHOW_NUM", 0);
            StoreUtils.putInt(getInstance().getMainActivity(), "NATIVE_ACH_CLICK_NUM", 0);
            StoreUtils.putInt(getInstance().getMainActivity(), "NATIVE_MCH_CLICK_NUM", 0);
            StoreUtils.putInt(getInstance().getMainActivity(), "NATIVE_YCH_CLICK_NUM", 0);
            StoreUtils.putInt(getInstance().getMainActivity(), "NATIVE_OCH_CLICK_NUM", 0);
        }
        // Written on every call, so the next launch compares against this one.
        StoreUtils.putlong(activity, "USER_LAST_LOGIN_TIME", curTime);
        Log.i("user ========================================= active day:" + userLoginDay);
    }

    /**
     * Compares year and day of year in the default time zone, so 23:59 and 00:01 the next morning
     * count as different days.
     */
    public final boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(new Date(time1));
        cal2.setTime(new Date(time2));
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public int getActiveDay() {
        long tempTime = System.currentTimeMillis();
        long startTime = StoreUtils.getLong(activity, "FIRST_START_TIME", tempTime);
        long sub = tempTime - startTime;
        // Rounds elapsed time up to whole days: 1 ms after the first start gives 1, and 25 hours
        // gives 2. With no stored first start the default is now, giving 0.
        int day = (int) Math.ceil(sub * 1.0 / (24 * 60 * 60 * 1000));
        Log.i("active ========================================= time:" + day + ", sub:" + sub);
        return day;
    }

    public Map<String, Object> getDefConfig() {
        // A new map of default parameters, keyed by cloud-config names, is built on every call.
        Map<String, Object> confs = new HashMap<String, Object>();
        confs.put("ad_user_change_control", "0;0;0;0;0;0");
        confs.put("time_intersshow_after_inters_newuser", 10);
        confs.put("time_intersshow_after_inters_olduser", 10);
        confs.put("num_intersshow_newuser", 0);
        confs.put("num_intersshow_olduser", 0);
        confs.put("event_report_level", 5);
        confs.put("ad_native_inters_style", "3;1;1;0");
        return confs;
    }

    public String getAdNativeInterStyle() {
        return NativeAdConfig.getInstance().getNativeIntersStyle();
    }

    public boolean getNativeEnable(String mId) {
        return !NativeAdConfig.getInstance().isNativeDisabled(mId);
    }

    public boolean getNativeOtherSame() {
        return NativeAdConfig.getInstance().isNativeOtherSame();
    }

    public String getBannerPos() {
        return BannerConfig.getInstance().getBannerPos();
    }

    public Activity getMainActivity() {
        return this.activity;
    }

    /**
     * Order matters: activity and listener are stored first because onCreate, loadStoredConfig and
     * updateLoginDay use them, and stored settings are restored before the cloud config callback
     * can overwrite them.
     */
    public void initSDK(Activity activity, IEasyListener easyListener) {
        this.activity = activity;
        this.listener = easyListener;
        this.onCreate(activity);
        this.loadStoredConfig();
        this.updateLoginDay();
        // 获取远程云配置
        TaskScheduler.getInstance().loadCloudConfig(this::applyCloudConfig);

        DeviceInitializer.getInstance().init(activity);
        ConfigManager.getInstance().init(activity);
        AdSessionManager.getInstance().init(activity);

        Log.i("memory ==================================== all size:" + BaseUtils.getAvailRuntimeMemory(activity) + "MB, availible:" + BaseUtils.getAvailableMemory(activity) + "GB");
    }

    /**
     * Both flags read the store rather than the fields, so they show only persisted values.
     */
    public boolean isCountryFlag(Context mContext){
        String countryCode=loadCountry(mContext);
        return !TextUtils.isEmpty(countryCode);
    }

    public boolean isGaidFlag(Context mContext){
        String gaid=loadGaid(mContext);
        return !TextUtils.isEmpty(gaid);
    }

    /**
     * Blocks reporting when the app version code is below reportMinVersion. The country check
     * applies only when both country and list are non-empty and the list lacks "all". It is a
     * substring match, so "us" passes against the default "br;mx;us;cn" and "de" fails.
     */
    public boolean isCanReport(Context mContext) {
        int curVersion = BaseUtils.getAppVersionCode(mContext);
        if (curVersion < this.reportMinVersion) {
            Log.w("versionMin: " + this.reportMinVersion + " control: " + curVersion);
            return false;
        } else if (!TextUtils.isEmpty(this.countryCode) && !TextUtils.isEmpty(this.reportCountries) && !this.reportCountries.contains("all") && !this.reportCountries.contains(this.countryCode)) {
            Log.w("countryCode: " + this.countryCode + " control: " + this.reportCountries);
            return false;
        } else {
            return true;
        }
    }

    public int getLoginDay() {
        // Returns 1 before updateLoginDay has stored any value.
        return StoreUtils.getInt(activity, "USER_LOGIN_DAY", 1);
    }

    /**
     * True within 24 hours of the first recorded start; with no stored start the difference is 0,
     * so the result is true.
     */
    public boolean isNewUser() {
        long curTime = System.currentTimeMillis();
        long mstartTime = StoreUtils.getLong(activity, "FIRST_START_TIME", curTime);
        long tmpTime = curTime - mstartTime;
        return tmpTime < 24 * 60 * 60 * 1000;
    }

    public String getDeviceInfo() {
        JSONObject json = new JSONObject();
        // If a put throws, the fields already added are kept and the object's text is still
        // returned.
        try {
            json.put("availRuntimeMemory", BaseUtils.getAvailRuntimeMemory(activity));
            json.put("systemRuntimeMemory", BaseUtils.getTotalRuntimeMemory(activity));
            json.put("gameVersion", BaseUtils.getAppVersionName(activity));
            json.put("gameCode", BaseUtils.getAppVersionCode(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * userChangeInfo holds three mode;limit pairs for IntersVideo, Reward and NativeInters. Any
     * other length or type returns false, and a non-numeric part throws NumberFormatException.
     */
    public boolean isNewUserId(AdInstType type) {
        int mode, limit;
        String adInstType;
        // Requires userChangeInfo to have been set by loadStoredConfig or saveUserChangeInfo
        // beforehand.
        String[] arr = userChangeInfo.split(";");
        if (arr.length == 6) {
            mode = 0;
            limit = 0;
            adInstType = type.getAdInstType();
            switch (type) {
                case IntersVideo:
                    mode = Integer.parseInt(arr[0]);
                    limit = Integer.parseInt(arr[1]);
                    break;
                case Reward:
                    mode = Integer.parseInt(arr[2]);
                    limit = Integer.parseInt(arr[3]);
                    break;
                case NativeInters:
                    mode = Integer.parseInt(arr[4]);
                    limit = Integer.parseInt(arr[5]);
                    break;
            }
            // A zero mode or limit turns the quota off. With the stored default "2;2;2;2;2;2",
            // IntersVideo gets mode 2 and limit 2, so the result is true while getActiveDay is
            // below 2.
            if (mode > 0 && limit > 0) {
                return checkNewUserQuota(adInstType, mode, limit);
            }
        }else{
            return  false;
        }
        return  false;
    }

    /**
     * Mode 1 compares against the stored show count, e.g. "1;3" allows the quota while the count
     * is below 3. Any other mode compares the limit against getActiveDay.
     */
    public final boolean checkNewUserQuota(String adInstType, int mode, int limit) {
        boolean flag;
        Log.i("new user id ==================== adType:" + adInstType + " type:" + mode + " vl:" + limit);
        flag = false;
        if (mode == 1) {
            // Reads a per-type counter such as intersVideo_count; this class only reads it.
            int time = StoreUtils.getInt(activity, adInstType + "_count", 0);
            flag = limit > time;
        } else {
            int activeDay = getActiveDay();
            flag = limit > activeDay;
        }
        return flag;
    }

    /**
     * Callback for the cloud config load; it returns without effect when no activity is set, and
     * any exception stops the remaining keys and the report.
     */
    public final void applyCloudConfig(JSONObject cloudConf) {
        Log.d("cloud config ===================== " + cloudConf.toString());
        try {
            if (activity == null) {
                return;
            }
            // Shared by the four config singletons and the loop below; it is reported only if it
            // ends up non-empty.
            JSONObject filterConfig = new JSONObject();
            // 广告实例配置
            ConfigManager.getInstance().applyConfig(cloudConf, filterConfig);
            //横幅广告配置
            BannerConfig.getInstance().applyConfig(cloudConf, filterConfig);
            // 默认参数配置
            ParamConfig.getInstance().applyConfig(cloudConf, filterConfig);
            //原生广告配置
            NativeAdConfig.getInstance().applyConfig(cloudConf, filterConfig);

            boolean flag = false;
            // Keys are matched with contains, so a key with a prefix or suffix around one of these
            // names is also handled; a key matching several names takes the first branch.
            for (Iterator<String> it = cloudConf.keys(); it.hasNext(); ) {
                String key = it.next();
                // Reset for each key, so only keys handled in this pass are copied into
                // filterConfig.
                flag = false;
                if (key.contains("ad_user_change_control")) {// 用户风控
                    saveUserChangeInfo(activity, cloudConf.optString(key));
                    flag = true;
                } else if (key.contains("event_country")) {//国家白名单列表
                    // Stored lowercase, matching the form of the default list.
                    saveReportCountries(activity, cloudConf.optString(key).toLowerCase());
                    flag = true;
                } else if (key.contains("event_version")) {//版本开始控制
                    saveReportMinVersion(activity, cloudConf.optInt(key));
                    flag = true;
                } else if (key.contains("ad_close_style")) {
                    closeStyle=cloudConf.getString(key);
                    flag = true;
                }
                if(flag){
                    filterConfig.put(key, cloudConf.getString(key));
                }
            }
            // The report adds the GAID and the total runtime memory to the collected keys.
            if(filterConfig.length()>0){
                filterConfig.put("user_gaid",gaid);
                filterConfig.put("system_runtime_memory",BaseUtils.getTotalRuntimeMemory(activity));
                Log.d("track user cloud config ===================== " + filterConfig);
                EventReporter.getInstance().report(filterConfig.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both settings launches start from the stored activity, so they need initSDK to have run.
     */
    public void openWifiSetting() {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(intent);
        Log.i("open ================================== openWifiSetting");
    }

    public void openPhoneSetting() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        activity.startActivity(intent);
        Log.i("open ================================== openPhoneSetting");
    }

    public String getNetWorkType() {
        return BaseUtils.getNetWorkTypeName(activity);
    }

    public long getLastLoginTime() {
        // Returns the current time when no login has been recorded.
        return StoreUtils.getLong(activity, "USER_LAST_LOGIN_TIME", System.currentTimeMillis());
    }

    public boolean isNetworkConnected() {
        boolean isConnected = BaseUtils.getIsNetworkAvailable(activity);
        Log.d("open ================================== isNetworkConnected:" + isConnected);
        return isConnected;
    }

    /**
     * Reads the store rather than the gaid field, and returns an empty string before an activity
     * is set.
     */
    public String getGaid() {
        if (activity == null) {
            return "";
        }
        return StoreUtils.getString(activity, "USER_GAID");
    }

    /**
     * Each lifecycle method calls every plugin that has a non-null listener, in registration
     * order; initSDK also calls onCreate.
     */
    public void onCreate(Activity activity) {
        Log.d("sdk activity onCreate");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onCreate(activity);
        }
    }

    public void onStart() {
        Log.d("sdk activity onStart");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onStart();
        }
    }

    public void onPause() {
        Log.d("sdk activity onPause");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onPause();
        }
        // The session and config managers are paused only after all plugins.
        AdSessionManager.getInstance().onPause();
        ConfigManager.getInstance().onPause();
    }

    public void onStop() {
        Log.d("sdk activity onStop");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onStop();
        }
    }

    public void onDestroy() {
        Log.d("sdk activity onDestroy");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onDestroy();
        }
        // Only AdSessionManager gets the destroy event here, after the plugins.
        AdSessionManager.getInstance().onDestroy();
    }

    public void onResume() {
        Log.d("sdk activity onResume");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onResume();
        }
        // AdSessionManager resumes after the plugins, in the same order used for pause.
        AdSessionManager.getInstance().onResume();
    }

    public void onNewIntent(Intent intent) {
        Log.d("sdk activity onNewIntent");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sdk activity onActivityResult");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRestart() {
        Log.d("sdk activity onRestart");
        for (SdkPlugin ext : plugins) {
            if (ext.getActivityListener() == null) continue;
            ext.getActivityListener().onRestart();
        }
    }
}
