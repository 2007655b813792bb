package com.solritro.chevrolet.http;

/**
 * 异步请求的回调: android-async-http 的 AsyncHttpResponseHandler
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
