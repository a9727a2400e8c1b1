/*
 * Builds one static OkHttpClient at class load, so every request sent through it shares the same
 * connection pool, dispatcher and timeouts.
 */
package com.example.jxc.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * okhttp的封装
 */
public class OkHttpUtil{
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(7, TimeUnit.SECONDS)  // 配置连接超时时间为 7 秒
            .writeTimeout(10, TimeUnit.SECONDS) // 配置写超时时间为 10 秒
            .readTimeout(30, TimeUnit.SECONDS)     // 配置读超时时间为 30 秒
            .retryOnConnectionFailure(false)       // 禁用默认的重试机制
            .build();
}
