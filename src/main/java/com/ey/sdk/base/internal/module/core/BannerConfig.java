/*
 * Keeps the banner position from the cloud config in one lazily created instance, starting as an
 * empty string, and copies each matching key into filterConfig as well.
 */
package com.ey.sdk.base.internal.module.core;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 横幅广告配置：ad_banner_pos 为横幅位置
 */
public class BannerConfig {
    private static BannerConfig instance;
    private String bannerPos = "";

    public static BannerConfig getInstance() {
        if (instance == null) {
            instance = new BannerConfig();
        }
        return instance;
    }

    public void applyConfig(JSONObject cloudConfig, JSONObject filterConfig) throws Exception {
        for (Iterator<String> it = cloudConfig.keys(); it.hasNext(); ) {
            String key = it.next();
            // Matching is by substring, so any key containing ad_banner_pos counts, and when
            // several keys match, the last one iterated wins.
            if (key.contains("ad_banner_pos")) {
                bannerPos = cloudConfig.optString(key);
                filterConfig.put(key, bannerPos);
            }
        }
    }

    public String getBannerPos() {
        return bannerPos;
    }
}
