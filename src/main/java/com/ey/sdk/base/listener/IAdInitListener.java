/*
 * Receives one flag telling whether an ad platform SDK finished initialising successfully.
 */
package com.ey.sdk.base.listener;

/**
 * 广告SDK初始化结果
 */
public interface IAdInitListener {
    void onInitResult(boolean success);
}
