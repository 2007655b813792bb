/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): the answer of an HttpUtils request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
