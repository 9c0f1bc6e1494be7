/*
 * Fetches owned subscription purchases once product info is ready, passes each to
 * pay.handlePurchase, and reports an overall result to pay.channelListener.onQueryResult with type
 * "sub". A failed fetch, a non-OK answer or an empty list reports false. With purchases, the
 * result is reported after a delay that gives verification time to fill pay.subscriptions. A
 * failed connection, a query already in flight and an exception are only logged, with no result
 * reported.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;
import com.ey.sdk.google.pay.data.net.FetchProductsCallback;

import java.util.List;
import java.util.concurrent.TimeUnit;

class GooglePay$19 implements FetchProductsCallback {
    public final GooglePay pay;

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        if (!success) {
            GooglePay.logMessage("queryPurchasesForSUBS FetchProductsInfoResult false");
            // The listener may be absent; it is checked before every report.
            if (pay.channelListener != null) {
                pay.channelListener.onQueryResult("sub", false);
            }
            return;
        }
        pay.checkBillingClient(new BillingConnectCallback() {
            @Override
            public void onConnectFailed() {
                GooglePay.logMessage("queryPurchasesForSUBS onConnectFailed");
            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                try {
                    GooglePay googlePay = GooglePay$19.this.pay;
                    if (googlePay.isQueryPurchasesForSUBS) {
                        GooglePay.logMessage("isQueryPurchasesForSUBS true");
                        return;
                    }
                    // Guards against overlapping queries, as with the in-app query, and is cleared
                    // in the response listener or the catch below.
                    googlePay.isQueryPurchasesForSUBS = true;
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
                    GooglePay.logMessage("queryPurchasesAsync subs");
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                GooglePay.logMessage("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode=OK，list.size()="
                                        + purchases.size());
                                if (!purchases.isEmpty()) {
                                    for (Purchase purchase : purchases) {
                                        GooglePay$19.this.pay.handlePurchase(purchase);
                                    }
                                    // Report once the verifications have had time to fill the subscription map
                                    GooglePay$19.this.pay.scheduler.schedule(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (GooglePay$19.this.pay.channelListener != null) {
                                                GooglePay$19.this.pay.channelListener
                                                        .onQueryResult("sub", GooglePay$19.this.pay.subscriptions.size() >= purchases.size());
                                            }
                                        }
                                    }, Math.min(15L, purchases.size() * 4L), TimeUnit.SECONDS);
                                } else if (GooglePay$19.this.pay.channelListener != null) {
                                    GooglePay$19.this.pay.channelListener.onQueryResult("sub", false);
                                }
                            } else {
                                GooglePay.logMessage("queryPurchasesForSUBS onQueryPurchasesResponse: responseCode="
                                        + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                if (GooglePay$19.this.pay.channelListener != null) {
                                    GooglePay$19.this.pay.channelListener.onQueryResult("sub", false);
                                }
                            }
                            // Cleared as soon as the response is handled, before the delayed
                            // report has run.
                            GooglePay$19.this.pay.isQueryPurchasesForSUBS = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    GooglePay$19.this.pay.isQueryPurchasesForSUBS = false;
                }
            }
        });
    }

    public GooglePay$19(GooglePay pay) {
        this.pay = pay;
    }
}
