/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): the failure HttpUtils reports to a RequestCallBack.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
