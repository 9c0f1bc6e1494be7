/*
 * Once product info has been fetched, asks the store for owned in-app purchases and passes each
 * one to pay.handlePurchase. The query starts only after pay.checkBillingClient connects. The
 * shared flag isQueryPurchasesForINAPP is set before the asynchronous query and cleared when the
 * response arrives or starting the query throws. A failed fetch or a failed connection is only
 * logged.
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

class GooglePay$18 implements FetchProductsCallback {
    public final GooglePay pay;

    @Override
    public void onFetchProductsInfoResult(boolean success) {
        // A failed product fetch stops here without telling any listener.
        if (!success) {
            GooglePay.logMessage("queryPurchasesForINAPP FetchProductsInfoResult false");
            return;
        }
        pay.checkBillingClient(new BillingConnectCallback() {
            @Override
            public void onConnectFailed() {
                GooglePay.logMessage("queryPurchasesForINAPP onConnectFailed");
            }

            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                try {
                    GooglePay googlePay = GooglePay$18.this.pay;
                    // An in-flight guard, so overlapping calls do not start a second
                    // query while one is pending.
                    if (googlePay.isQueryPurchasesForINAPP) {
                        GooglePay.logMessage("isQueryPurchasesForINAPP true");
                        return;
                    }
                    // Set before the asynchronous call. It is cleared only in the response
                    // listener or the catch below; if neither runs, later calls keep returning at
                    // the guard.
                    googlePay.isQueryPurchasesForINAPP = true;
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
                    GooglePay.logMessage("queryPurchasesAsync inapp");
                    billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // A non-OK result is only logged, and no purchases are handled.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                GooglePay.logMessage("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode=OK list.size="
                                        + list.size());
                                for (Purchase purchase : list) {
                                    GooglePay$18.this.pay.handlePurchase(purchase);
                                }
                            } else {
                                GooglePay.logMessage("queryPurchasesForINAPP onQueryPurchasesResponse: responseCode="
                                        + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                            }
                            // Cleared for both OK and error results, so the next call can query
                            // again.
                            GooglePay$18.this.pay.isQueryPurchasesForINAPP = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the flag when building or starting the query throws, so later queries
                    // are not blocked.
                    GooglePay$18.this.pay.isQueryPurchasesForINAPP = false;
                }
            }
        });
    }

    public GooglePay$18(GooglePay pay) {
        this.pay = pay;
    }
}
