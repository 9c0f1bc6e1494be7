/*
 * Billing state listener that passes each setup result or disconnection to pay.scheduler, so the
 * BillingConnectCallback runs on that executor rather than on the thread the billing library calls
 * from. A disconnection reaches the callback as a connection failure.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;

class GooglePay$3 implements BillingClientStateListener {
    public final GooglePay pay;
    public final BillingConnectCallback callback;

    @Override
    public void onBillingServiceDisconnected() {
        GooglePay.logMessage("checkBillingClient onBillingServiceDisconnected");
        pay.scheduler.execute(new GooglePay$3$1(this));
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        pay.scheduler.execute(new GooglePay$3$2(this, billingResult));
    }

    public GooglePay$3(GooglePay pay, BillingConnectCallback callback) {
        this.pay = pay;
        this.callback = callback;
    }
}
