/*
 * Enum of ad instance kinds, each carrying the string key that getAdInstType returns.
 */
package com.ey.sdk.base.plugins.ad.cons;

public enum AdInstType {
    Splash("splash"),
    Banner("banner"),
    NativeBanner("nativeBanner"),
    IntersVideo("intersVideo"),
    NativeInters("nativeInters"),
    TemplateInters("templateInters"),
    Reward("reward"),
    Native("native"),
    Template("template");

    private final String instAdType;

    private AdInstType(String _adType) {
        this.instAdType = _adType;
    }

    /**
     * Builds a new array on each call, listing all nine constants in declaration order, so callers
     * may change it freely.
     */
    public static AdInstType[] getAll() {
        return new AdInstType[]{
                Splash, Banner,
                NativeBanner,
                IntersVideo, NativeInters,
                TemplateInters,
                Reward, Native, Template
        };
    }

    public String getAdInstType() {
        return this.instAdType;
    }
}
