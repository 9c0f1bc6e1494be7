/*
 * Connects the channel interface to Google Play Billing. init reads the configured one-time and
 * subscription product IDs, loads their product details and schedules a check for unfinished
 * purchases. Every store call goes through checkBillingClient, which runs on the single scheduler
 * thread and either hands over the ready BillingClient at once or queues the callback until
 * checkInternalBillingClient connects. Purchases arrive through onPurchasesUpdated or the purchase
 * queries and all go to handlePurchase. There, unless skipPayCheck is set, the token is first
 * verified with the pay server; one-time items are then consumed and subscriptions acknowledged,
 * and the outcome goes to channelListener. The shared lists allProductDetails and the two per-type
 * caches feed pay, the success report and getProductInfo.
 */
package com.ey.sdk.google.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.plugins.channel.IBChannel;
import com.ey.sdk.google.pay.data.net.PayApiService;
import com.ey.sdk.google.pay.data.net.BillingConnectCallback;
import com.ey.sdk.google.pay.data.net.ProductInfo;
import com.ey.sdk.google.pay.data.net.SubscriptionStatus;
import com.ey.sdk.google.pay.data.net.FetchProductsCallback;
import com.ey.sdk.google.pay.data.net.PayConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the channel implementation and the PurchasesUpdatedListener. Each BillingClient
 * built in checkInternalBillingClient registers this object, so purchases finished in the billing
 * flow come back to onPurchasesUpdated.
 */
public class GooglePay extends IBChannel implements PurchasesUpdatedListener {
    public Activity activity;
    public BillingClient billingClient;
    /**
     * When true, purchases are consumed or acknowledged without asking the pay server. init forces
     * it on when no base URL is configured, and pay re-applies the same rule.
     */
    public boolean skipPayCheck = false;
    public boolean isQueryPurchasesForINAPP = false;
    public boolean paused = false;
    /**
     * Set when a product details query returns FEATURE_NOT_SUPPORTED and cleared on the next OK
     * response. pay then shows an upgrade toast but still goes on with the payment.
     */
    public boolean needsStoreUpgrade;
    public boolean isQueryPurchasesForSUBS = false;
    //初始化后的订单检查执行过或收到支付回调后，onResume时才重新查询
    public boolean queryDone = false;
    /**
     * The order passed to the most recent startPay. onPurchasesUpdated and handlePurchase use it
     * for failure reports, because the billing callback itself carries no order.
     */
    public EasyOrder currentOrder;
    /**
     * Every configured product ID with its type, in config order, one-time IDs first.
     * handlePurchase uses it to choose the subscription or one-time path, and pay uses it to find
     * the type to fetch. Duplicates in the config are kept as separate entries.
     */
    public final ArrayList<ProductInfo> allProductIds = new ArrayList<>();
    public final ArrayList<ProductInfo> inappIds = new ArrayList<>();
    public final ArrayList<ProductInfo> subsIds = new ArrayList<>();
    //已查询到的全部商品详情（内购和订阅）
    public final ArrayList<ProductDetails> allProductDetails = new ArrayList<>();
    /**
     * Last successful details query per type. Once a cache is non-empty, fetchProductsInfo answers
     * from it and never queries that type again.
     */
    public final ArrayList<ProductDetails> inappDetailsCache = new ArrayList<>();
    public final ArrayList<ProductDetails> subsDetailsCache = new ArrayList<>();
    /**
     * Counts consecutive connection failures. It is reset only when a connection succeeds, and the
     * second failure stops the retries.
     */
    public int retryCount = 0;
    /**
     * Value that retryCount is reset to after a successful connection.
     */
    public static final int ZERO = 0;

