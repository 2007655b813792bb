/*
 * Hands out one shared HttpClientUtils, which creates one HttpClient and one AsyncHttpClient
 * lazily on first request. The same objects are returned on every later call.
 */
package com.solritro.TMC;

import com.solritro.chevrolet.http.AsyncHttpClient;
import com.solritro.chevrolet.http.HttpClient;

public class HttpClientUtils {
	private static HttpClientUtils mHttpClientUtils = null;
	
	private HttpClient mHttp = null;
	private AsyncHttpClient mAsyncHttpClient = null;
	
	public static HttpClientUtils getInstance() {
		if (mHttpClientUtils == null) {
			mHttpClientUtils = new HttpClientUtils();
		}
		return mHttpClientUtils;
	}
	
	public HttpClient getHttpClient() {
		if (mHttp == null) {
			mHttp = new HttpClient();
		}
		return mHttp;
	}
	
	/**
	 * Created independently of getHttpClient, so asking for one client never builds the other.
	 */
	public AsyncHttpClient getAsyncHttpClient() {
		if(mAsyncHttpClient == null) {
			mAsyncHttpClient = new AsyncHttpClient();
		}
		return mAsyncHttpClient;
	}
}
