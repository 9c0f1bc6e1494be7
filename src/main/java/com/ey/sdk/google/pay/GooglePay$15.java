/*
 * Checks a subscription purchase against a server response and turns it into a result for the
 * order. onResponse reads "code" and "data" from the response map. On a "200" reply it waits for a
 * billing connection through pay.checkBillingClient. It then acknowledges the purchase with the
 * store when needed, records a SubscriptionStatus in pay.subscriptions, and reports success or
 * failure. onFailure re-sends the same request a limited number of times before reporting a
 * network failure through pay.notifyPayFailed.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;
import com.ey.sdk.google.pay.data.net.SubscriptionStatus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GooglePay$15 implements Callback<Map<String, Object>> {
    public final GooglePay pay;
    public final String productId;
    public final EasyOrder order;
    public final Purchase purchase;
    /**
     * Counts failed requests. The same instance is re-enqueued, so the count carries across
     * retries. Failures with counts 0 and 1 retry, and the third failure (count 2) reports
     * failure, giving three attempts in all.
     */
    public int retryCount;

    @Override
    public void onFailure(Call<Map<String, Object>> call, Throwable th) {
        GooglePay.logMessage("handlePurchase getSubscription onFailure=" + th.toString());
        th.printStackTrace();
        if (retryCount > 1) {
            GooglePay.logMessage("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
            pay.notifyPayFailed(order, null, "Request for server verification failed, please check the network");
        } else {
            // A Retrofit Call runs only once, so a clone is sent. Passing this keeps retryCount
            // shared between attempts.
            call.clone().enqueue(this);
        }
        retryCount++;
    }

    @Override
    public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
        try {
            Map<String, Object> body = response.body();
            GooglePay.logMessage("getSubscription onResponse=" + body);
            String code;
            Map data;
            if (body != null) {
                // A value of another type makes these casts throw; the outer catch reports that as
                // a payment failure.
                code = (String) body.get("code");
                data = (Map) body.get("data");
            } else {
                code = null;
                data = null;
            }
            // All four conditions must hold. Otherwise the failure message is taken from the HTTP
            // response, even when the HTTP status itself was successful.
            if (response.isSuccessful() && code != null && code.equals("200") && data != null) {
                // The casts assume numbers arrive as Double. A missing value becomes -1.0, which
                // matches none of the states tested later, so a missing paymentState counts as
                // unpaid and a missing acknowledgementState skips acknowledgement.
                Double paymentStateValue = (Double) data.get("paymentState");
                double paymentState = paymentStateValue != null ? paymentStateValue.doubleValue() : -1.0;
                Double acknowledgementStateValue = (Double) data.get("acknowledgementState");
                double acknowledgementState = acknowledgementStateValue != null ? acknowledgementStateValue.doubleValue() : -1.0;
                Double expiryTimeValue = (Double) data.get("expiryTimeMillis");
                // A missing expiry becomes 0, which is never later than the current time, so the
                // subscription is recorded as invalid.
                long expiryTimeMillis = expiryTimeValue != null ? expiryTimeValue.longValue() : 0L;
                pay.checkBillingClient(new BillingConnectCallback() {
                    // Stores the subscription state and reports the result of the order
                    public final void confirmPurchase() {
                        GooglePay.logMessage("handleSUBSPurchase confirmPurchase");
                        SubscriptionStatus status = new SubscriptionStatus();
                        status.productId = GooglePay$15.this.productId;
                        // The expiry is stored in whole seconds, for example 90,500 ms becomes 90.
                        status.expireTime = expiryTimeMillis / 1000L;
                        long currentTimeMillis = System.currentTimeMillis();
                        // expireValid is set to true only when the expiry lies strictly in the
                        // future; an expiry equal to the current time is not valid.
                        if (expiryTimeMillis > currentTimeMillis) {
                            status.expireValid = true;
                        }
                        // The map is keyed by productId, so a later check for the same product
                        // replaces the earlier status.
                        GooglePay$15.this.pay.subscriptions.put(status.productId, status);
                        GooglePay.logMessage(status.toString());
                        if (status.expireValid) {
                            GooglePay.logMessage(this + " Subscription onPaySuccess "
                                    + GooglePay$15.this.pay.channelListener);
                            // With no listener, a valid subscription is still recorded, but
                            // neither success nor failure is reported for the order.
                            if (GooglePay$15.this.pay.channelListener != null) {
                                GooglePay$15.this.order.setState(true);
                                GooglePay.logMessage("handleSUBSPurchase onPaySuccess " + GooglePay$15.this.order);
                                GooglePay.onInternalPaySuccess(GooglePay$15.this.pay, GooglePay$15.this.order);
                            }
                        } else {
                            GooglePay.logMessage("Subscription invalid");
                            GooglePay$15.this.pay.notifyPayFailed(GooglePay$15.this.order, null, "Subscription invalid");
                        }
                    }

                    @Override
                    public void onConnectFailed() {
                        GooglePay.logMessage("Failed to link to Google Store during consumption execution");
                        GooglePay$15.this.pay.notifyPayFailed(GooglePay$15.this.order, null,
                                "Failed to link to Google Store during consumption execution");
                    }

                    @Override
                    public void onConnectSuccess(BillingClient client) {
                        try {
                            // Only payment states 1.0 and 2.0 go on to acknowledgement and
                            // recording; any other value, including the -1.0 used for a missing
                            // field, fails the order.
                            if (1.0 != paymentState && 2.0 != paymentState) {
                                GooglePay.logMessage("The product has not been paid yet");
                                GooglePay$15.this.pay.notifyPayFailed(GooglePay$15.this.order, null,
                                        "The product has not been paid yet");
                            } else {
                                // Acknowledgement is asynchronous, and confirmPurchase below runs
                                // without waiting for its result, so the order outcome does not
                                // depend on it.
                                if (0.0 == acknowledgementState) {
                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(GooglePay$15.this.purchase.getPurchaseToken()).build();
                                    client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                                        // Counts failed acknowledgement responses. The same
                                        // listener is passed to each retry, so failures at counts
                                        // 0, 1 and 2 retry and the fourth failure stops, allowing
                                        // at most three retries.
                                        public int attempts = 0;

                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                GooglePay.logMessage("handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                                            } else {
                                                GooglePay.logMessage("handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode="
                                                        + result.getResponseCode() + " ,debugMessage="
                                                        + result.getDebugMessage());
                                                if (this.attempts < 3) {
                                                    // The listener is kept here because inside the
                                                    // nested callback below, this refers to that
                                                    // callback instead.
                                                    AcknowledgePurchaseResponseListener acknowledgeListener = this;
                                                    // Each retry reconnects first. If the connection
                                                    // fails, onConnectFailed does nothing, so retries
                                                    // end silently.
                                                    GooglePay$15.this.pay.checkBillingClient(new BillingConnectCallback() {
                                                        @Override
                                                        public void onConnectFailed() {}

                                                        @Override
                                                        public void onConnectSuccess(BillingClient retryClient) {
                                                            try {
                                                                retryClient.acknowledgePurchase(params, acknowledgeListener);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                }
                                                this.attempts++;
                                            }
                                        }
                                    });
                                }
                                // Runs for both paid states whether or not acknowledgement was
                                // needed.
                                confirmPurchase();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception during this step fails the order with the exception's
                            // message.
                            GooglePay$15.this.pay.notifyPayFailed(GooglePay$15.this.order, null, e.getMessage());
                        }
                    }
                });
            } else {
                GooglePay.logMessage("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
                pay.notifyPayFailed(order, null, response.message());
            }
        } catch (Exception e) {
            e.printStackTrace();
            pay.notifyPayFailed(order, null, e.getMessage());
        }
    }

    public GooglePay$15(Purchase purchase, EasyOrder order, GooglePay pay, String productId) {
        this.pay = pay;
        this.productId = productId;
        this.order = order;
        this.purchase = purchase;
        // Retry counting starts from zero for each request that gets its own instance.
        this.retryCount = 0;
    }
}
