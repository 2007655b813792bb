/*
 * Holds the array of spans that LinkMovementMethodExt found under a tap, carried as the message's
 * obj.
 */
package com.syrovel.chevy.util;

/**
 * LinkMovementMethodExt 点击到的 span 数组(obj)
 */
public class MessageSpan {

	private Object obj;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
