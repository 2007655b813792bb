/*
 * Stand-in for xUtils 2 (com.lidroid.xutils): the failure HttpUtils reports to a RequestCallBack,
 * with the HTTP status code (0 when no answer came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
