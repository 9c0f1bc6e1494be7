/*
 * Robolectric tests of the AdMob plugin as seen from outside. Each test resets the SDK, starts it
 * on a test Activity, and then drives banner, interstitial, rewarded and native ads through load,
 * show, host lifecycle and hide. Events reach a recording IAdListener as short strings. The
 * assertions compare that list, the views added under the Activity's content view, and the JSON
 * from getAdInfo. The main looper is idled by hand after calls whose effects arrive as posted
 * tasks, and the fields holding loaded ads are swapped by reflection to try other mediation
 * sources.
 */
package com.ey.sdk.ad.admob;

import static com.ey.sdk.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ey.sdk.TestSupport;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric provides Android classes on the JVM and a main looper that the test controls.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobAdTest {
    private Activity activity;
    private ViewGroup content;
    private AdmobAd admob;
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty every time
     * and is filled only through recorder.
     */
    private final List<String> events = new ArrayList<>();

    private final IAdListener recorder = new IAdListener() {
        @Override
        public void onAdReady() {
            events.add("ready");
        }

        @Override
        public void onAdFailed(String msg) {
            events.add("failed");
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdReward() {
            events.add("reward");
        }

        @Override
        public void onAdRevenue(Object adValue, Object ad) {
            // The cast expects the plugin to pass an AdValue; any other type fails the test with
            // ClassCastException.
            events.add("revenue " + ((AdValue) adValue).getValueMicros());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps singleton state from an earlier test, such as applied cloud
        // config, out of this one.
        TestSupport.resetSdk();
        // setup drives the Activity through create, start and resume, so its content view exists
        // for the containers.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        SDKManager.getInstance().initSDK(activity, new IEasyListener() {
        });
        // initSDK continues asynchronously, so the test pumps the main looper until that log line
        // appears before it creates any ad.
        TestSupport.waitFor(() -> logged("track user cloud config"));
        // Created after initSDK, so the ads it builds take SDKManager's main Activity in the
        // IBBaseAd constructor.
        admob = new AdmobAd();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the fake clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The unchecked cast lets each test receive the concrete subclass it expects, and a wrong
     * class fails with ClassCastException at the caller's assignment.
     */
    private <T extends IBBaseAd> T create(AdInstType type) {
        @SuppressWarnings("unchecked")
        T ad = (T) admob.getBaseAd(type);
        // Every ad built through here reports into events.
        ad.targetListener = recorder;
        return ad;
    }

    @Test
    public void initStartsTheSdkOffTheCallersThread() throws Exception {
        // The latch lets the test thread wait up to 5 seconds for a callback expected on another
        // thread. The one-element arrays let the lambda hand values back, because captured locals
        // must be effectively final.
        CountDownLatch done = new CountDownLatch(1);
        boolean[] result = new boolean[1];
        Thread[] thread = new Thread[1];
        admob.adInitListener = success -> {
            result[0] = success;
            thread[0] = Thread.currentThread();
            done.countDown();
        };

        admob.init(activity, new JSONObject());

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(result[0]);
        // Comparing Thread objects checks that the callback ran on a different thread from the one
        // that called init.
        assertNotSame(Thread.currentThread(), thread[0]);
    }

    @Test
    public void getBaseAdGivesEachFormatsClass() {
        // Banner, Native, NativeInters, IntersVideo and Reward map to four ad classes, with both
        // native types sharing AdmobNativeAd, while Splash and Template get null.
        assertTrue(admob.getBaseAd(AdInstType.Banner) instanceof AdmobBannerAd);
        assertTrue(admob.getBaseAd(AdInstType.Native) instanceof AdmobNativeAd);
        assertTrue(admob.getBaseAd(AdInstType.NativeInters) instanceof AdmobNativeAd);
        assertTrue(admob.getBaseAd(AdInstType.IntersVideo) instanceof AdmobInterstitialAd);
        assertTrue(admob.getBaseAd(AdInstType.Reward) instanceof AdmobRewardAd);
        assertNull(admob.getBaseAd(AdInstType.Splash));
        assertNull(admob.getBaseAd(AdInstType.Template));
    }

    @Test
    public void bannerLoadsShowsAtItsPositionEarnsAndHides() throws Exception {
        AdmobBannerAd banner = create(AdInstType.Banner);
        // banner_pos top should place the container at Gravity.TOP, and banner_height 100 should
        // become its height after dp2px.
        banner.init(activity, new JSONObject("{\"banner_pos\":\"top\",\"banner_height\":100}"));
        banner.load("banner-unit");
        // Idling lets the posted load result reach the listener before show is called.
        idle();
        banner.show();
        idle();

        // Show is expected to report show and then revenue of 1000 micros.
        assertEquals(Arrays.asList("ready", "show", "revenue 1000"), events);
        ViewGroup container = banner.mContainer;
        assertSame(content, container.getParent());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals(BaseUtils.dp2px(activity, 100), params.height);
        // 1000 micros divided by 1,000,000 gives the 0.001 ad_revenue in the ad info.
        assertEquals(0.001, new JSONObject(banner.getAdInfo()).getDouble("ad_revenue"), 1e-9);

        // hide is expected to report close and detach the container from the content view.
        banner.hide();
        assertEquals("close", events.get(events.size() - 1));
        assertNull(container.getParent());
    }

    @Test
    public void bannerTakesCloudPositionAndIgnoresEmptyId() throws Exception {
        // The cloud value bottom is expected to override the init value top.
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"ad_banner_pos\":\"bottom\"}"));
        AdmobBannerAd banner = create(AdInstType.Banner);
        banner.init(activity, new JSONObject("{\"banner_pos\":\"top\"}"));

        // An empty unit ID should only be logged, with no listener event.
        banner.load("");
        idle();
        assertTrue(logged("posId is empty"));
        assertTrue(events.isEmpty());

        // show without a loaded ad still builds the container, at the bottom and 65 dp high when
        // init gives no height, and emits no event.
        banner.show();
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.mContainer.getLayoutParams()).gravity);
        assertEquals(BaseUtils.dp2px(activity, 65), banner.mContainer.getLayoutParams().height);
        assertTrue(events.isEmpty());
    }

    @Test
    public void bannerFollowsHostPauseResumeAndDestroy() {
        // Created without init, so the banner defaults apply.
        AdmobBannerAd banner = create(AdInstType.Banner);
        banner.load("banner-unit");
        idle();

        // While the host is paused, show is expected to report show but hold back the revenue
        // event until resume.
        SDKManager.getInstance().onPause();
        banner.show();
        idle();
        assertEquals(Arrays.asList("ready", "show"), events);
        SDKManager.getInstance().onResume();
        idle();
        assertEquals(Arrays.asList("ready", "show", "revenue 1000"), events);

        // Destroy reaches the banner through AdSessionManager, which then clears its list, so the
        // later load should add nothing and the count stays at 3.
        SDKManager.getInstance().onDestroy();
        banner.load("banner-unit");
        idle();
        assertEquals(3, events.size());
    }

    @Test
    public void interstitialLoadsOnceShowsEarnsAndCloses() {
        AdmobInterstitialAd inters = create(AdInstType.IntersVideo);
        // The second load, made before idling, should be ignored while the first is still loading,
        // and the load after ready is ignored too, leaving one ready event.
        inters.load("inters-unit");
        inters.load("inters-unit");
        idle();
        inters.load("inters-unit");
        idle();
        assertEquals(Arrays.asList("ready"), events);
        assertTrue(inters.ready);

        // One show emits show, revenue and close in that order, after which the ad is no longer
        // ready and its revenue field is back at 0.
        inters.show();
        idle();
        assertEquals(Arrays.asList("ready", "show", "revenue 1000", "close"), events);
        assertFalse(inters.ready);
        assertEquals(0.0, inters.revenue, 0);

        // Showing again without a new load should emit nothing.
        inters.show();
        idle();
        assertEquals(4, events.size());
    }

    @Test
    public void interstitialFailedLoadReportsAndAllowsRetry() {
        AdmobInterstitialAd inters = create(AdInstType.IntersVideo);
        // show before any load emits nothing, and a unit ID of a single space makes the load fail
        // and clears loading.
        inters.show();
        inters.load(" ");
        idle();
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(inters.loading);

        // Because loading was cleared, this retry goes ahead and reports ready.
        inters.load("inters-unit");
        idle();
        assertEquals(Arrays.asList("failed", "ready"), events);
    }

    @Test
    public void rewardedShowsEarnsRewardsThenCloses() {
        AdmobRewardAd reward = create(AdInstType.Reward);
        // The duplicate load should be ignored, and the rewarded show adds a reward event between
        // revenue and close.
        reward.load("reward-unit");
        reward.load("reward-unit");
        idle();
        reward.show();
        idle();
        assertEquals(Arrays.asList("ready", "show", "revenue 1000", "reward", "close"), events);
        assertFalse(reward.ready);

        // Unlike the banner, an empty unit ID here is expected to report failed.
        reward.load("");
        idle();
        assertEquals("failed", events.get(events.size() - 1));
    }

    @Test
    public void adLoadedWhileAnotherIsOnScreenStaysReadyAfterItsDismiss() throws Exception {
        // A one-element array so the anonymous subclasses can hand the captured
        // FullScreenContentCallback back to the test body.
        FullScreenContentCallback[] onScreen = new FullScreenContentCallback[1];
        AdmobRewardAd reward = create(AdInstType.Reward);
        // Swapping in these ads lets the test fire the shown and dismissed callbacks by hand, so a
        // new load can finish while the old ad is still on screen.
        replaceAd(reward, "rewardedAd", new RewardedAd(null) {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                onScreen[0] = callback;
            }
        });
        AdmobInterstitialAd inters = create(AdInstType.IntersVideo);
        replaceAd(inters, "interstitialAd", new InterstitialAd(null) {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                onScreen[0] = callback;
            }
        });

        // The same sequence runs for both the rewarded and the interstitial ad.
        for (IBBaseAd ad : new IBBaseAd[]{reward, inters}) {
            ad.show();
            onScreen[0].onAdShowedFullScreenContent();
            ad.load("next-unit");
            idle();
            // Dismissing the old ad must not clear the ready flag set by the load that finished
            // while it was shown.
            onScreen[0].onAdDismissedFullScreenContent();
            assertTrue(ad.ready);

            events.clear();
            ad.show();
            idle();
            // Only the first two events and the last one are checked, because a rewarded ad also
            // reports reward in between.
            assertEquals(Arrays.asList("show", "revenue 1000"), events.subList(0, 2));
            assertEquals("close", events.get(events.size() - 1));
        }
    }

    private static ConstraintLayout.LayoutParams params(View root, int id) {
        // Reads a child's ConstraintLayout params, where the native layouts differ from each
        // other.
        return (ConstraintLayout.LayoutParams) root.findViewById(id).getLayoutParams();
    }

    private static NativeAd sourcedAd(String source, boolean withIcon) {
        // Builds a native ad whose response names the given adapter source, with or without an
        // icon.
        return new NativeAd(new ResponseInfo(new AdapterResponseInfo(source, "id", "name")), withIcon);
    }

    /**
     * Puts a stand-in ad in place of the loaded one, as another source's load would.
     */
    private static void replaceAd(IBBaseAd ad, String name, Object loaded) throws Exception {
        // getDeclaredField looks only at the ad's runtime class, so the field must be declared by
        // that exact subclass, not inherited.
        Field field = ad.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(ad, loaded);
    }

    @Test
    public void nativeShowsOverlayCountsDownThenCloses() {
        // NativeInters shows a full-screen overlay with a countdown that runs before the close
        // button appears.
        AdmobNativeAd ad = create(AdInstType.NativeInters);
        ad.load("native-unit");
        idle();
        ad.show();
        idle();
        ViewGroup container = ad.mContainer;

        // The overlay should sit under the content view with a bitmap background, and the default
        // style starts the countdown at 3 with close hidden.
        assertEquals(Arrays.asList("ready", "show", "revenue 1000"), events);
        assertSame(content, container.getParent());
        assertTrue(container.getBackground() instanceof BitmapDrawable);
        View adView = container.getChildAt(0);
        assertEquals(R.id.native_ad_body, params(adView, R.id.native_ad_media).topToBottom);
        TextView countdown = adView.findViewById(R.id.native_dis_time);
        View close = adView.findViewById(R.id.native_ad_close);
        assertEquals("3", countdown.getText().toString());
        assertEquals(View.GONE, close.getVisibility());

        // idleFor advances the fake clock and runs the countdown's delayed tasks: after 1 s it
        // reads 2, and after 3 s in total close appears and the countdown hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());

        // Clicking close is expected to report close, detach the overlay and clear ready.
        close.performClick();
        assertEquals("close", events.get(events.size() - 1));
        assertNull(container.getParent());
        assertFalse(ad.ready);
    }

    @Test
    public void nativeLayoutFollowsTheAdSource() throws Exception {
        // Each show renders the native ad currently held, so swapping it between shows checks
        // which layout each adapter source name gets.
        AdmobNativeAd ad = create(AdInstType.Native);
        ad.load("native-unit");
        idle();

        // For this source name, media is expected below the body.
        replaceAd(ad, "nativeAd", sourcedAd("Meta Audience Network", true));
        ad.show();
        assertEquals(R.id.native_ad_body, params(ad.mContainer.getChildAt(0), R.id.native_ad_media).topToBottom);

        // For this source name, media is expected to be pinned to the parent's bottom.
        replaceAd(ad, "nativeAd", sourcedAd("Pangle", true));
        ad.show();
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(ad.mContainer.getChildAt(0), R.id.native_ad_media).bottomToBottom);

        // With an icon, this source name is expected to put media below the logo and the title
        // after the icon.
        replaceAd(ad, "nativeAd", sourcedAd("Unity Ads", true));
        ad.show();
        View top = ad.mContainer.getChildAt(0);
        assertEquals(R.id.native_ad_logo, params(top, R.id.native_ad_media).topToBottom);
        assertEquals(R.id.native_ad_icon, params(top, R.id.native_ad_title).startToEnd);

        // Without an icon, the title should start at the parent and the icon should be gone.
        replaceAd(ad, "nativeAd", sourcedAd("Unity Ads", false));
        ad.show();
        View topSite = ad.mContainer.getChildAt(0);
        assertEquals(ConstraintLayout.LayoutParams.PARENT_ID, params(topSite, R.id.native_ad_title).startToStart);
        assertEquals(View.GONE, topSite.findViewById(R.id.native_ad_icon).getVisibility());

        // With ad_native_other_same set to 1, the same source is expected to fall back to the
        // layout with media below the body.
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"ad_native_other_same\":\"1\"}"));
        ad.show();
        assertEquals(R.id.native_ad_body, params(ad.mContainer.getChildAt(0), R.id.native_ad_media).topToBottom);
    }

    @Test
    public void nativeCloseStyleComesFromCloudConfig() throws Exception {
        // Style 5;0;1;1 is expected to start the countdown at 5, make the close button 20 dp wide
        // with a bitmap background, and switch to a white container with dark title text.
        SDKManager.getInstance().applyCloudConfig(new JSONObject("{\"ad_native_inters_style\":\"5;0;1;1\"}"));
        AdmobNativeAd ad = create(AdInstType.NativeInters);
        ad.load("native-unit");
        idle();
        ad.show();
        View adView = ad.mContainer.getChildAt(0);

        assertEquals("5", ((TextView) adView.findViewById(R.id.native_dis_time)).getText().toString());
        View close = adView.findViewById(R.id.native_ad_close);
        assertEquals(BaseUtils.dp2px(activity, 20), close.getLayoutParams().width);
        assertTrue(close.getBackground() instanceof BitmapDrawable);
        GradientDrawable background = (GradientDrawable) adView.findViewById(R.id.native_ad_container).getBackground();
        assertEquals(Color.WHITE, background.getColor().getDefaultColor());
        assertEquals(Color.parseColor("#524c4c"), ((TextView) adView.findViewById(R.id.native_ad_title)).getCurrentTextColor());
    }

    @Test
    public void nativeClickOrRenderFailureHidesTheOverlay() throws Exception {
        // Clicking the call-to-action is expected to report click and then close, and to drop the
        // container reference.
        AdmobNativeAd ad = create(AdInstType.Native);
        ad.load("native-unit");
        idle();
        ad.show();
        ad.mContainer.getChildAt(0).findViewById(R.id.native_ad_action).performClick();
        assertEquals(Arrays.asList("ready", "show", "click", "close"), events);
        assertNull(ad.mContainer);

        events.clear();
        // A response with no adapter info is expected to fail rendering: only close is reported
        // and nothing is left under the content view.
        replaceAd(ad, "nativeAd", new NativeAd(new ResponseInfo(null), true));
        ad.show();
        assertEquals(Arrays.asList("close"), events);
        assertNull(ad.mContainer);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void adInfoNamesThePlugAndTheChannelOnceLoaded() throws Exception {
        // Before load, each type's info names the plugin with zero revenue and has no ad_channel;
        // after load, it names the network and repeats the unit ID in two fields.
        for (AdInstType type : new AdInstType[]{AdInstType.Banner, AdInstType.IntersVideo, AdInstType.Reward, AdInstType.Native}) {
            IBBaseAd ad = create(type);
            JSONObject before = new JSONObject(ad.getAdInfo());
            assertEquals("admob", before.getString("ad_plug_name"));
            assertEquals(0.0, before.getDouble("ad_revenue"), 0);
            assertFalse(before.has("ad_channel"));

            ad.load(type.getAdInstType() + "-unit");
            idle();
            JSONObject loaded = new JSONObject(ad.getAdInfo());
            // The type string is the assertion message, so a failure names the ad type that broke.
            assertEquals(type.toString(), "AdMob Network", loaded.getString("ad_channel"));
            assertEquals(type.getAdInstType() + "-unit", loaded.getString("ad_idea"));
            assertEquals(type.getAdInstType() + "-unit", loaded.getString("ad_channel_idea_pos"));
            assertNotNull(loaded.getString("ad_display_name"));
        }
    }
}
