/*
 * Finishes a Google Play subscription purchase once checkBillingClient supplies a connected
 * billing client. It acknowledges the purchase if Play reports it as unacknowledged, retrying
 * after reconnects on failure. It then records the product in googlePay.subscriptions as valid and
 * reports the order paid when a channel listener is set. Unlike the in-app path, it neither
 * consumes the purchase nor checks the stored purchase-token table, so each call to
 * onConnectSuccess reports success again.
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

class GooglePay$14 implements BillingConnectCallback {
	public final GooglePay googlePay;
	public final Purchase purchase;
	public final String productId;
	public final EasyOrder order;

	public GooglePay$14(Purchase purchase, EasyOrder order, GooglePay pay, String productId) {
		this.googlePay = pay;
		this.purchase = purchase;
		this.productId = productId;
		this.order = order;
	}

	@Override
	public void onConnectFailed() {
		GooglePay.logMessage("2 Failed to link to Google Store during consumption execution");
		googlePay.notifyPayFailed(order, null, "2 Failed to link to Google Store during consumption execution");
	}

	@Override
	public void onConnectSuccess(BillingClient billingClient) {
		try {
			// The acknowledgement is sent asynchronously, and the subscription is recorded and
			// success reported below without waiting for its result.
			if (!purchase.isAcknowledged()) {
				final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
					// Counts failed acknowledgement responses. Retries pass this same listener and
					// params back, so failures at counts 0, 1 and 2 each retry and the fourth
					// failure stops.
					public int retryCount = 0;

					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							GooglePay.logMessage("2 handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
						} else {
							GooglePay.logMessage("2 handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
							// reconnect and retry the acknowledgement, at most three times
							if (this.retryCount < 3) {
								final AcknowledgePurchaseResponseListener listener = this;
								// If reconnecting fails, the empty onConnectFailed ends the
								// retries without reporting failure.
								googlePay.checkBillingClient(new BillingConnectCallback() {
									@Override
									public void onConnectFailed() {
									}

									@Override
									public void onConnectSuccess(BillingClient billingClient) {
										try {
											billingClient.acknowledgePurchase(params, listener);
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
			}
			SubscriptionStatus subscriptionStatus = new SubscriptionStatus();
			subscriptionStatus.productId = productId;
			// The status stores an expire time of 0 and is marked valid outright. The put replaces
			// any earlier status held for the same productId.
			subscriptionStatus.expireTime = 0L;
			subscriptionStatus.expireValid = true;
			googlePay.subscriptions.put(productId, subscriptionStatus);
			GooglePay.logMessage(subscriptionStatus.toString());
			if (subscriptionStatus.expireValid) {
				GooglePay.logMessage(this + "2 Subscription onPaySuccess " + googlePay.channelListener);
				// Without a channel listener the subscription is still recorded, but no success is
				// reported.
				if (googlePay.channelListener != null) {
					order.setState(true);
					GooglePay.logMessage("2 handleSUBSPurchase onPaySuccess " + order);
					GooglePay.onInternalPaySuccess(googlePay, order);
				}
			} else {
				GooglePay.logMessage("2 Subscription invalid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception here reports failure even though the acknowledgement may already have
			// been sent and the status already stored.
			googlePay.notifyPayFailed(order, null, e.getMessage());
		}
	}
}
