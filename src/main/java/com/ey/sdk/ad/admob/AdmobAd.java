/*
 * Initializes the Google Mobile Ads SDK on a new thread and maps each requested ad format to its
 * admob wrapper class. When the SDK's completion callback fires, init logs every adapter's status
 * and the elapsed time, then reports success to the inherited init listener. getBaseAd hands out a
 * fresh, unloaded ad object on each call.
 */
package com.ey.sdk.ad.admob;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.IBAd;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Map;

import org.json.JSONObject;

/**
 * admob实现广告的类
 */
public class AdmobAd extends IBAd {

    @Override
    public void init(Context context, JSONObject config) {
        final long curTime = System.currentTimeMillis();
        new Thread(() -> MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                if (status != null) {
                    Log.d(String.format("Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
            // Elapsed time is measured from before the thread started, and the log shows whole
            // seconds, so 1999 ms prints as 1.
            long initTimeCost = System.currentTimeMillis() - curTime;
            Log.i("admob ==================================== init time:"
                    + (initTimeCost / 1000));
            // Success is reported whatever the adapter statuses say.
            adInitListener.onInitResult(true);
        })).start();

    }

    @Override
    public IBBaseAd getBaseAd(AdInstType type) {
        switch (type) {
            case Banner:
                return new AdmobBannerAd();
            case Native:
            case NativeInters: //admob综合插屏处理和原生一致
                return new AdmobNativeAd();
            case IntersVideo:
                return new AdmobInterstitialAd();
            case Reward:
                return new AdmobRewardAd();
            // Formats with no admob wrapper yield null, which callers must handle.
            default:
                return null;
        }
    }
}
