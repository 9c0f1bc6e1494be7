/*
 * Stores a lower-case country code through SDKManager, unless isCountryFlag already returns true.
 * The SIM's country ISO is tried first. The default Locale's country is used when there is no
 * TelephonyManager or the SIM value is empty.
 */
package com.ey.sdk.base.internal.module.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.service.SDKManager;

import java.util.Locale;

/**
 * 首次启动时记录设备国家：优先SIM卡国家，没有时用系统语言的国家
 */
public class DeviceInitializer {
    private static DeviceInitializer instance;

    public static DeviceInitializer getInstance() {
        if (instance == null) {
            instance = new DeviceInitializer();
        }
        return instance;
    }

    public void init(Context context) {
        if (SDKManager.getInstance().isCountryFlag(context)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            // The Locale's country can itself be empty, as with a language-only locale, and is
            // then stored as an empty string.
            country = Locale.getDefault().getCountry();
        }
        Log.i("device ==================================== country:" + country);
        // Locale.getCountry returns upper case, such as US, which is stored here as us.
        SDKManager.getInstance().setCountryCode(context, country.toLowerCase());
    }
}
