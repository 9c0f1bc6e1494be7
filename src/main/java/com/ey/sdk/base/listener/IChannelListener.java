/*
 * Receives results from a payment channel: the logged-in user, product queries by type, payment
 * outcomes with their order, and subscription status.
 */
package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * 渠道（登录、商品查询、支付、订阅）回调
 */
public interface IChannelListener {
    void onLoginResult(UserInfo userInfo);

    void onQueryResult(String productType, boolean success);

    void onPaySuccess(EasyOrder order);

    void onPayFailed(EasyOrder order, String msg);

    void onSubStatusResult(UserInfo userInfo);
}
