/*
 * Refreshes the cached store details for one product once the billing client connects.
 * onConnectSuccess queries details for the stored productId and productType. An OK, non-empty
 * answer is merged into pay.allProductDetails and then into the in-app or subscription cache
 * chosen by the first result's type. A failed connection or a non-OK answer is only logged.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;

import java.util.ArrayList;
import java.util.List;

class GooglePay$16 implements BillingConnectCallback {
    public final GooglePay pay;
    public final String productId;
    public final String productType;

    @Override
    public void onConnectFailed() {
        GooglePay.logMessage("更新商品信息失败，onConnectFailed");
    }

    @Override
    public void onConnectSuccess(BillingClient billingClient) {
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        GooglePay.logMessage("更新商品信息，请求谷歌商品详情~~");
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                GooglePay.logMessage("更新商品信息，onProductDetailsResponse responseCode="
                        + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Entries are logged only when the response is OK; any other result leaves
                    // every list unchanged.
                    for (ProductDetails productDetails : list) {
                        GooglePay.logMessage("新的商品信息=" + productDetails.toString());
                    }
                    if (!list.isEmpty()) {
                        GooglePay googlePay = GooglePay$16.this.pay;
                        // The merged list replaces allProductDetails only when it is non-null and
                        // non-empty; otherwise the existing cache is kept as it was.
                        List merged = GooglePay.mergeProductDetails(googlePay, googlePay.allProductDetails, list);
                        if (merged != null && !merged.isEmpty()) {
                            googlePay.allProductDetails.clear();
                            googlePay.allProductDetails.addAll(merged);
                        }
                        // The query names a single product, so the first entry's type decides
                        // which per-type cache is updated.
                        ProductDetails firstDetails = list.get(0);
                        List mergedByType;
                        ArrayList target;
                        // "inapp" and "subs" are the billing library's product type strings. Any
                        // other type returns here after allProductDetails has already been
                        // updated.
                        if (firstDetails.getProductType().equals("inapp")) {
                            mergedByType = GooglePay.mergeProductDetails(googlePay, googlePay.inappDetailsCache, list);
                            // An empty or null merge leaves the in-app cache untouched instead of
                            // clearing it.
                            if (mergedByType == null || mergedByType.isEmpty()) {
                                return;
                            }
                            googlePay.inappDetailsCache.clear();
                            target = googlePay.inappDetailsCache;
                        } else {
                            if (!firstDetails.getProductType().equals("subs")) {
                                return;
                            }
                            mergedByType = GooglePay.mergeProductDetails(googlePay, googlePay.subsDetailsCache, list);
                            // As with in-app, the subscription cache is cleared only when there is
                            // a non-empty merged list to put in its place.
                            if (mergedByType == null || mergedByType.isEmpty()) {
                                return;
                            }
                            googlePay.subsDetailsCache.clear();
                            target = googlePay.subsDetailsCache;
                        }
                        // Both branches clear their cache before this point, so the cache ends up
                        // holding exactly the merged list.
                        target.addAll(mergedByType);
                    }
                }
            }
        });
    }

    public GooglePay$16(GooglePay pay, String productId, String productType) {
        this.pay = pay;
        this.productId = productId;
        this.productType = productType;
    }
}
