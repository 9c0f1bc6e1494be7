/*
 * Holds three native-ad settings in one lazily created instance, each at its default until
 * applyConfig sees a matching key: the interstitial style string, the list of disabled native ad
 * positions, and whether other sources share one layout. Each matched key is also written to
 * filterConfig with its value as a string.
 */
package com.ey.sdk.base.internal.module.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 原生广告配置：原生插屏样式、禁用的原生广告位（;分隔）、其他平台是否使用相同布局
 */
public class NativeAdConfig {
    private static NativeAdConfig instance;
    private String nativeIntersStyle = "3;1;1;0";
    private List<String> nativeDisabled = Collections.emptyList();
    private boolean nativeOtherSame = false;

    public static NativeAdConfig getInstance() {
        if (instance == null) {
            instance = new NativeAdConfig();
        }
        return instance;
    }

    public void applyConfig(JSONObject cloudConfig, JSONObject filterConfig) throws Exception {
        for (Iterator<String> it = cloudConfig.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString turns any value into text, so a numeric 1 and the string "1" both enable
            // nativeOtherSame.
            String value = cloudConfig.optString(key);
            if (key.contains("ad_native_inters_style")) {
                nativeIntersStyle = value;
            } else if (key.contains("ad_native_disable")) {
                // split keeps empty entries in the middle but drops trailing ones, so "a;;b;"
                // gives [a, , b].
                nativeDisabled = Arrays.asList(value.split(";"));
            } else if (key.contains("ad_native_other_same")) {
                nativeOtherSame = "1".equals(value);
            } else {
                // Keys that match none of the three substrings are neither stored nor copied to
                // filterConfig.
                continue;
            }
            filterConfig.put(key, value);
        }
    }

    public String getNativeIntersStyle() {
        return nativeIntersStyle;
    }

    public boolean isNativeDisabled(String mId) {
        // The match is exact and case-sensitive against the split entries, and spaces in the
        // config are not trimmed.
        return nativeDisabled.contains(mId);
    }

    public boolean isNativeOtherSame() {
        return nativeOtherSame;
    }
}
