/*
 * Holds the per-ad-type sections of the config in adInstConfig, keyed by each AdInstType's name.
 * init restores the copy saved under AD_INST_CONFIG and keeps the Context. applyConfig merges
 * matching keys from the cloud config over that copy, and onPause writes the whole object back.
 */
package com.ey.sdk.base.internal.module.core;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 广告实例配置：云配置中键名为广告实例类型（如intersVideo）的部分，暂停时保存，初始化时恢复
 */
public class ConfigManager {
    private static ConfigManager instance;
    public final JSONObject adInstConfig = new JSONObject();
    private Context context;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // If nothing has been saved yet, or the saved value is empty, adInstConfig stays as it is.
        String saved = StoreUtils.getString(context, "AD_INST_CONFIG");
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        // Malformed saved JSON makes the constructor throw before any key is copied; the error is
        // printed and no saved keys are restored.
        try {
            JSONObject savedConfig = new JSONObject(saved);
            for (Iterator<String> it = savedConfig.keys(); it.hasNext(); ) {
                String key = it.next();
                // Entries are merged one by one into the final field rather than replacing it, and
                // applyConfig later overwrites any key that the cloud config also has.
                adInstConfig.put(key, savedConfig.get(key));
            }
            Log.d("ad inst config ===================== restored:" + adInstConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyConfig(JSONObject cloudConfig, JSONObject filterConfig) throws Exception {
        for (AdInstType type : AdInstType.getAll()) {
            String key = type.getAdInstType();
            // Only exact key names from AdInstType.getAll count, unlike the substring matching of
            // the other config classes.
            if (cloudConfig.has(key)) {
                adInstConfig.put(key, cloudConfig.get(key));
                filterConfig.put(key, cloudConfig.get(key));
            }
        }
    }

    public void onPause() {
        // onPause before init saves nothing, because context is still null.
        if (context != null) {
            StoreUtils.putString(context, "AD_INST_CONFIG", adInstConfig.toString());
        }
    }
}
