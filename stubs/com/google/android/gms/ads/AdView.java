/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A banner that shows a plain "Test Ad" label once loaded. Each load reports one paid event once
 * the banner is on screen and not paused; destroy drops its listeners.
 */
public class AdView extends TextView {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener paidListener;
    private ResponseInfo responseInfo;
    private boolean impressionDue;
    private boolean paused;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#1565C0"));
        setTextColor(Color.WHITE);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        StandInAds.load(adUnitId, info -> {
            responseInfo = info;
            impressionDue = true;
            setText("Test Ad " + adSize);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            impression();
        }, error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impression();
    }

    private void impression() {
        if (impressionDue && !paused && isAttachedToWindow()) {
            impressionDue = false;
            StandInAds.post(() -> StandInAds.paid(paidListener));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        impression();
    }

    /**
     * Only the listeners are dropped here; Mobile Ads also destroys the ad itself.
     */
    public void destroy() {
        adListener = null;
        paidListener = null;
    }
}
