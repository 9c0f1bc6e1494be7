/*
 * Holds an ad's unit ID and its Google Mobile Ads ResponseInfo as two plain settable fields, with
 * no checks for null.
 */
package com.ey.sdk.ad.admob;

import com.google.android.gms.ads.ResponseInfo;

/**
 * 原生广告收益回调中的广告信息：广告位ID和加载它的平台信息
 */
public class AdmobRevenue {
    private String adUnitId;
    private ResponseInfo responseInfo;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
