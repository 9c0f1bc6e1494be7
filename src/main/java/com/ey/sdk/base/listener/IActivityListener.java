/*
 * Mirrors the Activity lifecycle callbacks as default methods that do nothing, so an implementer
 * overrides only the ones it needs. Only onCreate receives the Activity itself.
 */
package com.ey.sdk.base.listener;

import android.app.Activity;
import android.content.Intent;

/**
 * 宿主Activity的生命周期，插件只覆盖它需要的方法
 */
public interface IActivityListener {
    default void onCreate(Activity activity) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
