/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInAds;

/**
 * A test native ad: a headline, body, call to action, 4.5 stars and a 16:9 image, with a plain
 * icon when it has one. Its source is whatever its ResponseInfo names.
 */
public class NativeAd {
    private final ResponseInfo responseInfo;
    private final Image icon;
    private final MediaContent mediaContent = new MediaContent(16f / 9f);
    private AdListener adListener;
    private OnPaidEventListener paidListener;

    public NativeAd(ResponseInfo responseInfo, boolean withIcon) {
        this.responseInfo = responseInfo;
        this.icon = withIcon ? new Image(new ColorDrawable(Color.parseColor("#FF8F00"))) : null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Headline, body, call to action and rating are fixed here; the SDK returns each ad's own.
     */
    public String getHeadline() {
        return "Test Ad";
    }

    public String getBody() {
        return "A test ad of the Google Mobile Ads stand-in.";
    }

    public String getCallToAction() {
        return "Install";
    }

    public Double getStarRating() {
        return 4.5;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    void recordImpression() {
        StandInAds.post(() -> StandInAds.paid(paidListener));
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public void destroy() {
        adListener = null;
        paidListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
