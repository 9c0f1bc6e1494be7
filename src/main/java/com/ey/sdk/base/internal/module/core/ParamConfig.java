/*
 * Collects five named defaults from the cloud config into params under their short names, and
 * copies each matched key into filterConfig under its original name.
 */
package com.ey.sdk.base.internal.module.core;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 默认参数配置：插屏间隔、插屏次数和事件上报等级
 */
public class ParamConfig {
    private static ParamConfig instance;
    private static final String[] PARAM_KEYS = {"time_intersshow_after_inters_newuser", "time_intersshow_after_inters_olduser",
            "num_intersshow_newuser", "num_intersshow_olduser", "event_report_level"};
    public final JSONObject params = new JSONObject();

    public static ParamConfig getInstance() {
        if (instance == null) {
            instance = new ParamConfig();
        }
        return instance;
    }

    public void applyConfig(JSONObject cloudConfig, JSONObject filterConfig) throws Exception {
        for (Iterator<String> it = cloudConfig.keys(); it.hasNext(); ) {
            String key = it.next();
            for (String name : PARAM_KEYS) {
                // Matching is by substring, so a cloud key such as x_num_intersshow_newuser is
                // stored as num_intersshow_newuser. The break makes each cloud key feed only the
                // first matching name, and when two cloud keys map to the same name, the later one
                // wins.
                if (key.contains(name)) {
                    params.put(name, cloudConfig.get(key));
                    filterConfig.put(key, cloudConfig.get(key));
                    break;
                }
            }
        }
    }
}
