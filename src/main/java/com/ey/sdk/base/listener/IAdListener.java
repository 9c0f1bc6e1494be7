/*
 * Events from one ad instance; the revenue arguments are typed Object so each ad platform can pass
 * its own classes.
 */
package com.ey.sdk.base.listener;

/**
 * 广告回调，onAdRevenue带上广告平台的收益值和广告对象
 */
public interface IAdListener {
    void onAdReady();

    void onAdFailed(String msg);

    void onAdShow();

    void onAdClose();

    void onAdClick();

    void onAdReward();

    void onAdRevenue(Object adValue, Object ad);
}
