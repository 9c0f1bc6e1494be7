/*
 * Verifies an in-app purchase with the server through a Retrofit callback and, when the server
 * confirms it, finishes the purchase on Google Play. A network failure re-enqueues a clone of the
 * call with this same callback, up to two retries, before reporting failure. A successful response
 * with code "200" and a data map supplies purchaseState and acknowledgementState. The callback
 * then asks checkBillingClient for a connection; on success it consumes the purchase, acknowledges
 * it when the server says so, and reports the order paid unless its token is already stored. Every
 * other outcome ends in notifyPayFailed.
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class GooglePay$13 implements Callback<Map<String, Object>> {
	public final GooglePay googlePay;
	public final Purchase purchase;
	public final EasyOrder order;
	/**
	 * Counts network failures of the verification request. The count is shared across retries
	 * because each clone is enqueued with this same instance.
	 */
	public int retryCount;

	public GooglePay$13(GooglePay pay, Purchase purchase, EasyOrder order) {
		this.googlePay = pay;
		this.purchase = purchase;
		this.order = order;
		this.retryCount = 0;
	}

	@Override
	public void onFailure(Call<Map<String, Object>> call, Throwable th) {
		try {
			GooglePay.logMessage("handlePurchase getInAppPurchases onFailure=" + th);
			th.printStackTrace();
			// Trace: the first failure sees 0 and retries, the second sees 1 and retries, and the
			// third sees 2 and reports failure, so at most three requests are made.
			if (retryCount > 1) {
				GooglePay.logMessage("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
				googlePay.notifyPayFailed(order, null, "Request for server verification failed, please check the network");
			} else {
				// A Retrofit call can be executed only once, so the retry enqueues a clone of it.
				call.clone().enqueue(this);
			}
			retryCount++;
		} catch (Exception e) {
			e.printStackTrace();
			googlePay.notifyPayFailed(order, null, e.getMessage());
		}
	}

	@Override
	public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {
		try {
			Map body = response.body();
			GooglePay.logMessage("getInAppPurchases onResponse=" + body);
			String code;
			Map data;
			// A missing body leaves code and data null, which fails the check below and reports
			// response.message() as the error.
			if (body != null) {
				code = (String) body.get("code");
				data = (Map) body.get("data");
			} else {
				code = null;
				data = null;
			}
			// The server signals success by the string "200" in code. An HTTP success with any
			// other code, or with no data map, is still treated as a failure.
			if (response.isSuccessful() && code != null && code.equals("200") && data != null) {
				// Numbers in data are read as Double, and a value of another type throws
				// ClassCastException, which is caught below as a pay failure. A missing
				// purchaseState becomes -1.0, which never equals 0 and so leads to "No valid
				// product found".
				Double purchaseStateValue = (Double) data.get("purchaseState");
				final double purchaseState = purchaseStateValue != null ? purchaseStateValue.doubleValue() : -1.0d;
				Double consumptionStateValue = (Double) data.get("consumptionState");
				if (consumptionStateValue != null) {
					consumptionStateValue.doubleValue();
				}
				Double acknowledgementStateValue = (Double) data.get("acknowledgementState");
				// Likewise, a missing acknowledgementState becomes -1.0, which skips the
				// acknowledge step.
				final double acknowledgementState = acknowledgementStateValue != null ? acknowledgementStateValue.doubleValue() : -1.0d;
				googlePay.checkBillingClient(new BillingConnectCallback() {
					// Reports success at most once per stored token. If the token is already
					// stored it returns; otherwise, with a channel listener, it marks the order
					// paid, notifies, and stores the token. Without a listener nothing is stored.
					public final void confirmPurchase() {
						GooglePay.logMessage("handleINAPPPurchase confirmPurchase");
						String purchaseToken = purchase.getPurchaseToken();
						if (googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(purchaseToken)) {
							GooglePay.logMessage("handleINAPPPurchase existPurchasedToken is true");
							return;
						}
						GooglePay.logMessage(this + "handleINAPPPurchase Pay Success " + googlePay.channelListener);
						if (googlePay.channelListener != null) {
							order.setState(true);
							GooglePay.logMessage("handleINAPPPurchase onPaySuccess=" + order);
							GooglePay.onInternalPaySuccess(googlePay, order);
							GooglePay.savePurchasedToken(googlePay, purchase.getPurchaseToken());
						}
					}

					@Override
					public void onConnectFailed() {
						GooglePay.logMessage("Failed to link to Google Store during consumption execution");
						googlePay.notifyPayFailed(order, null, "Failed to link to Google Store during consumption execution");
					}

					@Override
					public void onConnectSuccess(BillingClient billingClient) {
						try {
							// the server-reported purchase state must be 0 to consume the purchase
							if (0.0d == purchaseState) {
								final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
								billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
									// Counts failed consume responses, kept across reconnects
									// because retries pass this listener back in. Failures at
									// counts 0, 1 and 2 each retry, and the fourth failure stops.
									public int retryCount = 0;

									@Override
									public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
										if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
											GooglePay.logMessage("handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + purchaseToken);
										} else {
											GooglePay.logMessage("handleINAPPPurchase onConsumeResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
											// reconnect and retry the consumption, at most three times
											if (this.retryCount < 3) {
												final ConsumeResponseListener listener = this;
												// If reconnecting fails, the empty onConnectFailed
												// ends the retries with nothing reported.
												googlePay.checkBillingClient(new BillingConnectCallback() {
													@Override
													public void onConnectFailed() {
													}

													@Override
													public void onConnectSuccess(BillingClient billingClient) {
														try {
															billingClient.consumeAsync(consumeParams, listener);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												});
											}
											this.retryCount++;
										}
									}
								});
								// The acknowledgement is requested only when the server reports
								// state 0, and its result is only logged.
								if (0.0d == acknowledgementState) {
									billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
										@Override
										public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
											if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
												GooglePay.logMessage("handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
											} else {
												GooglePay.logMessage("handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
											}
										}
									});
								}
								// confirmPurchase runs right after the consume and acknowledge
								// requests are sent, not after their responses arrive, so pay
								// success does not depend on them.
								confirmPurchase();
								return;
							}
							// Any purchaseState other than 0, including the -1.0 default, reports
							// the order as failed.
							GooglePay.logMessage("No valid product found");
							googlePay.notifyPayFailed(order, null, "No valid product found");
						} catch (Exception e) {
							e.printStackTrace();
							googlePay.notifyPayFailed(order, null, e.getMessage());
						}
					}
				});
				// Returning here skips the failure report below, since the outcome now comes from
				// the billing callback.
				return;
			}
			GooglePay.logMessage("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
			googlePay.notifyPayFailed(order, null, response.message());
		} catch (Exception e2) {
			e2.printStackTrace();
			googlePay.notifyPayFailed(order, null, e2.getMessage());
		}
	}
}
