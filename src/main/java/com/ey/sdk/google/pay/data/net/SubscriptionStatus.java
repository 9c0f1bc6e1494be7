/*
 * Public fields for a subscription's product, expiry time and validity flag; the no-argument
 * constructor leaves them as null, 0 and false.
 */
package com.ey.sdk.google.pay.data.net;

/**
 * 订阅状态：到期时间和是否仍有效
 */
public class SubscriptionStatus {
    public String productId;
    public long expireTime;
    public boolean expireValid;

    public SubscriptionStatus() {
    }

    public SubscriptionStatus(String productId, long expireTime, boolean expireValid) {
        this.productId = productId;
        this.expireTime = expireTime;
        this.expireValid = expireValid;
    }
}