    /**
     * Subscription state keyed by product ID. It is filled only by queryPurchasesForSubs, and a
     * later purchase of the same product overwrites the earlier entry. getAllSubInfo reads it.
     */
    public final HashMap<String, SubscriptionStatus> subscriptions = new HashMap<>();
    /**
     * Callbacks waiting for a connection. They are added on the scheduler thread and drained, then
     * cleared, by the internal callback in checkInternalBillingClient on success or on the final
     * failure.
     */
    public final HashSet<BillingConnectCallback> pendingCallbacks = new HashSet<>();
    /**
     * A single thread, so connection checks run one at a time. It also runs the delayed purchase
     * queries from init and onResume.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Called once with the channel config. A missing or blank base_url makes skipPayCheck true.
     * The product lists are comma-separated strings: "a, ,b" yields products a and b, and blank
     * entries are dropped.
     */
    @Override
    public void init(Context context, JSONObject jsonObject) {
        // The cast sits outside the try, so a context that is not an Activity throws out of init
        // before the 20-second check is scheduled.
        this.activity = (Activity) context;
        try {
            if (jsonObject.has("isSkipPayCheck")) {
                skipPayCheck = jsonObject.optBoolean("isSkipPayCheck");
            }
            // The assignment inside the condition runs whenever the key exists. A blank value is
            // therefore stored as is and then caught by the emptiness test below.
            if (jsonObject.has("base_url") && !TextUtils.isEmpty(PayConfig.baseUrl = jsonObject.optString("base_url"))) {
                PayConfig.baseUrl = PayConfig.baseUrl.trim();
            }
            if (TextUtils.isEmpty(PayConfig.baseUrl)) {
                skipPayCheck = true;
            }
            logMessage("isSkipPayCheck=" + skipPayCheck + ", url domainName=" + PayConfig.baseUrl);
            String[] inappProductList;//消耗型ID
            // Each non-blank ID becomes a ProductInfo of type INAPP and goes into both inappIds
            // and allProductIds.
            if (jsonObject.has("productInapp") && !TextUtils.isEmpty(jsonObject.optString("productInapp"))) {
                String temp = jsonObject.getString("productInapp").trim();
                inappProductList = temp.split(",");
                for (String str : inappProductList) {
                    if (str != null) {
                        str = str.trim();
                        if (!TextUtils.isEmpty(str)) {
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.productId = str;
                            productInfo.productType = BillingClient.ProductType.INAPP;
                            inappIds.add(productInfo);
                            allProductIds.add(productInfo);
                        }
                    }
                }
                logMessage("init inappIdList=" + Arrays.toString(inappProductList));
            }
            String[] subsProductList;//订阅
            // Same parsing as for one-time products, but with type SUBS and the lists subsIds and
            // allProductIds.
            if (jsonObject.has("productSub") && !TextUtils.isEmpty(jsonObject.optString("productSub"))) {
                String temp = jsonObject.getString("productSub").trim();
                subsProductList = temp.split(",");
                for (String str : subsProductList) {
                    if (str != null) {
                        str = str.trim();
                        if (!TextUtils.isEmpty(str)) {
                            ProductInfo productInfo = new ProductInfo();
                            productInfo.productId = str;
                            productInfo.productType = BillingClient.ProductType.SUBS;
                            subsIds.add(productInfo);
                            allProductIds.add(productInfo);
                        }
                    }
                }
                logMessage("init subsIdList=" + Arrays.toString(subsProductList));
            }
            // Both calls return at once and run asynchronously. Each chains its own details fetch,
            // so they may race for the connection; checkBillingClient queues the second one while
            // the first connects.
            queryProducts();
            queryPurchasesForSubs();
        } catch (Exception e) {
            logMessage("Google Init except!!! " + e);
        }
        //初始化20秒后查询未完成的内购订单
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread. queryDone is set right after the query starts,
                // without waiting for its result, so onResume re-queries from then on.
                startOrderCheck();
                queryDone = true;
            }
        }, 20, TimeUnit.SECONDS);
    }

    /**
     * Loads the subscription details and then the user's subscription purchases. Each purchase
     * updates subscriptions. A purchase that does not auto-renew goes through handlePurchase. An
     * auto-renewing one with a token is reported through onSubStatusResult and is not acknowledged
     * here.
     */
    private void queryPurchasesForSubs() {
        if (subsIds.isEmpty()) {
            logMessage("subsProductList isEmpty");
        } else {
            logMessage("start queryPurchasesForSUBS");
            // The details must be cached first, because handlePurchase and the success report look
            // the product up in allProductDetails.
            fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchProductsCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (!success) {
                        logMessage("querySubsCount=0");
                        return;
                    }
                    logMessage("start queryPurchasesAsync SUBS");
                    // Uses the field directly rather than going through checkBillingClient. A
                    // successful fetch means a connection was made earlier and the field was set
                    // then.
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                            .build(), (billingResult, list) -> {
                        logMessage("onQueryPurchasesResponse, SUBS responseCode=" + billingResult.getResponseCode() + ", purchases count=" + list.size());
                        // No purchases means no entries in subscriptions are added or changed, so
                        // getAllSubInfo keeps whatever it held before.
                        if (list.isEmpty()) {
                            return;
                        }
                        //检测所有订阅的自动续订情况
                        for (Purchase purchase : list) {
                            JSONObject json;
                            try {
                                json = new JSONObject(purchase.getOriginalJson());
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            logMessage("purchase checkSubsOrder:" + json);
                            String subsToken = json.optString("purchaseToken", "");
                            boolean isAutoRenewing = purchase.isAutoRenewing();
                            long expiryTimeMillis = json.optLong("expiryTimeMillis", 0L);
                            boolean state = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
                            // Only the first product of each purchase is recorded. A purchase JSON
                            // without expiryTimeMillis gives expiry 0, so expireValid is false.
                            String productId = purchase.getProducts().get(0);
                            logMessage("check subscription state=" + state + ", subsToken=" + subsToken
                                    + ", productId=" + productId + ", purchaseTime=" + purchase.getPurchaseTime() + ", isAutoRenewing=" + isAutoRenewing + ", validTime=" + expiryTimeMillis);
                            subscriptions.put(productId, new SubscriptionStatus(productId, expiryTimeMillis, System.currentTimeMillis() < expiryTimeMillis));
                            // A subscription that will not renew is passed to handlePurchase. That
                            // path verifies it, acknowledges it and reports a pay success, but
                            // only if it is still in the PURCHASED state.
                            if (!purchase.isAutoRenewing()) {
                                logMessage("处理非自动续订情况的Google消耗这个order");
                                handlePurchase(purchase);
                                continue;
                            }
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (TextUtils.isEmpty(subsToken)) {
                                    logMessage("上报订阅本地票据为空，不处理。purchase=" + purchase.getOriginalJson());
                                    continue;
                                }
                                if (channelListener != null) {
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUid(purchase.getAccountIdentifiers() != null ? purchase.getAccountIdentifiers().getObfuscatedProfileId() : null);
                                    userInfo.setChUserID(subsToken);
                                    channelListener.onSubStatusResult(userInfo);
                                    logMessage("自动续订");
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Entry point for the delayed check of unfinished purchases scheduled by init.
     */
    private void startOrderCheck() {
        logMessage("startOrderCheck 开始查询购买情况");
        queryPurchasesForInapp();
    }

    /**
     * Re-delivers one-time purchases that were paid but never consumed. This happens after init's
     * delay and on each onResume once queryDone is set. The purchase query is skipped when no
     * product details are loaded yet, because handlePurchase needs them to report prices.
     */
    private void queryPurchasesForInapp() {
        if (inappIds.isEmpty()) {
            logMessage("inappProductList isEmpty");
        } else {
            logMessage("start queryPurchasesForINAPP");
            fetchProductsInfo(BillingClient.ProductType.INAPP, new FetchProductsCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (!success || allProductDetails.isEmpty()){
                        return;
                    }
                    logMessage("start queryPurchasesAsync INAPP");
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                            .build(), (billingResult, list) -> {
                        // Set on every response, including an empty one, so later onResume calls
                        // keep re-querying.
                        queryDone = true;
                        logMessage("onQueryPurchasesResponse, INAPP responseCode=" + billingResult.getResponseCode() + ", purchases count=" + list.size());
                        if (list.isEmpty()) {
                            return;
                        }
                        for (Purchase purchase : list) {
                            handlePurchase(purchase);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reports an empty UserInfo at once. No store account is involved.
     */
    @Override
    public void login() {
        logMessage("login =========================== begin");
        if (channelListener != null) {
            channelListener.onLoginResult(new UserInfo());
        }
    }

    /**
     * Loads details for the configured types and reports one result to channelListener. With both
     * types configured, INAPP is fetched first and SUBS only after INAPP succeeds, and the
     * listener gets the SUBS outcome. An INAPP failure reports false without trying SUBS. Every
     * branch passes the INAPP type constant to onQueryResult.
     */
    @Override
    public void queryProducts() {
        logMessage("start queryProducts");
        String productType = BillingClient.ProductType.INAPP;
        FetchProductsCallback callback;
        if (!inappIds.isEmpty() && !subsIds.isEmpty()) {
            //先查内购，成功后再查订阅
            callback = new FetchProductsCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (success) {
                        fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchProductsCallback() {
                            @Override
                            public void onFetchProductsInfoResult(boolean subsSuccess) {
                                if (channelListener != null) {
                                    channelListener.onQueryResult(BillingClient.ProductType.INAPP, subsSuccess);
                                }
                            }
                        });
                    } else if (channelListener != null) {
                        channelListener.onQueryResult(BillingClient.ProductType.INAPP, false);
                    }
                }
            };
        } else if (!inappIds.isEmpty()) {
            callback = new FetchProductsCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (channelListener != null) {
                        channelListener.onQueryResult(BillingClient.ProductType.INAPP, success);
                    }
                }
            };
        } else {
            // Neither list has IDs, so nothing is fetched and the listener is never called.
            if (subsIds.isEmpty()) {
                return;
            }
            callback = new FetchProductsCallback() {
                @Override
                public void onFetchProductsInfoResult(boolean success) {
                    if (channelListener != null) {
                        channelListener.onQueryResult(BillingClient.ProductType.INAPP, success);
                    }
                }
            };
            // Only subscriptions are configured, so the single fetch uses the SUBS type.
            productType = BillingClient.ProductType.SUBS;
        }
        fetchProductsInfo(productType, callback);
    }

    /**
     * Calls the callback with true once details for the type are cached. The result comes from the
     * per-type cache or from a new query, which merges into allProductDetails and replaces the
     * cache. It calls back false for an unknown type, an empty ID list, a failed connection or a
     * non-OK response. A true result does not promise that every requested ID was returned.
     */
    public final void fetchProductsInfo(final String productType, final FetchProductsCallback fetchProductsCallback) {
        final ArrayList<ProductInfo> idList;
        final ArrayList<ProductDetails> detailsCache;
        if (productType.equals(BillingClient.ProductType.INAPP)) {
            idList = inappIds;
            detailsCache = inappDetailsCache;
        } else if (productType.equals(BillingClient.ProductType.SUBS)) {
            idList = subsIds;
            detailsCache = subsDetailsCache;
        } else {
            idList = null;
            detailsCache = null;
        }
        // An unknown productType leaves both references null, and the null test here handles it
        // before the cache is touched.
        if (idList == null || idList.isEmpty()) {
            logMessage("fetchProductsInfo 没有商品信息 " + productType);
            fetchProductsCallback.onFetchProductsInfoResult(false);
            return;
        }
        // Answers from the cache without connecting. A later change to the product list is not
        // fetched through this method.
        if (!detailsCache.isEmpty()) {
            logMessage("fetchProductsInfo 存在缓存的商品详情信息 " + productType);
            fetchProductsCallback.onFetchProductsInfoResult(true);
            return;
        }
        // The connection callback may run on the scheduler thread or on the thread of the billing
        // setup callback, and the query result arrives later on the billing library's callback
        // thread.
        checkBillingClient(new BillingConnectCallback() {
            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                for (ProductInfo productInfo : idList) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productInfo.productId).setProductType(productType).build();
                    list.add(product);
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (billingResult, productDetailsList) -> {
                    switch (billingResult.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK:
                            // An OK response clears the upgrade flag that an earlier
                            // FEATURE_NOT_SUPPORTED response had set.
                            needsStoreUpgrade = false;
                            int responseCode = billingResult.getResponseCode();
                            String debugMessage = billingResult.getDebugMessage();
                            logMessage("onProductDetailsResponse: " + responseCode + " : " + debugMessage + " : productType=" + productType + " : list=" + productDetailsList);
                            if (productDetailsList == null) {
                                logMessage("查询商品详细信息 失败");
                                fetchProductsCallback.onFetchProductsInfoResult(false);
                            } else {
                                logMessage("查询商品详细信息 成功");
                                // Merging keeps details of the other type already in
                                // allProductDetails. The list is rebuilt from a HashMap, so its
                                // order is not preserved.
                                ArrayList<ProductDetails> merged = mergeProductDetails(GooglePay.this, allProductDetails, productDetailsList);
                                allProductDetails.clear();
                                allProductDetails.addAll(merged);
                                // The cache holds exactly this response, so an empty but non-null
                                // list clears it. The type is then fetched again on the next call.
                                detailsCache.clear();
                                detailsCache.addAll(productDetailsList);
                                fetchProductsCallback.onFetchProductsInfoResult(true);
                            }
                            break;
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            logMessage("onProductDetailsResponse: 用户取消");
                            fetchProductsCallback.onFetchProductsInfoResult(false);
                            break;
                        // Handle any other error codes.
                        default:
                            // Only FEATURE_NOT_SUPPORTED sets the flag. Other errors fail the
                            // callback and leave the flag as it was.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                                needsStoreUpgrade = true;
                            }
                            fetchProductsCallback.onFetchProductsInfoResult(false);
                            logMessage("onProductDetailsResponse: 其他");
                            break;
                    }
                });

            }

            @Override
            public void onConnectFailed() {
                fetchProductsCallback.onFetchProductsInfoResult(false);
            }
        });
    }

    /**
     * Asks Play for review info and, on success, launches the in-app review flow on the activity.
     * Failures are only logged, and the completion listener gets no result about whether a review
     * was written.
     */
    @Override
    public void showReviewAlert() {
        logMessage("showReviewAlert: try");
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // launchReviewFlow needs the ReviewInfo from this request, so it can only start inside
            // the completion listener.
            request.addOnCompleteListener(task -> {
                try {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        if (reviewInfo != null) {
                            logMessage("showReviewAlertReady");
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task1 -> {
                                logMessage("showReviewAlert success");
                            });
                        }
                    } else {
                        logMessage("showReviewAlertFail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a purchase for order's product. If its details are already loaded, it goes straight
     * to startPay. Otherwise it fetches details for the product's configured type first. A product
     * ID not found in the config fails with "Failed Inconsistent product IDs" and no store call.
     * Results arrive asynchronously through channelListener.
     */
    @Override
    public void pay(EasyOrder order) {
        try {
            logMessage(this + " 开始谷歌内购 " + order.toString());
            // Repeats init's rule in case the base URL was cleared after init.
            if (!skipPayCheck && TextUtils.isEmpty(PayConfig.baseUrl)) {
                skipPayCheck = true;
            }
            // The toast must be shown on the main looper because pay may be called from another
            // thread. The payment attempt still continues after it.
            if (needsStoreUpgrade) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = GooglePay.this.activity;
                        if (activity != null) {
                            Toast.makeText(activity, "Please upgrade Google Play Store to the latest version.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
            boolean pay = false;
            // Linear search of the loaded details, for example three products means at most three
            // comparisons.
            for (ProductDetails details : allProductDetails) {
                if (details.getProductId().equals(order.getProductID())) {
                    pay = true;
                    break;
                }
            }
            if (pay) {
                startPay(order);
            } else {
                boolean found = false;
                // Only the first config entry with a matching ID is used. Its type decides which
                // cache fetchProductsInfo fills.
                for (ProductInfo info : allProductIds) {//没有找到ID就不会请求支付
                    if (info.productId.equals(order.getProductID())) {
                        found = true;
                        fetchProductsInfo(info.productType, new FetchProductsCallback() {
                            @Override
                            public void onFetchProductsInfoResult(boolean success) {
                                if (success) {
                                    startPay(order);
                                } else {
                                    notifyPayFailed(order, null, "Failed to obtain product information");
                                }
                            }
                        });
                        break;
                    }
                }
                // Reached only when no config entry matched. A matching entry reports its result
                // later through the fetch callback.
                if(!found){
                    notifyPayFailed(order, null, "Failed Inconsistent product IDs");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(order, null, e.getMessage());
        }
    }

    //连接Google商店后发起支付
    private void startPay(EasyOrder order) {
        // currentOrder is set only once a connection is ready, so a failed connection reports
        // against order directly and leaves currentOrder unchanged.
        checkBillingClient(new BillingConnectCallback() {
            @Override
            public void onConnectSuccess(BillingClient billingClient) {
                // The order is stored before the billing flow starts so that onPurchasesUpdated
                // can attach its failures to it.
                currentOrder = order;
                logMessage("startPay() called with: productId = [" + order.getProductID() + "]");
                for (ProductDetails productDetails : allProductDetails) {
                    if (productDetails.getProductId().equals(order.getProductID())) {
                        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                        // One-time products need only the details. Subscriptions also need an
                        // offer token, and this code always takes the first offer.
                        if (productDetails.getProductType().equals(BillingClient.ProductType.INAPP)) {//非订阅型，一次性
                            params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                        } else if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {//订阅型
                            //创建支付，必须为用户指定一个 Offer
                            String token = null;
                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetailsList != null) {
                                // With a null offer list the token stays null and is passed to the
                                // builder as is.
                                token = subscriptionOfferDetailsList.get(0).getOfferToken();
                            }
                            params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                                    .setOfferToken(token).build());
                        }
                        BillingResult billingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).setObfuscatedAccountId(order.getCpOrderID()).setObfuscatedProfileId(order.getCpOrderID()).build());
                        switch (billingResult.getResponseCode()) {
                            // OK here only means the purchase screen opened. The real result
                            // arrives in onPurchasesUpdated, so no success is reported at this
                            // point.
                            case BillingClient.BillingResponseCode.OK:
                                logMessage("支付成功的result: " + billingResult + ", orderProduct=" + order.toString());
                                break;
                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                logMessage("支付: 用户取消");
                                notifyPayFailed(order, BillingClient.BillingResponseCode.USER_CANCELED + "", "User Canceled");
                                break;
                            default:
                                logMessage("支付: ResultCode=" + billingResult.getResponseCode() + " ,DebugMessage=" + billingResult.getDebugMessage());
                                notifyPayFailed(order, billingResult.getResponseCode() + "", billingResult.getDebugMessage());
                                break;
                        }
                        return;
                    }
                }
                notifyPayFailed(order, null, "Unknown Error");
            }

            @Override
            public void onConnectFailed() {
                notifyPayFailed(order, null, "Failed to obtain product information");
            }
        });
    }

    /**
     * Billing flow result for this object's clients. Paid purchases go to handlePurchase. A cancel
     * is reported with code "-100" and other errors with the response code, both against
     * currentOrder, which may be null before any startPay; notifyPayFailed then uses an empty
     * order.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Marks that a pay callback happened so onResume starts re-querying unfinished purchases.
        queryDone = true;
        try {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                logMessage("onPurchasesUpdated: 支付响应成功");
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                logMessage("onPurchasesUpdated: 用户取消购买 " + debugMessage);
                notifyPayFailed(currentOrder, "-100", "userCanceled");
            } else {
                logMessage("onPurchasesUpdated: responseCode=" + responseCode + " ,debugMessage=" + debugMessage);
                notifyPayFailed(currentOrder, responseCode + "", debugMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(currentOrder, null, e.getMessage());
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so a PENDING purchase is skipped here and
     * is picked up again by a later query. Each product of the purchase is routed by its
     * configured type, and a product not in allProductIds is ignored.
     */
    public final void handlePurchase(Purchase purchase) {
        try {
            logMessage("handlePurchase: PurchaseState=" + purchase.getPurchaseState() + " ,getProducts=" + purchase.getProducts());
            logMessage("handlePurchase: purchase=" + purchase);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {//订单交易已经付款
                List<String> products = purchase.getProducts();
                for (String productId : products) {
                    // The break stops at the first config entry with this ID, so a duplicated ID
                    // in the config handles the purchase once per product.
                    for (ProductInfo productInfo : allProductIds) {
                        if (productId.equals(productInfo.productId)) {
                            if (BillingClient.ProductType.SUBS.equals(productInfo.productType)) {
                                handleSubsPurchase(productId, purchase);
                            } else {
                                handleInappPurchase(productId, purchase);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyPayFailed(currentOrder, null, e.getMessage());
        }
    }

    public final void handleInappPurchase(String productId, final Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String obfuscatedProfileId = accountIdentifiers != null ? accountIdentifiers.getObfuscatedProfileId() : null;
        EasyOrder easyOrder = new EasyOrder();
        easyOrder.setProductID(productId);
        easyOrder.setCpOrderID(obfuscatedProfileId);
        easyOrder.setProductType(BillingClient.ProductType.INAPP);
        easyOrder.setChOrderID(purchase.getOrderId());
        // Consuming without server verification is the only step before success here.
        if (skipPayCheck) {
            try {
                logMessage("inapp 不服务端校验");
                checkBillingClient(new BillingConnectCallback() {
                    @Override
                    public void onConnectSuccess(BillingClient billingClient) {
                        // Consuming lets the item be bought again and removes it from later INAPP
                        // purchase queries. Until the consume succeeds, onResume and the delayed
                        // check deliver the purchase again.
                        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (consumeResult, purchaseToken) -> {
                            if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                onInternalPaySuccess(GooglePay.this, easyOrder);
                            } else {
                                notifyPayFailed(easyOrder, null, purchase.getOriginalJson());
                            }
                        });
                    }

                    @Override
                    public void onConnectFailed() {
                        notifyPayFailed(easyOrder, null, "Failed to obtain product information");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(easyOrder, null, e.getMessage());
            }
        } else {
            try {
                // The request holds packageName, productId, token and timestamp, plus a signature
                // computed over those four entries.
                PayApiService apiService = PayConfig.getApiService();
                HashMap<String, String> params = new HashMap<>();
                params.put("packageName", activity.getPackageName());
                params.put("productId", productId);
                params.put("token", purchase.getPurchaseToken());
                params.put("timestamp", "" + System.currentTimeMillis());
                try {
                    // If signing throws, the request is still sent, only without the signature
                    // entry.
                    params.put("signature", PayConfig.sign(params));
                    logMessage("校验的数据: " + params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                apiService.verifyProduct(new HashMap<>(params)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        boolean isValid = false;
                        try {
                            if (response.body() != null) {
                                String body;
                                JSONObject jsonObject;
                                // Valid only for a non-empty JSON body with errCode equal to 0. A
                                // missing field, another code or a parse error all count as
                                // invalid.
                                if (!TextUtils.isEmpty(body = response.body().string()) && (jsonObject = new JSONObject(body)).has("errCode") && jsonObject.getInt("errCode") == 0) {
                                    isValid = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logMessage("校验结果 response: " + isValid);
                        if (isValid) {
                            // The consume goes through checkBillingClient again because the server
                            // response arrives on the HTTP callback thread, and the client may
                            // have disconnected in the meantime.
                            checkBillingClient(new BillingConnectCallback() {
                                @Override
                                public void onConnectSuccess(BillingClient billingClient) {
                                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (consumeResult, purchaseToken) -> {
                                        if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            logMessage("consumeAsync 消耗成功 responseCode=" + consumeResult);
                                            onInternalPaySuccess(GooglePay.this, easyOrder);
                                        } else {
                                            logMessage("consumeAsync 消耗失败 responseCode=" + consumeResult);
                                            notifyPayFailed(easyOrder, null, purchase.getOriginalJson());
                                        }
                                    });
                                }

                                @Override
                                public void onConnectFailed() {
                                    notifyPayFailed(easyOrder, null, "Failed to obtain product information");
                                }
                            });
                        } else {
                            notifyPayFailed(easyOrder, null, purchase.getOriginalJson());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        notifyPayFailed(easyOrder, null, "Server Verify Failed:" + t.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(easyOrder, null, e.getMessage());
            }
        }
    }

    /**
     * Mirrors handleInappPurchase but acknowledges instead of consuming, and sends the ID as
     * subscriptionId to the subscription check. In both branches, success is reported after the
     * acknowledge call returns, whatever its response code. A verified acknowledge with code OK
     * also stores the token with savePurchasedToken.
     */
    public final void handleSubsPurchase(String productId, final Purchase purchase) {
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        String obfuscatedProfileId = accountIdentifiers != null ? accountIdentifiers.getObfuscatedProfileId() : null;
        EasyOrder easyOrder = new EasyOrder();
        easyOrder.setProductID(productId);
        easyOrder.setCpOrderID(obfuscatedProfileId);
        easyOrder.setProductType(BillingClient.ProductType.SUBS);
        easyOrder.setChOrderID(purchase.getOrderId());
        // Without server verification the acknowledge result is not checked, and the token is not
        // saved.
        if (skipPayCheck) {
            try {
                logMessage("subs 不服务端校验");
                checkBillingClient(new BillingConnectCallback() {
                    @Override
                    public void onConnectSuccess(BillingClient billingClient) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, resp1 -> onInternalPaySuccess(GooglePay.this, easyOrder));
                    }

                    @Override
                    public void onConnectFailed() {
                        notifyPayFailed(easyOrder, null, "Failed to obtain product information");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(easyOrder, null, e.getMessage());
            }
        } else {
            try {
                PayApiService apiService = PayConfig.getApiService();
                HashMap<String, String> params = new HashMap<>();
                params.put("packageName", activity.getPackageName());
                params.put("subscriptionId", productId);
                params.put("token", purchase.getPurchaseToken());
                params.put("timestamp", "" + System.currentTimeMillis());
                try {
                    params.put("signature", PayConfig.sign(params));
                    logMessage("订阅 校验数据: " + params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                apiService.verifySubscription(new HashMap<>(params)).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // When reading the body throws, the method logs and returns, so no success
                        // or failure reaches channelListener for this purchase.
                        String body = "";
                        try {
                            if (response.body() != null) {
                                body = response.body().string();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            logMessage("订阅 校验返回 解析Json异常");
                            return;
                        }
                        logMessage("订阅 校验结果 response: " + body);
                        JSONObject jsonObject = null;
                        try {
                            // A null or empty body fails to parse, leaves jsonObject null and
                            // leads to the failure branch, which reports the raw body as the
                            // message.
                            jsonObject = new JSONObject(body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null && jsonObject.has("errCode") && jsonObject.optInt("errCode") == 0) {
                            checkBillingClient(new BillingConnectCallback() {
                                @Override
                                public void onConnectSuccess(BillingClient billingClient) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                    // The acknowledge result only decides whether the token is
                                    // saved. The success report below runs on every response code.
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, resp -> {
                                        logMessage("acknowledgePurchase 消耗成功 responseCode=" + resp.getResponseCode());
                                        if(resp.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                            savePurchasedToken(GooglePay.this, purchase.getPurchaseToken());
                                        }
                                        onInternalPaySuccess(GooglePay.this, easyOrder);
                                    });
                                }

                                @Override
                                public void onConnectFailed() {
                                    notifyPayFailed(easyOrder, null, "Failed to obtain product information");
                                }
                            });
                        } else {
                            logMessage("订阅 校验失败 response");
                            notifyPayFailed(easyOrder, null, body);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        logMessage("订阅 校验失败 errMsg=" + t.getMessage());
                        notifyPayFailed(easyOrder, null, "Server Verify Failed:" + t.getMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                notifyPayFailed(easyOrder, null, e.getMessage());
            }
        }
    }

    /**
     * Records the token as a key with value "1" in a private preferences file. The same token
     * written twice leaves one entry.
     */
    public static void savePurchasedToken(final GooglePay channel, String purchaseToken) {
        channel.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).edit().putString(purchaseToken, "1").apply();
    }

    /**
     * Always reports through channelListener when one is set. A null order becomes an empty order
     * with blank product and cp order IDs. A missing code becomes "-200" and a missing message
     * becomes "". The order is marked failed and the same code and message are sent as a JSON
     * string, for example {"code":"-200","msg":""}.
     */
    public final void notifyPayFailed(final EasyOrder incomingOrder, final String errorCode, final String errorMessage) {
        EasyOrder order = incomingOrder;
        if (order == null) {
            order = new EasyOrder();
            order.setProductID("");
            order.setCpOrderID("");
        }
        order.setState(false);
        String errCode = TextUtils.isEmpty(errorCode) ? "-200" : errorCode;
        String errMsg = TextUtils.isEmpty(errorMessage) ? "" : errorMessage;
        logMessage("onInternalPayFailed " + channelListener);
        order.setCode(errCode);
        order.setMsg(errMsg);
        JSONObject jO = new JSONObject();
        try {
            jO.putOpt("code", errCode);
            jO.putOpt("msg", errMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a listener the failure is only logged, and the order's fields are changed
        // without anyone being told.
        if (channelListener != null) {
            String errStr = jO.toString();
            logMessage("支付失败回调信息=" + errStr);
            channelListener.onPayFailed(order, errStr);
        }
    }

    /**
     * All messages of this channel share the "[GooglePay] " prefix.
     */
    public static void logMessage(String message) {
        Log.i("[GooglePay] " + message);
    }

    /**
     * Re-runs the subscription query. Results arrive later through onSubStatusResult and the
     * subscriptions map, not through a return value.
     */
    @Override
    public void querySubStatus() {
        logMessage("querySubStatus");
        queryPurchasesForSubs();
    }

    /**
     * Adds price and currency from the loaded details, then reports success. The lookup is a best
     * effort: when the product has no loaded details or an exception occurs, the order is reported
     * without price. A null order is logged only. After a match, the product's details are also
     * refreshed in the background.
     */
    public static void onInternalPaySuccess(GooglePay channel, EasyOrder easyOrder) {
        logMessage("onInternalPaySuccess " + channel.channelListener);
        logMessage("onInternalPaySuccess order=" + easyOrder);
        if (null != easyOrder) {
            try {//处理支付订单信息上报。
                ProductDetails productDetailInfo = null;
                if (!TextUtils.isEmpty(easyOrder.getProductID())) {
                    for (ProductDetails productDetails : channel.allProductDetails) {
                        if (productDetails.getProductId().equals(easyOrder.getProductID())) {
                            productDetailInfo = productDetails;
                            break;
                        }
                    }
                }
                // Price is stored in hundredths of the currency unit. For example, 4,990,000
                // micros divided by 10,000 gives 499. The int cast drops any remainder.
                if (productDetailInfo != null) {
                    if (productDetailInfo.getProductType().equals(BillingClient.ProductType.INAPP) && productDetailInfo.getOneTimePurchaseOfferDetails() != null) {
                        easyOrder.setPrice((int) (productDetailInfo.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 10000L));
                        easyOrder.setCurrency(productDetailInfo.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    } else if (productDetailInfo.getProductType().equals(BillingClient.ProductType.SUBS) && productDetailInfo.getSubscriptionOfferDetails() != null) {
                        List<ProductDetails.SubscriptionOfferDetails> offer = productDetailInfo.getSubscriptionOfferDetails();
                        if (!offer.isEmpty()) {
                            // For subscriptions the first pricing phase of the first offer is
                            // used, so an offer with an introductory phase reports that phase's
                            // price.
                            List<ProductDetails.PricingPhase> pricingPhaseList = offer.get(0).getPricingPhases().getPricingPhaseList();
                            if (!pricingPhaseList.isEmpty()) {
                                ProductDetails.PricingPhase product = pricingPhaseList.get(0);
                                easyOrder.setPrice((int) (product.getPriceAmountMicros() / 10000L));
                                easyOrder.setCurrency(product.getPriceCurrencyCode());
                            }
                        }
                    }
                    //可以找到对应商品的信息。上报
                    channel.updateProductInfo(productDetailInfo.getProductId(), productDetailInfo.getProductType());
                }
                logMessage("支付成功，获取商品信息做上报 " + easyOrder);
            } catch (Exception e) {
                e.printStackTrace();
                logMessage("支付成功获取商品信息上报失败。" + e);
            }
            // Reached even when the price lookup threw, so a success is never lost to a missing or
            // odd detail.
            if (channel.channelListener != null) {
                channel.channelListener.onPaySuccess(easyOrder);
            }
        }
    }

    /**
     * Re-queries a single product and merges the answer into allProductDetails. A connection
     * failure or a null list leaves the data unchanged. The per-type caches are not touched, so
     * fetchProductsInfo keeps its earlier view.
     */
    public final void updateProductInfo(String productId, String productType) {
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productType)) {
            logMessage("开始更新商品信息，productId=" + productId + " ,productType=" + productType);
            checkBillingClient(new BillingConnectCallback() {
                @Override
                public void onConnectSuccess(BillingClient billingClient) {
                    List<QueryProductDetailsParams.Product> list = new ArrayList<>();
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build();
                    list.add(product);
                    // The response is merged even when its code is not OK, as long as the list is
                    // not null.
                    billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
                            try {
                                if (list == null) {
                                    return;
                                }
                                ArrayList<ProductDetails> merged = mergeProductDetails(GooglePay.this, allProductDetails, list);
                                allProductDetails.clear();
                                allProductDetails.addAll(merged);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // A failed refresh is ignored, and the merged details stay as they were.
                @Override
                public void onConnectFailed() {

                }
            });
        } else {
            logMessage("更新商品信息失败，productId=" + productId + " ,productType=" + productType);
        }
    }

    /**
     * Returns the union of both lists keyed by product ID, where newData wins on equal IDs. For
     * example, old [a1, b1] and new [b2, c2] give a1, b2 and c2 in hash order. Returns null when
     * either list is null.
     */
    public static ArrayList<ProductDetails> mergeProductDetails(GooglePay pay, List<ProductDetails> allData, List<ProductDetails> newData) {
        if (allData == null || newData == null) {
            return null;
        }
        HashMap<String, ProductDetails> dataMap = new HashMap<>();
        //存原来的
        for (ProductDetails productDetails : allData) {
            String productId = productDetails.getProductId();
            dataMap.put(productId, productDetails);
        }
        //用新数据更新或覆盖
        for (ProductDetails productDetails : newData) {
            String productId = productDetails.getProductId();
            dataMap.put(productId, productDetails);
        }
        // The result is a new list, so callers can clear allData and then add these entries
        // without losing them.
        return new ArrayList<>(dataMap.values());
    }

    /**
     * Makes sure a ready BillingClient reaches callback. The check runs on the scheduler thread,
     * so concurrent requests are serialized. A ready client is handed over at once. Otherwise the
     * callback is queued and a connection is started, unless one is already under way.
     */
    public void checkBillingClient(final BillingConnectCallback callback) {
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (billingClient != null) {
                        logMessage("billingClient isReady=" + billingClient.isReady());
                    }
                    // Both the ready test and the queueing happen in one task on the single
                    // thread, so a callback cannot be queued after another task's drain has
                    // finished.
                    if (billingClient != null && billingClient.isReady()) {
                        if (callback != null) {
                            callback.onConnectSuccess(billingClient);
                        }
                    } else {
                        // 存储回调以便后续调用
                        if (callback != null) {
                            pendingCallbacks.add(callback);
                        }
                        // While connecting, the queued callback waits for the internal callback of
                        // the connection already started. Starting a second connection here is
                        // avoided.
                        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                            logMessage("正在链接Google商店中。 ");
                        } else {
                            checkInternalBillingClient();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //连接失败时重试一次，仍失败则重建 BillingClient 并通知所有等待的回调
    public void checkInternalBillingClient() {
        // Builds the client on first use and starts a connection. On success, it drains every
        // queued callback with onConnectSuccess. After a failure it retries once. A second
        // consecutive failure replaces the client with a new one and fails every queued callback.
        try {
            // The client is built with this object as its listener and with pending purchases
            // enabled. Later rebuilds use the same settings.
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
            }
            BillingConnectCallback internalCallback = new BillingConnectCallback() {
                @Override
                public void onConnectSuccess(BillingClient instance) {
                    try {
                        // Resetting the counter gives the next run of failures its own single
                        // retry.
                        retryCount = ZERO;
                        for (BillingConnectCallback pendingCallback : pendingCallbacks) {
                            pendingCallback.onConnectSuccess(instance);
                        }
                        pendingCallbacks.clear();
                    } catch (Exception e) {
                        logMessage("checkInternalBillingClient onConnectSuccess 异常。 " + e);
                    }
                }

                @Override
                public void onConnectFailed() {
                    try {
                        // Trace: the first failure makes retryCount 1, which is below 2, so the
                        // connection is retried. A second failure makes it 2, so the client is
                        // rebuilt and every pending callback fails.
                        retryCount++;
                        if (retryCount < 2) {
                            // 实现重连机制
                            checkInternalBillingClient();
                        } else {
                            // The new client is not connected yet. The next checkBillingClient
                            // finds it not ready and connects it.
                            billingClient = BillingClient.newBuilder(activity).setListener(GooglePay.this).enablePendingPurchases().build();
                            for (BillingConnectCallback pendingCallback : pendingCallbacks) {
                                pendingCallback.onConnectFailed();
                            }
                            pendingCallbacks.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // A client that is already ready skips startConnection, and the queued callbacks run
            // right here.
            if (billingClient.isReady()) {
                internalCallback.onConnectSuccess(billingClient);
                return;
            }
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    try {
                        switch (billingResult.getResponseCode()) {
                            case BillingClient.BillingResponseCode.OK:
                                // The BillingClient is ready. You can query purchases here.
                                logMessage("onBillingSetupFinished OK" + billingResult + " " + billingResult.getDebugMessage());
                                internalCallback.onConnectSuccess(billingClient);
                                break;

                            // ITEM_ALREADY_OWNED at setup counts as a connection failure and takes
                            // part in the same retry count.
                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                logMessage("onBillingSetupFinished ITEM_ALREADY_OWNED" + billingResult);
                                internalCallback.onConnectFailed();
                                break;

                            default:
                                logMessage("onBillingSetupFinished ERROR" + billingResult);
                                internalCallback.onConnectFailed();
                                break;
                        }
                    } catch (Exception e) {
                        logMessage("onBillingSetupFinished " + e);
                    }
                }

                // A disconnect is only logged. The next checkBillingClient sees the client is not
                // ready and reconnects it.
                @Override
                public void onBillingServiceDisconnected() {
                    logMessage("onBillingServiceDisconnected" + "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a JSON array with one object per loaded product, or "[]" when none are loaded. type
     * is 1 for one-time and 2 for subscription products. price and currency come from the one-time
     * offer or from the first phase of the first subscription offer.
     */
    @Override
    public String getProductInfo() {
        logMessage("start getProductInfo");
        JSONArray ja_pros = new JSONArray();
        if (allProductDetails != null && !allProductDetails.isEmpty()) {
            logMessage("查询内购商品数量：" + allProductDetails.size());
            for (ProductDetails productDetails : allProductDetails) {
                String itemSign = productDetails.getProductId();
                String des = productDetails.getDescription();
                String name = productDetails.getName();
                String productType = productDetails.getProductType();
                String price = "", priceCurrencyCode = "", originPrice = "";
                // Stays 1 for any type other than SUBS, including INAPP.
                int priceFlag = 1;
                List<String> offerTags = null;
                if (productType.equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails inappinfo = productDetails.getOneTimePurchaseOfferDetails();
                    if (inappinfo != null) {
                        price = inappinfo.getFormattedPrice();
                        priceCurrencyCode = inappinfo.getPriceCurrencyCode();
                    }
                } else if (productType.equals(BillingClient.ProductType.SUBS)) {
                    priceFlag = 2;
                    List<ProductDetails.SubscriptionOfferDetails> subsinfo = productDetails.getSubscriptionOfferDetails();
                    if (subsinfo != null && !subsinfo.isEmpty()) {
                        ProductDetails.SubscriptionOfferDetails subsoffer = subsinfo.get(0);
                        if (!subsoffer.getOfferTags().isEmpty()) {
                            offerTags = subsoffer.getOfferTags();
                        }
                        List<ProductDetails.PricingPhase> pricingPhaseList = subsoffer.getPricingPhases().getPricingPhaseList();
                        if (!pricingPhaseList.isEmpty()) {
                            price = pricingPhaseList.get(0).getFormattedPrice();
                            priceCurrencyCode = pricingPhaseList.get(0).getPriceCurrencyCode();
                            originPrice = price;
                            // For several phases, originalPrice is the last phase's price. For
                            // example, phases "$0.99" then "$4.99" give price "$0.99" and
                            // originalPrice "$4.99". With one phase both are equal. For one-time
                            // products originalPrice stays "".
                            if (pricingPhaseList.size() > 1) {
                                originPrice = pricingPhaseList.get(pricingPhaseList.size() - 1).getFormattedPrice();
                            }
                        }
                    }
                }
                try {
                    JSONObject jo_pro = new JSONObject();
                    jo_pro.putOpt("id", itemSign);
                    jo_pro.putOpt("price", price);
                    jo_pro.putOpt("originalPrice", originPrice);
                    if (offerTags != null) {
                        jo_pro.putOpt("offerTags", new JSONArray(offerTags));
                    }
                    jo_pro.putOpt("des", des);
                    jo_pro.putOpt("name", name);
                    // priceFlag is written under the key "type", so type is a number here, not the
                    // Play type string.
                    jo_pro.putOpt("type", priceFlag);
                    jo_pro.putOpt("priceCurrencyCode", priceCurrencyCode);
                    ja_pros.put(jo_pro);
                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage("序列化商品信息失败。" + e);
                }
            }
        }
        String jsonString = ja_pros.toString();
        logMessage("getProductInfo: " + jsonString);
        return jsonString;
    }

    /**
     * Returns "" when no subscription was recorded. Otherwise it returns one JSON object keyed by
     * product ID, each entry holding productId, expireTime and the valid flag, all taken from the
     * last queryPurchasesForSubs.
     */
    @Override
    public String getAllSubInfo() {
        logMessage("start getAllSubInfo");
        if (subscriptions.isEmpty()) {
            return "";
        } else {
            JSONObject jo_all_subs = new JSONObject();
            for (SubscriptionStatus subsInfo : subscriptions.values()) {
                try {
                    JSONObject jo_pro = new JSONObject();
                    jo_pro.putOpt("productId", subsInfo.productId);
                    jo_pro.putOpt("expireTime", subsInfo.expireTime);
                    jo_pro.putOpt("expireVaild", subsInfo.expireValid);
                    jo_all_subs.putOpt(subsInfo.productId, jo_pro);
                } catch (Exception e) {
                    e.printStackTrace();
                    logMessage("序列化订阅状态信息失败。" + e);
                }
            }
            String jsonString = jo_all_subs.toString();
            logMessage("getAllSubInfo=" + jsonString);
            return jsonString;
        }
    }

    /**
     * Opens a product page URL, restricted to the Play Store package. A blank argument falls back
     * to this app's own package. If no matching activity can be started, the exception is caught
     * and only logged.
     */
    @Override
    public void startAppStore(String packageName) {
        try {
            String selfPackageName = activity.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                packageName = selfPackageName;
            }
            logMessage("startAppStore:" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            intent.setData(uri);
            // Setting the package makes the intent resolve only to the Play Store app and not to a
            // browser.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("startAppStore: false" + e);
        }
    }

    /**
     * Re-checks unfinished one-time purchases 3 seconds after each resume, once queryDone has been
     * set by the first order check or a pay callback. Several quick resumes schedule several
     * queries.
     */
    @Override
    public void onResume() {
        logMessage("onResume");
        if (queryDone) {
            //3秒后重新查询未完成的内购订单
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    queryPurchasesForInapp();
                }
            }, 3, TimeUnit.SECONDS);
        }
    }
}
