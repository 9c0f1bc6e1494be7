/*
 * Handles the billing connection result for one product-details fetch and reports a single
 * true/false outcome through the optional listener. On connect, each ProductInfo in the supplied
 * list becomes a query entry, the query runs asynchronously, and the returned details go into the
 * GooglePay caches by type. A connect failure, an empty result or an error response all report
 * false.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;
import com.ey.sdk.google.pay.data.net.ProductInfo;
import com.ey.sdk.google.pay.data.net.FetchProductsCallback;

import java.util.ArrayList;
import java.util.List;

class GooglePay$8 implements BillingConnectCallback {
   public final GooglePay pay;
   public final FetchProductsCallback listener;
   /**
    * Held as a raw List and cast to List<ProductInfo> when read, so any element of another type
    * throws and ends in the catch below.
    */
   public final List products;

   public GooglePay$8(GooglePay pay, ArrayList products, FetchProductsCallback listener) {
      this.pay = pay;
      this.products = products;
      this.listener = listener;
   }

   @Override
   public void onConnectFailed() {
      GooglePay.logMessage("拉取商品信息失败，链接Google商店失败");
      if (this.listener != null) {
         this.listener.onFetchProductsInfoResult(false);
      }

   }

   @Override
   public void onConnectSuccess(BillingClient client) {
      try {
         ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();

         for (ProductInfo info : (List<ProductInfo>) products) {
            // Each entry keeps its own product ID and type, so one query can mix in-app and
            // subscription IDs.
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(info.productId).setProductType(info.productType).build());
         }

         QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
         GooglePay.logMessage("请求谷歌商品详情~~");
         client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
               // Any code other than OK falls through to a false result after logging.
               if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                  GooglePay.logMessage("onProductDetailsResponse success");
                  // Cleared on any OK response and set only on FEATURE_NOT_SUPPORTED; other error
                  // codes leave the previous value.
                  pay.needsStoreUpgrade = false;
                  if (!list.isEmpty()) {
                     // The first element's type decides where the whole list goes: with [inapp,
                     // subs] both land in inappDetailsCache. If the first type is neither "inapp"
                     // nor "subs", nothing is cached but true is still reported.
                     if (list.get(0).getProductType().equals("inapp")) {
                        pay.inappDetailsCache.addAll(list);
                        pay.allProductDetails.addAll(list);
                     } else if (list.get(0).getProductType().equals("subs")) {
                        pay.subsDetailsCache.addAll(list);
                        // Subscription details also go into allProductDetails, while the two caches
                        // stay split by type.
                        pay.allProductDetails.addAll(list);
                     }

                     if (listener != null) {
                        listener.onFetchProductsInfoResult(true);
                     }

                     // Returning here keeps the success path from reaching the shared false call
                     // below.
                     return;
                  }

                  // An OK response with no details counts as a failed fetch.
                  GooglePay.logMessage("获取商品详情成功，但商品不存在");
                  if (listener == null) {
                     return;
                  }
               } else {
                  if (result.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                     pay.needsStoreUpgrade = true;
                  }

                  String message = "onProductDetailsResponse failed responseCode=" + result.getResponseCode()
                        + " ,debugMessage=" + result.getDebugMessage();
                  GooglePay.logMessage(message);
                  if (listener == null) {
                     return;
                  }
               }

               // Reached by both an empty OK response and an error response, and only when a
               // listener exists.
               listener.onFetchProductsInfoResult(false);
            }
         });
      } catch (Exception e) {
         // An exception while building or sending the query is only printed, so the listener gets
         // no result at all.
         e.printStackTrace();
      }

   }
}
