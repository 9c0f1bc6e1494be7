/*
 * A mutable pair of product ID and product type, both public fields.
 */
package com.ey.sdk.google.pay.data.net;

/**
 * 初始化时配置的商品：ID 和类型（inapp / subs）
 */
public class ProductInfo {
    public String productId;
    public String productType;
}
