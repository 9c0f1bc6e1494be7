/*
 * Holds the verification server's base URL in a static field and builds a Retrofit PayApiService
 * against it, while sign hashes request parameters in a fixed order.
 */
package com.ey.sdk.google.pay.data.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;

/**
 * 支付校验服务端地址（init 的 base_url，以 / 结尾）和请求签名
 */
public class PayConfig {
    public static String baseUrl = "";

    public static PayApiService getApiService() {
        // A new Retrofit instance is built on every call. Retrofit requires a base URL ending in
        // /, so build throws while baseUrl is still the empty default.
        return new Retrofit.Builder().baseUrl(baseUrl).build().create(PayApiService.class);
    }

    /**
     * SHA-256, in lower-case hex, of "key=value" pairs sorted by key and joined with '&'.
     */
    public static String sign(Map<String, String> params) throws Exception {
        StringBuilder content = new StringBuilder();
        // TreeMap sorts the keys in natural String order, so {b=2, a=1} becomes "a=1&b=2" whatever
        // the input map's order.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero of small bytes and prints negative bytes as unsigned,
            // giving 64 hex characters for the 32-byte digest.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
