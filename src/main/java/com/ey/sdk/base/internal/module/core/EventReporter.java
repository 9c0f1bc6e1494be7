/*
 * Writes an event name to the SDK log when SDKManager.isCanReport allows it for the main Activity,
 * and drops the event otherwise.
 */
package com.ey.sdk.base.internal.module.core;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.service.SDKManager;

/**
 * 事件上报：没有配置统计服务，事件写入日志；受SDKManager.isCanReport控制
 */
public class EventReporter {
    private static EventReporter instance;

    public static EventReporter getInstance() {
        if (instance == null) {
            instance = new EventReporter();
        }
        return instance;
    }

    public void report(String event) {
        SDKManager manager = SDKManager.getInstance();
        // The check runs on every call, so a change in SDKManager takes effect from the next
        // event.
        if (!manager.isCanReport(manager.getMainActivity())) {
            return;
        }
        Log.i("event report ===================== " + event);
    }
}
