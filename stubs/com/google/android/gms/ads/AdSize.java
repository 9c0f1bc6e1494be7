/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain replacement
 * that lets the project's ad code run. No network, no real ads.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An inline adaptive banner is as wide as asked and at most maxHeight dp high.
     */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        // The height is always maxHeight here; Mobile Ads may choose less.
        return new AdSize(width, maxHeight);
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
