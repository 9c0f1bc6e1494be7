/*
 * Exercises SDKManager under Robolectric with a fresh Activity for each test, driving it through
 * its public methods and fields. Each test resets the SDK singleton, starts it with any plugins
 * and waits for a log line that marks the end of start-up. Logs are then cleared, so later
 * assertions see only what the test itself caused. Results are read back through StoreUtils,
 * SDKManager getters and "EasySDK" log lines.
 */
package com.ey.sdk.base.service;

import static com.ey.sdk.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.ey.sdk.TestSupport;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.internal.module.core.ConfigManager;
import com.ey.sdk.base.internal.module.core.SdkPlugin;
import com.ey.sdk.base.listener.IActivityListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.google.pay.GooglePay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to backdate stored
     * timestamps so the SDK sees days pass.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Activity activity;
    private SDKManager sdk;

    /**
     * A plugin as a host registers it, writing down each lifecycle call it gets.
     */
    private static class RecordingPlugin implements SdkPlugin, IActivityListener {
        /**
         * Tests compare the whole list, so both the order of calls and any repeated call count.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public IActivityListener getActivityListener() {
            // Returns itself so that lifecycle calls the SDK forwards through this listener land
            // in the recording methods below.
            return this;
        }

        @Override
        public void onCreate(Activity activity) {
            calls.add("create");
        }

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResume() {
            calls.add("resume");
        }

        @Override
        public void onPause() {
            calls.add("pause");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }

        @Override
        public void onDestroy() {
            calls.add("destroy");
        }

        @Override
        public void onRestart() {
            calls.add("restart");
        }

        @Override
        public void onNewIntent(Intent intent) {
            calls.add("newIntent");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Records the request code so a test can check the value forwarded (7 in the lifecycle
            // test).
            calls.add("result " + requestCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before getInstance so the sdk field holds the instance that exists after
        // the reset.
        TestSupport.resetSdk();
        // setup() takes the Activity through create, start and resume, which gives a live context
        // for storage, system services and started intents.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SDKManager.getInstance();
    }

    /**
     * Plugins are added before initSDK because the first test expects initSDK to deliver onCreate
     * to them, so they must already be registered.
     */
    private void startSdk(SdkPlugin... plugins) throws Exception {
        sdk.addPlugins(Arrays.asList(plugins));
        sdk.initSDK(activity, new IEasyListener() {
        });
        // Start-up finishes later than initSDK returns; waiting for this log line means the cloud
        // config has been applied before any assertion. Clearing the log afterwards keeps start-up
        // lines out of later "event report" checks.
        TestSupport.waitFor(() -> logged("track user cloud config"));
        ShadowLog.clear();
    }

    @Test
    public void initSdkStartsPluginsStoresDaysCountryAndAppliesCloudConfig() throws Exception {
        // Stored before start so the saved ad unit is what start-up loads into ConfigManager.
        StoreUtils.putString(activity, "AD_INST_CONFIG", "{\"intersVideo\":\"saved-unit\"}");
        RecordingPlugin plugin = new RecordingPlugin();

        startSdk(plugin);

        assertEquals(Arrays.asList("create"), plugin.calls);
        assertTrue(StoreUtils.getLong(activity, "FIRST_START_TIME", 0L) > 0);
        // A first start counts as login day 1.
        assertEquals(1, sdk.getLoginDay());
        assertEquals("us", sdk.loadCountry(activity));
        assertEquals("saved-unit", ConfigManager.getInstance().adInstConfig.optString("intersVideo"));
        // the default cloud config was applied: its user control value is now stored
        assertEquals("0;0;0;0;0;0", StoreUtils.getString(activity, "USER_CHANGE_INFO"));
    }

    @Test
    public void lifecycleReachesEveryPluginAndPauseSavesAdInstanceConfig() throws Exception {
        RecordingPlugin plugin = new RecordingPlugin();
        GooglePay pay = new GooglePay();
        startSdk(plugin, pay);
        // Puts a reward unit in place before onPause, so the pause step has something to write
        // into AD_INST_CONFIG (checked at the end).
        sdk.applyCloudConfig(new JSONObject("{\"reward\":\"reward-unit\"}"));

        sdk.onStart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onNewIntent(new Intent());
        sdk.onActivityResult(7, Activity.RESULT_OK, null);
        sdk.onDestroy();

        // "create" comes from initSDK; every later entry follows the order of the calls above, one
        // per call.
        assertEquals(Arrays.asList("create", "start", "resume", "pause", "stop", "restart", "newIntent", "result 7", "destroy"),
                plugin.calls);
        // GooglePay is a second plugin; its log line shows that forwarding reaches plugins beyond
        // the first.
        assertTrue(logged("[GooglePay] onResume"));
        assertEquals("reward-unit", new JSONObject(StoreUtils.getString(activity, "AD_INST_CONFIG")).getString("reward"));
    }

    @Test
    public void cloudConfigStoresControlsAndReportsMatchedKeys() throws Exception {
        startSdk();
        // Set before the config is applied so that the report carries user_gaid.
        sdk.setGaid(activity, "gaid-1");

        sdk.applyCloudConfig(new JSONObject("{\"ad_user_change_control\":\"1;3;0;0;2;5\",\"event_country\":\"BR;US\","
                + "\"event_version\":1,\"ad_close_style\":\"1;0\",\"ad_banner_pos\":\"top\",\"ad_native_disable\":\"n1\","
                + "\"num_intersshow_newuser\":4,\"intersVideo\":\"unit-1\",\"unknown_key\":\"x\"}"));

        assertEquals("1;3;0;0;2;5", sdk.getUserChangeInfo(activity));
        // Country codes are stored in lower case: "BR;US" becomes "br;us".
        assertEquals("br;us", sdk.getReportCountries(activity));
        assertEquals(1, sdk.getReportMinVersion(activity));
        assertEquals("1;0", sdk.closeStyle);
        List<String> reports = new ArrayList<>();
        // Collects the report lines; one applyCloudConfig call with matching keys must produce
        // exactly one.
        ShadowLog.getLogsForTag("EasySDK").stream().filter(l -> l.msg.startsWith("event report")).forEach(l -> reports.add(l.msg));
        assertEquals(1, reports.size());
        // The JSON body starts at the first '{' in the log message.
        JSONObject report = new JSONObject(reports.get(0).substring(reports.get(0).indexOf('{')));
        // Every recognised key appears in the report, plus system_runtime_memory, which the SDK
        // adds itself; unknown_key is left out.
        for (String key : new String[]{"ad_user_change_control", "event_country", "event_version", "ad_close_style",
                "ad_banner_pos", "ad_native_disable", "num_intersshow_newuser", "intersVideo", "system_runtime_memory"}) {
            assertTrue(key, report.has(key));
        }
        assertEquals("gaid-1", report.getString("user_gaid"));
        assertFalse(report.has("unknown_key"));
    }

    @Test
    public void cloudConfigKeepsStoredControlForDefaultAndSkipsEmptyOrEarlyConfigs() throws Exception {
        startSdk();
        sdk.applyCloudConfig(new JSONObject("{\"ad_user_change_control\":\"1;3;0;0;2;5\"}"));

        // "2;2;2;2;2;2" is the default value (see deviceAndUserInfo), and it must not overwrite
        // the stored "1;3;0;0;2;5".
        sdk.applyCloudConfig(new JSONObject("{\"ad_user_change_control\":\"2;2;2;2;2;2\"}"));
        assertEquals("1;3;0;0;2;5", sdk.getUserChangeInfo(activity));

        ShadowLog.clear();
        // A config with only unrecognised keys yields no report at all.
        sdk.applyCloudConfig(new JSONObject("{\"unknown_key\":\"x\"}"));
        assertFalse(logged("event report"));

        // With no activity the config is not applied, so reportCountries keeps its default
        // "br;mx;us;cn" and "JP" is ignored.
        sdk.activity = null;
        sdk.applyCloudConfig(new JSONObject("{\"event_country\":\"JP\"}"));
        assertEquals("br;mx;us;cn", sdk.reportCountries);
    }

    @Test
    public void reportGateChecksVersionAndCountryList() throws Exception {
        startSdk();
        // Passes with the defaults: minimum version 1 and country "us", which is in the default
        // list.
        assertTrue(sdk.isCanReport(activity));

        // A minimum version of 2 blocks reporting for this build; the value is set back to 1 so
        // that only the country is tested next.
        sdk.reportMinVersion = 2;
        assertFalse(sdk.isCanReport(activity));
        sdk.reportMinVersion = 1;

        // "jp" is not in the list, so reporting is blocked; "all" lets any country through; an
        // empty country code passes even against a list of "br".
        sdk.countryCode = "jp";
        assertFalse(sdk.isCanReport(activity));
        sdk.reportCountries = "all";
        assertTrue(sdk.isCanReport(activity));
        sdk.reportCountries = "br";
        sdk.countryCode = "";
        assertTrue(sdk.isCanReport(activity));
    }

    @Test
    public void loginDayCountsNewDaysOnceAndResetsDailyCounters() throws Exception {
        startSdk();
        // A second update on the same day leaves the day at 1.
        sdk.updateLoginDay();
        assertEquals(1, sdk.getLoginDay());
        assertTrue(sdk.isNewUser());

        long now = System.currentTimeMillis();
        // Backdating makes the first start 25 hours ago and the last login 2 days ago. The update
        // then counts a new day: login day 2, daily counters reset to 0, active day 2, no longer a
        // new user, and last login moved to now.
        StoreUtils.putlong(activity, "FIRST_START_TIME", now - DAY - 60 * 60 * 1000L);
        StoreUtils.putlong(activity, "USER_LAST_LOGIN_TIME", now - 2 * DAY);
        StoreUtils.putInt(activity, "INTERS_OLD_SHOW_NUM", 5);
        StoreUtils.putInt(activity, "NATIVE_ACH_CLICK_NUM", 3);
        sdk.updateLoginDay();

        assertEquals(2, sdk.getLoginDay());
        assertEquals(0, StoreUtils.getInt(activity, "INTERS_OLD_SHOW_NUM", -1));
        assertEquals(0, StoreUtils.getInt(activity, "NATIVE_ACH_CLICK_NUM", -1));
        assertEquals(2, sdk.getActiveDay());
        assertFalse(sdk.isNewUser());
        assertTrue(now <= sdk.getLastLoginTime());
    }

    @Test
    public void newUserQuotaByCountOrActiveDays() throws Exception {
        startSdk();
        // With "1;3;2;5;0;4", interstitial stays in the new-user quota until intersVideo_count
        // reaches 3. Reward stays in until the first start is 5 days old. NativeInters is off, and
        // Banner is never covered.
        sdk.userChangeInfo = "1;3;2;5;0;4";
        assertTrue(sdk.isNewUserId(AdInstType.IntersVideo));
        StoreUtils.putInt(activity, "intersVideo_count", 3);
        assertFalse(sdk.isNewUserId(AdInstType.IntersVideo));

        assertTrue(sdk.isNewUserId(AdInstType.Reward));
        StoreUtils.putlong(activity, "FIRST_START_TIME", System.currentTimeMillis() - 5 * DAY);
        assertFalse(sdk.isNewUserId(AdInstType.Reward));

        assertFalse(sdk.isNewUserId(AdInstType.NativeInters));
        assertFalse(sdk.isNewUserId(AdInstType.Banner));
        // A string with only two parts turns the interstitial quota off.
        sdk.userChangeInfo = "1;3";
        assertFalse(sdk.isNewUserId(AdInstType.IntersVideo));
    }

    @Test
    public void closeFlagReadsIntersAndRewardParts() throws Exception {
        startSdk();
        // With "0;2", the first part ("0") is off for interstitials and the second ("2") is on for
        // rewards; Banner has no part and reads false.
        sdk.applyCloudConfig(new JSONObject("{\"ad_close_style\":\"0;2\"}"));
        assertFalse(sdk.getClickCloseFlag(AdInstType.IntersVideo));
        assertTrue(sdk.getClickCloseFlag(AdInstType.Reward));
        assertFalse(sdk.getClickCloseFlag(AdInstType.Banner));

        // A part that is not a number reads as false.
        sdk.closeStyle = "a;1";
        assertFalse(sdk.getClickCloseFlag(AdInstType.IntersVideo));
    }

    @Test
    public void deviceAndUserInfo() throws Exception {
        // Read before start-up: the GAID is empty and the user control has its default
        // "2;2;2;2;2;2".
        assertEquals("", sdk.getGaid());
        assertEquals("2;2;2;2;2;2", sdk.getUserChangeInfo(activity));
        startSdk();
        // The GAID flag stays false until setGaid is called.
        assertFalse(sdk.isGaidFlag(activity));

        sdk.setGaid(activity, "gaid-2");
        sdk.setCountryCode(activity, "br");
        assertEquals("gaid-2", sdk.getGaid());
        assertTrue(sdk.isGaidFlag(activity));
        assertTrue(sdk.isCountryFlag(activity));
        assertEquals("br", sdk.loadCountry(activity));

        JSONObject info = new JSONObject(sdk.getDeviceInfo());
        assertEquals("1.0", info.getString("gameVersion"));
        assertEquals(1, info.getInt("gameCode"));
        assertTrue(info.has("systemRuntimeMemory") && info.has("availRuntimeMemory"));

        assertFalse("NONE".equals(sdk.getNetWorkType()));
        assertTrue(sdk.isNetworkConnected());
        // Removing the active network makes the type "NONE" and the connection check false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("NONE", sdk.getNetWorkType());
        assertFalse(sdk.isNetworkConnected());
    }

    @Test
    public void settingsScreensOpen() throws Exception {
        startSdk();
        sdk.openWifiSetting();
        // getNextStartedActivity returns started intents in order, so the Wi-Fi intent is checked
        // first and the general settings intent second.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        sdk.openPhoneSetting();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void adConfigReadsFollowCloudConfig() throws Exception {
        startSdk();
        // Defaults before any cloud config: no banner position, native-inters style "3;1;1;0",
        // other-same off.
        assertEquals("", sdk.getBannerPos());
        assertEquals("3;1;1;0", sdk.getAdNativeInterStyle());
        assertFalse(sdk.getNativeOtherSame());

        sdk.applyCloudConfig(new JSONObject("{\"ad_banner_pos\":\"top\",\"ad_native_inters_style\":\"5;0;1;1\","
                + "\"ad_native_disable\":\"n1;n2\",\"ad_native_other_same\":\"1\"}"));

        assertEquals("top", sdk.getBannerPos());
        assertEquals("5;0;1;1", sdk.getAdNativeInterStyle());
        // ad_native_disable is a ';' list: "n2" is in it and so disabled, while "n3" is not and
        // stays enabled.
        assertFalse(sdk.getNativeEnable("n2"));
        assertTrue(sdk.getNativeEnable("n3"));
        assertTrue(sdk.getNativeOtherSame());
    }
}
