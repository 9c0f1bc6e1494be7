/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads;

/**
 * An interstitial or rewarded test ad. Showing it reports shown, an impression, one paid event,
 * the reward where there is one, then the dismiss, all on the main looper.
 */
public abstract class FullScreenAd {
    private final ResponseInfo responseInfo;
    private OnPaidEventListener paidListener;
    private FullScreenContentCallback callback;

    protected FullScreenAd(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showFullScreen(Runnable reward) {
        FullScreenContentCallback shown = callback;
        // Runs straight through; Mobile Ads waits for the user to close the ad.
        StandInAds.post(() -> {
            if (shown != null) {
                shown.onAdShowedFullScreenContent();
                shown.onAdImpression();
            }
            StandInAds.paid(paidListener);
            if (reward != null) {
                reward.run();
            }
            if (shown != null) {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
