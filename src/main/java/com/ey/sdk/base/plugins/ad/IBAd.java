/*
 * Base for an ad platform plugin: init sets up the platform with its config, getBaseAd returns an
 * ad object for a given AdInstType, and adInitListener receives the init result.
 */
package com.ey.sdk.base.plugins.ad;

import android.content.Context;

import com.ey.sdk.base.listener.IAdInitListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import org.json.JSONObject;

/**
 * 广告平台插件：初始化平台SDK，按类型创建广告
 */
public abstract class IBAd {
    public IAdInitListener adInitListener;

    public abstract void init(Context context, JSONObject config);

    public abstract IBBaseAd getBaseAd(AdInstType type);
}
