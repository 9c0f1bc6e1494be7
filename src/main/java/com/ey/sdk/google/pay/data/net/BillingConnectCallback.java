/*
 * Reports whether connecting to Google Play Billing succeeded, passing the connected BillingClient
 * on success.
 */
package com.ey.sdk.google.pay.data.net;

import com.android.billingclient.api.BillingClient;

/**
 * Google商店连接结果
 */
public interface BillingConnectCallback {
    void onConnectSuccess(BillingClient billingClient);

    void onConnectFailed();
}
