package com.syrovel.chevy.util;

import android.widget.TextView;

/**
 * LinkMovementMethodExt 点击到的 span 数组(obj)和所在的 TextView
 */
public class MessageSpan {

	private Object obj;
	private TextView view;

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public TextView getView() {
		return view;
	}

	public void setView(TextView view) {
		this.view = view;
	}
}
