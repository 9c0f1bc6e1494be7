/*
 * Hosts the SDK in an Activity: onCreate registers GooglePay as a plugin, starts the SDK and sets
 * up AdMob. It then loads four ad formats, each of which shows itself once ready, and initialises
 * pay, logs in, queries products and buys one. Every lifecycle callback forwards to the SDKManager
 * singleton. Going forward, super runs first; for pause, stop and destroy the SDK runs first and
 * super after.
 */
package com.ey.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ey.sdk.ad.admob.AdmobAd;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.GooglePay;

import java.util.Collections;

import org.json.JSONObject;

/**
 * A game's Activity as the SDK's host: it starts the SDK, forwards its lifecycle, shows one ad of
 * each format as soon as it is ready, and buys one product.
 */
public class ExampleGameActivity extends Activity implements IEasyListener {
    private static final String TAG = "ExampleGame";
    /**
     * One instance is both the registered plugin and the pay object, so lifecycle calls and pay
     * calls reach the same object.
     */
    private final GooglePay googlePay = new GooglePay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initSDK so the plugin receives onCreate during start-up.
        SDKManager.getInstance().addPlugins(Collections.singletonList(googlePay));
        // The Activity is passed twice: as the host and as the SDK's listener.
        SDKManager.getInstance().initSDK(this, this);

        AdmobAd admob = new AdmobAd();
        admob.adInitListener = success -> Log.i(TAG, "ad init result: " + success);
        admob.init(this, new JSONObject());
        // Each format gets its own listener that holds its own ad, so a ready callback shows that
        // ad and no other.
        for (AdInstType type : new AdInstType[]{AdInstType.Banner, AdInstType.IntersVideo, AdInstType.Reward, AdInstType.NativeInters}) {
            IBBaseAd ad = admob.getBaseAd(type);
            // The listener is attached before init and load so no callback is missed; unit names
            // come out as "example-" plus the format name.
            ad.targetListener = new LoggingAdListener(type.getAdInstType(), ad);
            ad.init(this, new JSONObject());
            ad.load("example-" + type.getAdInstType());
        }

        googlePay.channelListener = new LoggingChannelListener();
        // put can throw a checked JSONException; a failed init is only logged, and login, query
        // and pay still run.
        try {
            // productInapp is a comma-separated list of product ids; gem_100 is the product bought
            // below.
            googlePay.init(this, new JSONObject().put("productInapp", "gem_100,gem_500"));
        } catch (Exception e) {
            Log.w(TAG, "pay init: " + e);
        }
        googlePay.login();
        googlePay.queryProducts();
        EasyOrder order = new EasyOrder();
        order.setProductID("gem_100");
        order.setCpOrderID("order-1");
        googlePay.pay(order);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // For pause, stop and destroy the SDK acts before super, the reverse of start and resume.
        SDKManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        SDKManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private static class LoggingAdListener implements IAdListener {
        private final String name;
        private final IBBaseAd ad;

        LoggingAdListener(String name, IBBaseAd ad) {
            this.name = name;
            this.ad = ad;
        }

        @Override
        public void onAdReady() {
            Log.i(TAG, name + " ready, showing it");
            // Shows the ad as soon as it reports ready, with no user action.
            ad.show();
        }

        @Override
        public void onAdFailed(String msg) {
            Log.i(TAG, name + " failed: " + msg);
        }

        @Override
        public void onAdShow() {
            Log.i(TAG, name + " show");
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, name + " close");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, name + " click");
        }

        @Override
        public void onAdReward() {
            Log.i(TAG, name + " reward");
        }

        @Override
        public void onAdRevenue(Object adValue, Object source) {
            // Logs the ad's own info rather than the callback arguments.
            Log.i(TAG, name + " revenue, info: " + ad.getAdInfo());
        }
    }

    private static class LoggingChannelListener implements IChannelListener {
        @Override
        public void onLoginResult(UserInfo userInfo) {
            Log.i(TAG, "login result: uid=" + userInfo.getUid());
        }

        @Override
        public void onQueryResult(String productType, boolean success) {
            Log.i(TAG, "product query " + productType + ": " + success);
        }

        @Override
        public void onPaySuccess(EasyOrder order) {
            Log.i(TAG, "pay success: " + order);
        }

        @Override
        public void onPayFailed(EasyOrder order, String msg) {
            Log.i(TAG, "pay failed: " + msg + " " + order);
        }

        @Override
        public void onSubStatusResult(UserInfo userInfo) {
            Log.i(TAG, "subscription: " + userInfo.getChUserID());
        }
    }
}
