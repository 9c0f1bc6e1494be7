/*
 * A Retrofit interface that posts form-encoded parameter maps to two verify paths relative to
 * PayConfig's base URL. Each call returns the raw response body without parsing it.
 */
package com.ey.sdk.google.pay.data.net;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 支付服务端校验接口，参数以表单提交，返回 {"errCode":0} 表示校验通过
 */
public interface PayApiService {
    @FormUrlEncoded
    @POST("verifyProduct")
    Call<ResponseBody> verifyProduct(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("verifySubscription")
    Call<ResponseBody> verifySubscription(@FieldMap Map<String, String> params);
}
