/*
 * Reports with one flag whether product details were fetched successfully.
 */
package com.ey.sdk.google.pay.data.net;

/**
 * 商品详情查询结果
 */
public interface FetchProductsCallback {
    void onFetchProductsInfoResult(boolean success);
}
