/*
 * Base for a payment channel plugin. It returns itself as its activity listener, so lifecycle
 * calls routed through SdkPlugin reach the channel's own overrides. Subclasses implement login,
 * product and subscription queries, payment and store actions, and report results through
 * channelListener.
 */
package com.ey.sdk.base.plugins.channel;

import android.content.Context;

import com.ey.sdk.base.internal.module.core.SdkPlugin;
import com.ey.sdk.base.listener.IActivityListener;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;

import org.json.JSONObject;

/**
 * 支付渠道插件：自身就是宿主生命周期的监听，加入SDKManager后收到onResume等回调
 */
public abstract class IBChannel implements SdkPlugin, IActivityListener {
    public IChannelListener channelListener;

    @Override
    public IActivityListener getActivityListener() {
        return this;
    }

    public abstract void init(Context context, JSONObject config);

    public abstract void login();

    public abstract void queryProducts();

    public abstract String getProductInfo();

    public abstract void pay(EasyOrder order);

    public abstract void querySubStatus();

    public abstract String getAllSubInfo();

    public abstract void showReviewAlert();

    public abstract void startAppStore(String packageName);
}
