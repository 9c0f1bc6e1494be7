/*
 * Tests the GooglePay plugin under Robolectric, against a mocked BillingClient and, in some tests,
 * a local HTTP verification server. setUp resets the SDK, registers the plugin with SDKManager and
 * gives it the recorder listener. The recorder turns every callback into a string in events, so
 * tests check what was reported and in what order. The catalog and owned maps feed the mocked
 * store, and productResponseCode sets the code that its product query reports. Results arrive
 * through callbacks that may run off the test thread, so tests poll with waitFor or use Mockito's
 * timeout.
 */
package com.ey.sdk.google.pay;

import static com.ey.sdk.TestSupport.logged;
import static com.ey.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.TestSupport;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.listener.IEasyListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.data.net.PayConfig;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * A one-time product priced at 1990000 micros; payLaunchesFlowAndConsumesInappPurchase expects
     * an order price of 199, so 1990000 / 10000 = 199.
     */
    private static final String GEM = "{\"productId\":\"gem_1\",\"type\":\"inapp\",\"title\":\"Gems\",\"name\":\"Gems\","
            + "\"description\":\"100 gems\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":1990000,"
            + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$1.99\"}}";
    /**
     * A subscription with one offer and two pricing phases: an intro phase at 990000 micros, then
     * a recurring phase at 4990000. The tests expect price $0.99 from the first phase,
     * originalPrice $4.99 from the last, and an order price of 99.
     */
    private static final String VIP = "{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP\",\"name\":\"VIP\","
            + "\"description\":\"VIP month\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-token\","
            + "\"basePlanId\":\"monthly\",\"offerId\":\"intro\",\"offerTags\":[\"intro\"],\"pricingPhases\":["
            + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":2,\"billingCycleCount\":1},"
            + "{\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$4.99\",\"billingPeriod\":\"P1M\",\"recurrenceMode\":1}]}]}";

    private Activity activity;
    private GooglePay pay;
    private BillingClient billing;
    /**
     * Copy-on-write lists let waitFor and the stream checks iterate while callbacks append from
     * other threads, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<EasyOrder> paid = new CopyOnWriteArrayList<>();
    /**
     * Keyed by product type; setUp puts an empty list under INAPP and SUBS so the fake store's
     * lookups never return null.
     */
    private final Map<String, List<ProductDetails>> catalog = new HashMap<>();
    private final Map<String, List<Purchase>> owned = new HashMap<>();
    /**
     * The response code the fake product-details query reports, OK unless a test changes it before
     * init.
     */
    private int productResponseCode = BillingClient.BillingResponseCode.OK;
    private HttpServer server;

    /**
     * Failure events join the order's code and message, so a failed event reads, for example,
     * "failed -200 Failed Inconsistent product IDs".
     */
    private final IChannelListener recorder = new IChannelListener() {
        @Override
        public void onLoginResult(UserInfo userInfo) {
            events.add("login");
        }

        @Override
        public void onQueryResult(String productType, boolean success) {
            events.add("query " + productType + " " + success);
        }

        @Override
        public void onPaySuccess(EasyOrder order) {
            paid.add(order);
            events.add("paid " + order.getProductID());
        }

        @Override
        public void onPayFailed(EasyOrder order, String msg) {
            events.add("failed " + order.getCode() + " " + order.getMsg());
        }

        @Override
        public void onSubStatusResult(UserInfo userInfo) {
            events.add("sub " + userInfo.getChUserID());
        }
    };

    /**
     * The listener is assigned before the plugin is registered and the SDK is initialised, so
     * anything the plugin reports from then on reaches the recorder.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay = new GooglePay();
        pay.channelListener = recorder;
        SDKManager.getInstance().addPlugins(Collections.singletonList(pay));
        SDKManager.getInstance().initSDK(activity, new IEasyListener() {
        });
        catalog.put(BillingClient.ProductType.INAPP, new ArrayList<>());
        catalog.put(BillingClient.ProductType.SUBS, new ArrayList<>());
        owned.put(BillingClient.ProductType.INAPP, new ArrayList<>());
        owned.put(BillingClient.ProductType.SUBS, new ArrayList<>());
    }

    @After
    public void tearDown() {
        // Only tests that started a verification server have one to stop; a delay of 0 stops it at
        // once.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * The debug message is "code N", and failure events show it; for example, ITEM_UNAVAILABLE (4)
     * becomes "failed 4 code 4".
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("code " + code).build();
    }

    private static ProductDetails details(String json) throws Exception {
        // ProductDetails is built from its JSON through a String constructor reached by
        // reflection; newInstance throws if no such constructor exists.
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    private static Purchase purchase(String productId, String token, boolean autoRenewing, long expiry) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", productId)
                .put("purchaseToken", token).put("purchaseState", 0).put("obfuscatedProfileId", "cp-" + token)
                .put("autoRenewing", autoRenewing).put("expiryTimeMillis", expiry).toString(), "signature");
    }

    /**
     * The test's own Play Store: it answers queries from the catalog and the owned purchases, and
     * launches, consumes and acknowledges with OK.
     */
    private void useFakeStore() {
        // Every listener is called at once, on the thread that made the request.
        billing = mock(BillingClient.class);
        when(billing.isReady()).thenReturn(true);
        when(billing.launchBillingFlow(any(), any())).thenReturn(result(BillingClient.BillingResponseCode.OK));
        doAnswer(call -> {
            QueryProductDetailsParams params = call.getArgument(0);
            ((ProductDetailsResponseListener) call.getArgument(1)).onProductDetailsResponse(result(productResponseCode),
                    new ArrayList<>(catalog.get(params.zzb())));
            return null;
        }).when(billing).queryProductDetailsAsync(any(), any());
        doAnswer(call -> {
            QueryPurchasesParams params = call.getArgument(0);
            ((PurchasesResponseListener) call.getArgument(1)).onQueryPurchasesResponse(result(BillingClient.BillingResponseCode.OK),
                    new ArrayList<>(owned.get(params.zza())));
            return null;
        }).when(billing).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        doAnswer(call -> {
            ((ConsumeResponseListener) call.getArgument(1)).onConsumeResponse(result(BillingClient.BillingResponseCode.OK), "token");
            return null;
        }).when(billing).consumeAsync(any(), any());
        doAnswer(call -> {
            ((AcknowledgePurchaseResponseListener) call.getArgument(1)).onAcknowledgePurchaseResponse(result(BillingClient.BillingResponseCode.OK));
            return null;
        }).when(billing).acknowledgePurchase(any(), any());
        // Tests call this before pay.init; payAfterStoreUpgradeAnswerShowsUpgradeToast relies on
        // init querying through this client, since only the mock reports FEATURE_NOT_SUPPORTED.
        pay.billingClient = billing;
    }

    private void initStore(String config) throws Exception {
        useFakeStore();
        catalog.get(BillingClient.ProductType.INAPP).add(details(GEM));
        catalog.get(BillingClient.ProductType.SUBS).add(details(VIP));
        pay.init(activity, new JSONObject(config));
        // Waiting for the inapp query keeps pay and purchase updates from racing the initial
        // product load.
        waitFor(() -> events.contains("query inapp true"));
    }

    private static EasyOrder order(String productId) {
        EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        // After a purchase the tests expect this cp order id to be replaced by the purchase's
        // "cp-" value.
        order.setCpOrderID("cp-order");
        return order;
    }

    /**
     * A verification server on this machine: it checks the request's signature, answers errCode
     * 0 for a good one (or the given code), and records the form it got.
     */
    private List<Map<String, String>> startVerifyServer(int errCode) throws Exception {
        List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which serverUrl reads back once the server is
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A TreeMap sorts the keys, so the signed string lists the fields in alphabetical key
            // order; signature and the added path entry are left out.
            Map<String, String> form = new TreeMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // A limit of 2 keeps any '=' inside the value.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            form.put("path", exchange.getRequestURI().getPath());
            forms.add(form);
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (!entry.getKey().equals("signature") && !entry.getKey().equals("path")) {
                    signed.append(signed.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
                }
            }
            StringBuilder hex = new StringBuilder();
            try {
                // The expected signature is the lowercase hex SHA-256 of that key=value string
                // joined by '&', two hex digits per byte.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // A bad signature answers errCode 401 in the body, while the HTTP status is always
            // 200, so success depends on errCode alone.
            int code = hex.toString().equals(form.get("signature")) ? errCode : 401;
            byte[] body = ("{\"errCode\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return forms;
    }

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void initReadsProductListsAndStartsQueriesAndOrderCheck() throws Exception {
        // " gem_1 , ,gem_2" gives two inapp ids after trimming and dropping blanks, and
        // "vip_month," gives one, so allProductIds holds 3. With isSkipPayCheck false but an empty
        // base_url the plugin still skips the pay check, unlike initWithServerKeepsPayCheck.
        pay.init(activity, new JSONObject("{\"productInapp\":\" gem_1 , ,gem_2\",\"productSub\":\"vip_month,\","
                + "\"isSkipPayCheck\":false,\"base_url\":\"\"}"));

        assertEquals(2, pay.inappIds.size());
        assertEquals("gem_2", pay.inappIds.get(1).productId);
        assertEquals("vip_month", pay.subsIds.get(0).productId);
        assertEquals(3, pay.allProductIds.size());
        assertTrue(pay.skipPayCheck);
        // no Play Store here: the real billing library answers BILLING_UNAVAILABLE
        waitFor(() -> events.contains("query inapp false") && logged("querySubsCount=0"));
    }

    @Test
    public void initWithServerKeepsPayCheck() throws Exception {
        // base_url is trimmed into PayConfig.baseUrl; this test makes no request to port 9.
        pay.init(activity, new JSONObject("{\"productInapp\":\"gem_1\",\"base_url\":\" http://127.0.0.1:9/ \"}"));
        assertFalse(pay.skipPayCheck);
        assertEquals("http://127.0.0.1:9/", PayConfig.baseUrl);
    }

    @Test
    public void loginAnswersTheListener() {
        pay.login();
        assertEquals(Collections.singletonList("login"), events);
    }

    @Test
    public void queryProductsListsPricesOfBothKinds() throws Exception {
        initStore("{\"productInapp\":\"gem_1\",\"productSub\":\"vip_month\"}");

        // The order of the returned products is not fixed, so each one is picked by id.
        JSONArray products = new JSONArray(pay.getProductInfo());
        assertEquals(2, products.length());
        JSONObject gem = products.getJSONObject(0).getString("id").equals("gem_1") ? products.getJSONObject(0) : products.getJSONObject(1);
        JSONObject vip = products.getJSONObject(0).getString("id").equals("vip_month") ? products.getJSONObject(0) : products.getJSONObject(1);
        assertEquals("$1.99", gem.getString("price"));
        // The type field is 1 for the inapp product and 2 for the subscription.
        assertEquals(1, gem.getInt("type"));
        assertEquals("$0.99", vip.getString("price"));
        assertEquals("$4.99", vip.getString("originalPrice"));
        assertEquals("intro", vip.getJSONArray("offerTags").getString(0));
        assertEquals(2, vip.getInt("type"));
    }

    @Test
    public void payFailsForUnknownIdOrUnavailableBilling() throws Exception {
        pay.init(activity, new JSONObject("{\"productInapp\":\"gem_1\"}"));
        // An id missing from the configured lists fails at once, so no waiting is needed.
        pay.pay(order("gem_9"));
        assertTrue(events.contains("failed -200 Failed Inconsistent product IDs"));

        // Without the fake store the real billing client answers, and the failure arrives
        // asynchronously.
        pay.pay(order("gem_1"));
        waitFor(() -> events.contains("failed -200 Failed to obtain product information"));
    }

    @Test
    public void payLaunchesFlowAndConsumesInappPurchase() throws Exception {
        initStore("{\"productInapp\":\"gem_1\"}");
        pay.pay(order("gem_1"));
        // Launching follows an asynchronous product lookup, so the verify waits up to 5 seconds.
        verify(billing, timeout(5000)).launchBillingFlow(eq(activity), any());

        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("gem_1", "tok-1", false, 0)));

        waitFor(() -> events.contains("paid gem_1"));
        EasyOrder order = paid.get(0);
        // 1990000 micros / 10000 = 199.
        assertEquals(199, order.getPrice());
        assertEquals("USD", order.getCurrency());
        assertEquals("cp-tok-1", order.getCpOrderID());
        verify(billing).consumeAsync(any(), any());
    }

    @Test
    public void subscriptionPurchaseIsAcknowledged() throws Exception {
        // No pay call is made: the purchase update alone is delivered, and the price comes from
        // the intro phase, 990000 / 10000 = 99.
        initStore("{\"productInapp\":\"gem_1\",\"productSub\":\"vip_month\"}");
        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("vip_month", "tok-2", true, 0)));

        waitFor(() -> events.contains("paid vip_month"));
        assertEquals(99, paid.get(0).getPrice());
        verify(billing).acknowledgePurchase(any(), any());
    }

    @Test
    public void serverVerifiedPurchaseIsConsumedAfterErrCodeZero() throws Exception {
        List<Map<String, String>> forms = startVerifyServer(0);
        initStore("{\"productInapp\":\"gem_1\",\"base_url\":\"" + serverUrl() + "\"}");
        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("gem_1", "tok-3", false, 0)));

        waitFor(() -> events.contains("paid gem_1"));
        // With base_url set, the purchase is checked on the server first; an inapp purchase goes
        // to /verifyProduct with its token and the app's package name.
        assertEquals("/verifyProduct", forms.get(0).get("path"));
        assertEquals("tok-3", forms.get(0).get("token"));
        assertEquals(activity.getPackageName(), forms.get(0).get("packageName"));
    }

    @Test
    public void serverRejectionFailsThePurchaseWithoutConsuming() throws Exception {
        List<Map<String, String>> forms = startVerifyServer(1);
        initStore("{\"productSub\":\"vip_month\",\"base_url\":\"" + serverUrl() + "\"}");
        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(purchase("vip_month", "tok-4", true, 0)));

        // The response body is passed on as the failure message after code -200, and because
        // verification failed the subscription is not acknowledged.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("failed -200 {\"errCode\":1}")));
        assertEquals("/verifySubscription", forms.get(0).get("path"));
        assertEquals("vip_month", forms.get(0).get("subscriptionId"));
        verify(billing, never()).acknowledgePurchase(any(), any());
    }

    @Test
    public void purchaseUpdatesReportCancelAndOtherCodes() {
        // currentOrder is set directly because no pay call runs here; the failure reports carry
        // it.
        pay.currentOrder = order("gem_1");
        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        pay.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), null);
        // Cancellation maps to code -100 with message userCanceled; any other code passes on the
        // billing code and its debug message.
        assertEquals("failed -100 userCanceled", events.get(0));
        assertEquals("failed 4 code 4", events.get(1));
    }

    @Test
    public void payAfterStoreUpgradeAnswerShowsUpgradeToast() throws Exception {
        useFakeStore();
        // Setting the code before init makes the initial inapp query fail, so the following pay
        // shows the upgrade toast and then fails.
        productResponseCode = BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED;
        pay.init(activity, new JSONObject("{\"productInapp\":\"gem_1\"}"));
        waitFor(() -> events.contains("query inapp false"));

        pay.pay(order("gem_1"));
        waitFor(() -> "Please upgrade Google Play Store to the latest version.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> events.contains("failed -200 Failed to obtain product information"));
    }

    @Test
    public void subscriptionStatusRecordsOwnedSubscriptions() throws Exception {
        useFakeStore();
        // One day ahead of now makes vip_month's expiry valid; vip_year's expiry of 1000 ms is
        // long past, so the test expects expireVaild false for it.
        long future = System.currentTimeMillis() + 86_400_000L;
        owned.get(BillingClient.ProductType.SUBS).add(purchase("vip_month", "tok-5", true, future));
        owned.get(BillingClient.ProductType.SUBS).add(purchase("vip_year", "tok-6", false, 1000L));
        catalog.get(BillingClient.ProductType.SUBS).add(details(VIP));
        catalog.get(BillingClient.ProductType.SUBS).add(details(VIP.replace("vip_month", "vip_year")));
        // Before init no subscription info is held, so the result is an empty string.
        assertEquals("", pay.getAllSubInfo());
        pay.init(activity, new JSONObject("{\"productSub\":\"vip_month,vip_year\"}"));

        // The status callback is expected with channel user id tok-5, and the owned vip_year
        // purchase is expected to be delivered as paid.
        waitFor(() -> events.contains("sub tok-5") && events.contains("paid vip_year"));
        JSONObject subs = new JSONObject(pay.getAllSubInfo());
        assertEquals(future, subs.getJSONObject("vip_month").getLong("expireTime"));
        assertTrue(subs.getJSONObject("vip_month").getBoolean("expireVaild"));
        assertFalse(subs.getJSONObject("vip_year").getBoolean("expireVaild"));

        events.clear();
        // querySubStatus repeats the status callback after events is cleared.
        pay.querySubStatus();
        waitFor(() -> events.contains("sub tok-5"));
    }

    @Test
    public void reviewAlertFailureIsLogged() throws Exception {
        // Under Robolectric the review request fails, and the test expects that failure only to be
        // logged.
        pay.init(activity, new JSONObject());
        pay.showReviewAlert();
        waitFor(() -> logged("showReviewAlertFail"));
    }

    @Test
    public void appStoreOpensDetailsOfPackage() throws Exception {
        pay.init(activity, new JSONObject());
        pay.startAppStore("com.other.game");
        // The intent targets the Play Store package with the details page of the given package id.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", intent.getDataString());

        // An empty package name falls back to this app's own package.
        pay.startAppStore("");
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void orderCheckAndResumeQueryUnfinishedPurchases() throws Exception {
        initStore("{\"productInapp\":\"gem_1\"}");
        // The purchase is added after init, so only a later purchase query finds it.
        owned.get(BillingClient.ProductType.INAPP).add(purchase("gem_1", "tok-7", false, 0));
        // before the first order check a resume queries nothing
        SDKManager.getInstance().onResume();
        assertTrue(logged("[GooglePay] onResume"));

        // the order check runs 20 s after init
        waitFor(() -> events.contains("paid gem_1"));
        // Exactly one purchase query so far shows that the earlier resume queried nothing.
        verify(billing, times(1)).queryPurchasesAsync(any(QueryPurchasesParams.class), any());

        SDKManager.getInstance().onResume();
        verify(billing, timeout(5000).times(2)).queryPurchasesAsync(any(QueryPurchasesParams.class), any());
        // The fake store still owns tok-7 after consuming it, so the second query delivers it
        // again, which makes two paid events.
        waitFor(() -> events.stream().filter("paid gem_1"::equals).count() == 2);
    }
}
