/*
 * Wraps one AdMob AdView as a banner that is loaded first and later placed into an on-screen
 * container. init reads the position and height from config. load builds the AdView and its
 * listeners once and then requests an ad; the listeners update the shared loading, ready,
 * responseInfo and revenue state and forward events to targetListener. show builds the container
 * on first use and attaches the view, hide tears the container down while keeping the AdView, and
 * the lifecycle methods pause, resume or destroy it.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.AdUtils;
import com.ey.sdk.base.common.utils.BaseUtils;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONObject;

/**
 * admob Banner广告类
 */
public class AdmobBannerAd extends IBBaseAd {
    private AdView bannerView;
    /**
     * Set from the AdView on a fill or paid event, and cleared at each new request or failure, so
     * getAdInfo reports only the current fill.
     */
    private ResponseInfo responseInfo;

    private String bannerPos = AdUtils.POS_BOTTOM;
    /**
     * Height in dp; init raises configured values below 60 to 60, and the portrait paths raise it
     * again to at least 65.
     */
    private int bannerHeight = 60;

    @Override
    public String getAdInfo() {
        try {
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            // The network fields are added only once a fill exists; any exception here is printed
            // and the JSON built so far is still returned.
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
    public void hide() {
        // Only a shown banner is torn down, so onAdClose fires once per show and a second hide
        // does nothing. The AdView itself is not destroyed, so a later show can attach it to a
        // fresh container.
        if (mContainer != null) {
            revenue = 0.0;
            ready = false;
            mContainer.removeAllViews();
            AdUtils.destroySelf(mContainer);
            mContainer = null;

            if (targetListener != null) {
                targetListener.onAdClose();
            }
        }
    }

    @Override
    public void init(Context context, JSONObject config) {
        if (config.has("banner_pos")) {
            bannerPos = config.optString("banner_pos");
        }

        if (config.has("banner_height")) {
            // For example banner_height 40 becomes 60, while 90 stays 90.
            bannerHeight = Math.max(config.optInt("banner_height"), 60);
        }
    }

    @Override
    public void load(String posId) {
        if (loading) {
            Log.w("BannerAd is already loading. ignored");
            return;
        }

        // adPosId is stored before the empty check, so an empty id still overwrites the previous
        // one even though no request is made.
        this.adPosId = posId;
        Log.d("BannerAd load begin. admob posId:" + this.adPosId);

        loading = true;
        ready = false;

        if (TextUtils.isEmpty(adPosId)) {
            Log.w("BannerAd ==================================  posId is empty");
            loading = false;
            return;
        }

        // The AdView, its size and its ad unit id are fixed by the first load that passes the
        // checks; later loads reuse it and only send a fresh request.
        if (bannerView == null) {
            bannerView = new AdView(mActivity);
            bannerView.setAdUnitId(adPosId);

            // 横屏用固定尺寸，竖屏用按屏宽计算的内联自适应尺寸
            boolean isLandscape = BaseUtils.isLandscape(mActivity);
            if (isLandscape) {
                bannerView.setAdSize(AdSize.BANNER);
            } else {
                DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;

                int widthDp = BaseUtils.px2dip(mActivity, widthPixels);
                // The height argument is the maximum inline height; with the default bannerHeight
                // of 60 it becomes 65.
                AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(widthDp, Math.max(bannerHeight, 65));
                Log.d("BannerAd load size :" + adSize);
                bannerView.setAdSize(adSize);
            }

            bannerView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    ready = false;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    loading = false;
                    ready = false;
                    responseInfo = null;

                    if (targetListener != null) {
                        targetListener.onAdFailed("BannerAd ad is load fail msg : " + adError.getMessage());
                    }
                }

                @Override
                public void onAdLoaded() {
                    loading = false;
                    ready = true;
                    responseInfo = bannerView.getResponseInfo();
                    if (targetListener != null) {
                        targetListener.onAdReady();
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                    if (targetListener != null) {
                        targetListener.onAdClick();
                    }
                }
            });

            bannerView.setOnPaidEventListener(value -> {
                // A paid event marks the banner as no longer ready. Revenue arrives in micros, so
                // 2500 micros gives 0.0025.
                ready = false;
                responseInfo = bannerView.getResponseInfo();
                revenue = value.getValueMicros() / 1000000d;
                String curValue = String.format("%.10f", revenue);
                Log.d("banner =============== value: " + curValue);

                if (targetListener != null) {
                    targetListener.onAdRevenue(value, bannerView);
                }
            });
        }

        // Clearing here keeps getAdInfo from reporting the previous fill while this request is
        // pending.
        responseInfo = null;
        AdRequest request = new AdRequest.Builder().build();
        bannerView.loadAd(request);
    }

    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void onPause() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void show() {
        if (mContainer == null) {
            // A non-empty position from SDKManager overrides the one from config, and it only
            // takes effect when the container is first built.
            if (!TextUtils.isEmpty(SDKManager.getInstance().getBannerPos())) {
                bannerPos = SDKManager.getInstance().getBannerPos();
            }
            mContainer = AdUtils.generateBannerViewContainer(mActivity, bannerPos);
            mContainer.setBackgroundColor(Color.WHITE);

            // Container sizes match the load sizes: 320x50 dp, the standard banner, in landscape,
            // and the same at-least-65 dp height as the adaptive request in portrait.
            if (BaseUtils.isLandscape(mActivity)) {
                ViewGroup.LayoutParams vParams = mContainer.getLayoutParams();
                vParams.width = BaseUtils.dp2px(mActivity, 320.0F);
                vParams.height = BaseUtils.dp2px(mActivity, 50.0F);
                mContainer.setLayoutParams(vParams);
            } else {
                ViewGroup.LayoutParams vParams = mContainer.getLayoutParams();
                vParams.height = BaseUtils.dp2px(mActivity, Math.max(bannerHeight, 65));
                mContainer.setLayoutParams(vParams);
            }
        }

        // Showing before any load leaves the container empty and sends no onAdShow; removing old
        // children first lets repeated shows reattach the same view.
        if (bannerView != null) {
            mContainer.removeAllViews();
            mContainer.addView(bannerView);
            if (targetListener != null) {
                targetListener.onAdShow();
            }
        }
    }
}
