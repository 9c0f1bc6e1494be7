/*
 * Runs cloud-config loading on one background thread and hands the result back on the main thread.
 * The single-thread executor queues the calls, so overlapping loads run one at a time in call
 * order.
 */
package com.ey.sdk.base.internal.module.core;

import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.service.SDKManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * 后台任务：在工作线程取云配置，回到主线程交给回调
 */
public class TaskScheduler {
    private static TaskScheduler instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * No remote config source is set, so the cloud config is the SDK's default config.
     */
    public void loadCloudConfig(Consumer<JSONObject> callback) {
        executor.execute(() -> {
            // A new JSONObject is built from SDKManager's default config on every call, so no two
            // callbacks receive the same object.
            JSONObject cloudConfig = new JSONObject(SDKManager.getInstance().getDefConfig());
            Log.d("cloud config ===================== loaded");
            // Posting to the main Looper makes the callback, and anything it changes, run on the
            // UI thread after this background task has returned.
            new Handler(Looper.getMainLooper()).post(() -> callback.accept(cloudConfig));
        });
    }
}
