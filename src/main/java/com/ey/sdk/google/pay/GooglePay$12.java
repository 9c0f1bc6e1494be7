/*
 * Completes a Google Play in-app purchase once checkBillingClient supplies a connected billing
 * client. On connection it starts an asynchronous consume of the purchase token. It also
 * acknowledges the purchase if Play has not yet done so. Then, without waiting for either result,
 * it reports the order as paid unless the token is already in the "EasyGooglePurchasedTokenTable"
 * preferences. A consume failure reconnects through checkBillingClient and resends the same params
 * to the same listener, so one retry counter spans every attempt. A connection failure, or any
 * exception thrown during setup, reports the order as failed.
 */
package com.ey.sdk.google.pay;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;

class GooglePay$12 implements BillingConnectCallback {
    public final GooglePay googlePay;
    public final Purchase purchase;
    public final EasyOrder order;

    public GooglePay$12(final GooglePay pay, final Purchase purchase, final EasyOrder order) {
        this.googlePay = pay;
        this.purchase = purchase;
        this.order = order;
    }
    
    @Override
    public void onConnectFailed() {
        GooglePay.logMessage("2 Failed to link to Google Store during consumption execution");
        googlePay.notifyPayFailed(order, null, "2 Failed to link to Google Store during consumption execution");
    }
    
    @Override
    public void onConnectSuccess(final BillingClient billingClient) {
        try {
            final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // The consume result arrives later on this listener, and it only drives logging and
            // retries. It never changes the pay result reported further down.
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                // Counts failed consume responses for this purchase. Retries hand this same
                // listener back in, so the count carries over across reconnects.
                public int retryCount = 0;
                
                @Override
                public void onConsumeResponse(final BillingResult billingResult, final String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        GooglePay.logMessage("2 handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + purchaseToken);
                    } else {
                        GooglePay.logMessage("2 handleINAPPPurchase onConsumeResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        // reconnect and retry the consumption, at most three times
                        if (this.retryCount < 3) {
                            // The listener captures itself so the reconnect callback can reuse it.
                            // The check runs before the increment, so failures seen at counts 0, 1
                            // and 2 each retry and the fourth failure stops, giving up to four
                            // consume attempts.
                            final ConsumeResponseListener listener = this;
                            // If reconnecting fails, the empty onConnectFailed ends the retry
                            // chain with nothing reported.
                            googlePay.checkBillingClient(new BillingConnectCallback() {
                                @Override
                                public void onConnectFailed() {
                                }
                                
                                @Override
                                public void onConnectSuccess(final BillingClient billingClient) {
                                    try {
                                        billingClient.consumeAsync(params, listener);
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        ++this.retryCount;
                    }
                }
            });
            // The acknowledgement is sent alongside the consume, and only when Play reports the
            // purchase as unacknowledged. Its result is only logged.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            GooglePay.logMessage("22 handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                        } else {
                            GooglePay.logMessage("22 handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                        }
                    }
                });
            }
            final String purchaseToken = purchase.getPurchaseToken();
            // The token table holds tokens already reported as paid, so a purchase handled a
            // second time does not notify success again.
            if (googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(purchaseToken)) {
                GooglePay.logMessage("2 handleINAPPPurchase existPurchasedToken is true");
            } else {
                GooglePay.logMessage(this + "2 handleINAPPPurchase Pay Success " + googlePay.channelListener);
                // With no channel listener nothing is reported and the token is not saved, so a
                // later pass over the same purchase can still deliver success.
                if (googlePay.channelListener != null) {
                    order.setState(true);
                    GooglePay.logMessage("2 handleINAPPPurchase onPaySuccess=" + order);
                    GooglePay.onInternalPaySuccess(googlePay, order);
                    GooglePay.savePurchasedToken(googlePay, purchase.getPurchaseToken());
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception here, such as from reading the preferences, reports failure even
            // though the consume and acknowledge calls may already have been sent.
            googlePay.notifyPayFailed(order, null, ex.getMessage());
        }
    }
}
