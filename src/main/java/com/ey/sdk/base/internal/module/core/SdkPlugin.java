/*
 * A plugin exposes one IActivityListener through which it receives the host Activity's lifecycle.
 */
package com.ey.sdk.base.internal.module.core;

import com.ey.sdk.base.listener.IActivityListener;

/**
 * SDKManager管理的插件，宿主生命周期通过它的监听转发
 */
public interface SdkPlugin {
    IActivityListener getActivityListener();
}
