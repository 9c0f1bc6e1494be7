/*
 * Runnable that carries a billing setup result to the waiting BillingConnectCallback. GooglePay$3
 * runs it on pay.scheduler.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

class GooglePay$3$2 implements Runnable {
    public final GooglePay$3 stateListener;
    public final BillingResult billingResult;

    @Override
    public void run() {
        // Any setup result other than OK is passed to the callback as a connection failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            GooglePay.logMessage("checkBillingClient onBillingSetupFinished: responseCode=OK");
            // Hands over the client stored on pay, not one taken from the result, so callers
            // always receive pay.billingClient.
            stateListener.callback.onConnectSuccess(stateListener.pay.billingClient);
        } else {
            GooglePay.logMessage("checkBillingClient onBillingSetupFinished: responseCode=" + billingResult.getResponseCode()
                    + " ,debugMessage=" + billingResult.getDebugMessage());
            stateListener.callback.onConnectFailed();
        }
    }

    public GooglePay$3$2(GooglePay$3 stateListener, BillingResult billingResult) {
        this.stateListener = stateListener;
        this.billingResult = billingResult;
    }
}
