package com.solritro.chevrolet.http;

/**
 * 异步 HTTP 客户端: android-async-http 的 AsyncHttpClient
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
