package com.solritro.chevrolet.http;

/**
 * 同步 HTTP 客户端: android-async-http 的 SyncHttpClient
 */
public class HttpClient extends com.loopj.android.http.SyncHttpClient {
}
