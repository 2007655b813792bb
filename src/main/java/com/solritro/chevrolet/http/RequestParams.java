package com.solritro.chevrolet.http;

/**
 * 请求参数: android-async-http 的 RequestParams
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
