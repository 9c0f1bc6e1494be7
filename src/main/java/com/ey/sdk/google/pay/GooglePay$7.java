/*
 * Starts the store purchase screen for an order once billing is connected. It finds the order's
 * product in pay.allProductDetails by product id and adds the first subscription offer token when
 * there is one. It then builds the flow parameters with the order's cpOrderID as both account and
 * profile id and launches the flow on the activity's UI thread. An OK launch stores the order in
 * pay.currentOrder; a failed launch, missing details or an exception fails the order.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;

import java.util.ArrayList;
import java.util.Iterator;

class GooglePay$7 implements BillingConnectCallback {
    public final GooglePay pay;
    public final EasyOrder order;

    @Override
    public void onConnectFailed() {
        pay.notifyPayFailed(order, null, "Failed to link to Google Store");
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        try {
            Iterator<ProductDetails> it = pay.allProductDetails.iterator();
            ProductDetails productDetails;
            // A linear scan that stops at the first product whose id equals the order's product
            // id. Running out of entries leaves productDetails null.
            do {
                if (!it.hasNext()) {
                    productDetails = null;
                    break;
                }
                productDetails = it.next();
            } while (!productDetails.getProductId().equals(order.getProductID()));
            if (productDetails != null) {
                String offerToken;
                // In-app products carry no subscription offers, so they get no token. When several
                // offers exist, only the first is used.
                if (productDetails.getSubscriptionOfferDetails() != null && !productDetails.getSubscriptionOfferDetails().isEmpty()) {
                    offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                } else {
                    offerToken = null;
                }
                BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);
                if (offerToken != null) {
                    builder.setOfferToken(offerToken);
                }
                ArrayList<BillingFlowParams.ProductDetailsParams> paramsList = new ArrayList<>();
                paramsList.add(builder.build());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList)
                        .setIsOfferPersonalized(true).setObfuscatedAccountId(order.getCpOrderID())
                        .setObfuscatedProfileId(order.getCpOrderID()).build();
                // launchBillingFlow is called from the UI thread, so it is posted to the activity
                // here.
                pay.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BillingResult billingResult = billingClient.launchBillingFlow(GooglePay$7.this.pay.activity, flowParams);
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        GooglePay.logMessage("launchBillingFlow: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // currentOrder is set only when the flow actually launched; other
                            // response codes fail the order with the code as text.
                            GooglePay$7.this.pay.currentOrder = GooglePay$7.this.order;
                        } else {
                            GooglePay$7.this.pay.notifyPayFailed(GooglePay$7.this.order, "" + responseCode, debugMessage);
                        }
                    }
                });
                // The launch runs later on the UI thread, so exceptions thrown there are not
                // caught by the surrounding try.
                return;
            }
            GooglePay.logMessage("Unable to obtain Google product details");
            pay.notifyPayFailed(order, null, "Unable to obtain Google product details");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            pay.notifyPayFailed(order, null, e.getMessage());
        }
    }

    public GooglePay$7(GooglePay pay, EasyOrder order) {
        this.pay = pay;
        this.order = order;
    }
}
