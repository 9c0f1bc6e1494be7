/*
 * Base for a single ad. Its constructor captures SDKManager's main Activity and registers the
 * object with AdSessionManager, so every subclass instance receives host pause, resume and destroy
 * with no further setup. Subclasses must implement load, show and getAdInfo, and the other hooks
 * do nothing by default.
 */
package com.ey.sdk.base.plugins.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ey.sdk.base.internal.module.core.AdSessionManager;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * 单个广告实例：创建时取SDK的主Activity并加入AdSessionManager，随宿主暂停、恢复和销毁
 */
public abstract class IBBaseAd {
    public Activity mActivity;
    public ViewGroup mContainer;
    public IAdListener targetListener;
    public String adPosId;
    public boolean loading = false;
    public boolean ready = false;
    public double revenue = 0.0;
    public JSONObject adInfoJson = new JSONObject();

    public IBBaseAd() {
        // The Activity is read once at construction, so an ad keeps whatever getMainActivity
        // returned at that moment.
        mActivity = SDKManager.getInstance().getMainActivity();
        AdSessionManager.getInstance().addAd(this);
    }

    public abstract void load(String posId);

    public abstract void show();

    public abstract String getAdInfo();

    public void hide() {
    }

    public void init(Context context, JSONObject config) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
