/*
 * Loads and shows one AdMob interstitial at a time. load refuses to run while a request is pending
 * or an ad is ready. On success it stores the ad with its response info and a paid listener, then
 * signals onAdReady. show installs a full-screen callback on that ad and displays it, and the
 * callback resets the shared ready, revenue and ad fields as the ad opens, closes or fails. Each
 * outcome is forwarded to targetListener when one is set.
 */
package com.ey.sdk.ad.admob;

import androidx.annotation.NonNull;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;

/**
 * admob中的插屏广告类
 */
public class AdmobInterstitialAd extends IBBaseAd {
    /**
     * Non-null from a successful load until the shown ad is dismissed or fails to show, or until a
     * later load fails.
     */
    private InterstitialAd interstitialAd;
    private ResponseInfo responseInfo;

    @Override
    public String getAdInfo() {
        try {
            // Created lazily so getAdInfo works even if no JSON object was set up; fields from the
            // fill are added only when responseInfo is set.
            if (adInfoJson == null) {
                adInfoJson = new JSONObject();
            }

            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);//广告营收，美金
            if (responseInfo != null) {
                adInfoJson.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_idea", adPosId);
                adInfoJson.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public void load(String posId) {
        if (loading) {
            Log.w("InterstitialAd is already loading. ignored");
            return;
        }

        // A ready ad must be shown before another load is accepted; ready drops as soon as the ad
        // appears on screen, so loading can resume while it is still displayed.
        if (ready) {
            Log.w("InterstitialAd is already loaded. ignored");
            return;
        }

        this.adPosId = posId;
        Log.d("InterstitialAd load begin. admob posId:" + this.adPosId);
        loading = true;
        ready = false;

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, adPosId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                Log.i("InterstitialAd load platform ============================= " +
                        interstitialAd.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());

                loading = false;
                ready = true;
                // The outer-class qualifier is needed because the callback parameter has the same
                // name as the field.
                AdmobInterstitialAd.this.interstitialAd = interstitialAd;
                responseInfo = AdmobInterstitialAd.this.interstitialAd.getResponseInfo();
                AdmobInterstitialAd.this.interstitialAd.setOnPaidEventListener(value -> {
                    // Micros to dollars, e.g. 1500000 micros gives 1.5.
                    revenue = value.getValueMicros() / 1000000d;

                    if (targetListener != null) {
                        targetListener.onAdRevenue(value, AdmobInterstitialAd.this.interstitialAd);
                    }

                    Log.i("InterstitialAd revenue ============================= value:" + revenue + " code:" + value.getCurrencyCode());
                });

                if (targetListener != null) {
                    targetListener.onAdReady();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                loading = false;
                ready = false;
                // A failure clears any ad still held, including one currently on screen, whose
                // later dismissal then leaves the fields alone.
                interstitialAd = null;
                responseInfo = null;

                if (targetListener != null) {
                    targetListener.onAdFailed("InterstitialAd ad is load fail msg : " + loadAdError.getMessage());
                }
            }
        });
    }

    @Override
    public void show() {
        // Calling show with nothing loaded does nothing and sends no callback.
        if (interstitialAd != null) {
            // The shown ad is captured so that its dismissal clears the fields only if no newer ad
            // has replaced it.
            final InterstitialAd shownAd = interstitialAd;
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    ready = false;
                    if (targetListener != null) {
                        targetListener.onAdShow();
                    }
                }

                @Override
                public void onAdImpression() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Revenue is reset on every dismissal, even if a newer ad has loaded in the
                    // meantime.
                    revenue = 0.0;
                    // An ad loaded while this one was on screen stays ready.
                    if (interstitialAd == shownAd) {
                        ready = false;
                        interstitialAd = null;
                    }
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    // A failed show is reported as a close, not a failure, and the ad is dropped,
                    // so a new load is needed.
                    ready = false;
                    interstitialAd = null;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (targetListener != null) {
                        targetListener.onAdClick();
                    }
                }
            });
            // The callback is set before show so that the opening and closing of this ad are
            // caught.
            interstitialAd.show(mActivity);
        }
    }
}
