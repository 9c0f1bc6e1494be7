package com.ey.sdk.base.listener;

/**
 * 游戏（宿主）传给initSDK的监听
 */
public interface IEasyListener {
}
