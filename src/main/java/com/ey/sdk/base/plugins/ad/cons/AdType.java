/*
 * Enum of six ad categories, each with the string key that getAdType returns; getAll builds a new
 * array of them in declaration order on every call.
 */
package com.ey.sdk.base.plugins.ad.cons;

/**
 * SDK用--广告类型常量
 */
public enum AdType {
    Splash("splash"),
    Banner("banner"),
    Inters("inters"),
    Reward("reward"),
    Native("native"),
    Template("template");

    private final String adType;

    private AdType(String _adType) {
        this.adType = _adType;
    }

    public static AdType[] getAll() {
        return new AdType[]{
                Splash, Banner, Inters, Reward, Native, Template
        };
    }

    public String getAdType() {
        return this.adType;
    }

}
