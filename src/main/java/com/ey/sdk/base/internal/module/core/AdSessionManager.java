/*
 * Keeps one lazily created instance that holds every IBBaseAd, since the IBBaseAd constructor
 * registers itself through addAd. Host pause and resume go to each ad in creation order. Destroy
 * calls each ad's onDestroy and then empties the list, so ads created after that start a fresh
 * list.
 */
package com.ey.sdk.base.internal.module.core;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存已创建的广告，把宿主的暂停、恢复和销毁转给它们
 */
public class AdSessionManager {
    private static AdSessionManager instance;
    public final List<IBBaseAd> ads = new ArrayList<>();

    public static AdSessionManager getInstance() {
        if (instance == null) {
            instance = new AdSessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        Log.d("ad session ===================== ads:" + ads.size());
    }

    public void addAd(IBBaseAd ad) {
        ads.add(ad);
    }

    public void onPause() {
        for (IBBaseAd ad : ads) {
            ad.onPause();
        }
    }

    public void onResume() {
        for (IBBaseAd ad : ads) {
            ad.onResume();
        }
    }

    public void onDestroy() {
        for (IBBaseAd ad : ads) {
            ad.onDestroy();
        }
        // The list is cleared only after the loop, because removing items during the for-each
        // would throw ConcurrentModificationException.
        ads.clear();
    }
}
