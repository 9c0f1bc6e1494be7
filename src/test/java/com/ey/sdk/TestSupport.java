/*
 * Helpers used by the Robolectric tests. resetSdk clears each listed singleton by setting its
 * static instance field to null through reflection, then resets the pay base URL and empties the
 * captured log. waitFor drives the main looper until a condition holds, and logged searches the
 * captured log under Log.TAG.
 */
package com.ey.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.internal.module.core.AdSessionManager;
import com.ey.sdk.base.internal.module.core.BannerConfig;
import com.ey.sdk.base.internal.module.core.ConfigManager;
import com.ey.sdk.base.internal.module.core.DeviceInitializer;
import com.ey.sdk.base.internal.module.core.EventReporter;
import com.ey.sdk.base.internal.module.core.NativeAdConfig;
import com.ey.sdk.base.internal.module.core.ParamConfig;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.data.net.PayConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * Shared by the tests: a fresh SDK for each test, waiting on the main looper, and the SDK's log.
 */
public final class TestSupport {
    /**
     * Each listed class must declare a static field named instance, or getDeclaredField throws
     * NoSuchFieldException and the reset fails.
     */
    private static final Class<?>[] SINGLETONS = {SDKManager.class, AdSessionManager.class, BannerConfig.class,
            ConfigManager.class, DeviceInitializer.class, EventReporter.class, NativeAdConfig.class, ParamConfig.class};

    public static void resetSdk() throws Exception {
        for (Class<?> type : SINGLETONS) {
            Field field = type.getDeclaredField("instance");
            // The fields are private, so access checks are switched off before null is written.
            field.setAccessible(true);
            field.set(null, null);
        }
        PayConfig.baseUrl = "";
        ShadowLog.clear();
    }

    /**
     * Runs the main looper until the condition holds, for at most 30 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        // The condition is checked before each pass, so a condition that is already true returns
        // without idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // Idling runs the tasks queued on the main looper, such as callbacks posted from
            // background threads, and the short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Log.TAG)) {
            // This is a substring match, so any longer message that contains the text counts.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
