/*
 * A dialog with a spinner over a line of white text, on a translucent black panel built in code.
 * The text is fixed when the dialog is constructed. A touch outside does not dismiss it, while the
 * Dialog defaults for the back key stay as they are.
 */
package com.syrovel.chevy.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 任务进行中的等待框: 转圈 + 提示文字
 */
public class DialogProgress extends Dialog {

	private String text;

	public DialogProgress(Context context, int theme, String text) {
		super(context, theme);
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 16 dp of padding around the panel, with half that between the spinner and the text.
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(0xcc000000);
		layout.addView(new ProgressBar(getContext()));
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
