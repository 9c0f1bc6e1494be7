/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

/**
 * What every stand-in ad shares: loads answer on the main looper; an empty or blank ad unit id
 * fails, any other loads a test ad served by the AdMob network; each impression earns 1000 micros.
 */
public final class StandInAds {
    public static void load(String adUnitId, Consumer<ResponseInfo> loaded, Consumer<LoadAdError> failed) {
        post(() -> {
            if (adUnitId == null || TextUtils.isEmpty(adUnitId.trim())) {
                failed.accept(new LoadAdError("Invalid ad unit id: '" + adUnitId + "'"));
            } else {
                loaded.accept(new ResponseInfo(new AdapterResponseInfo("AdMob Network", adUnitId, "AdMob (default)")));
            }
        });
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void paid(OnPaidEventListener listener) {
        if (listener != null) {
            listener.onPaidEvent(new AdValue("USD", 1000L));
        }
    }
}
