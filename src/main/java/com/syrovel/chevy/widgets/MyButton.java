/*
 * A plain Button subclass: both constructors pass straight through, so it behaves exactly like
 * Button in code and layouts.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in list rows (the rate button of a booking).
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
