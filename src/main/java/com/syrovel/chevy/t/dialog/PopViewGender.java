/*
 * Shows a full-screen dimmed popup offering two choices and a cancel item, and reports the chosen
 * TypeEnum to a CallBackListener. The constructor inflates the layout, installs the outside-touch
 * close through setOutClose and makes this class the click handler of all three items. Every click
 * ends in dismiss; with a null listener a choice only closes the popup.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.syrovel.chevy.R;

public class PopViewGender extends PopupWindow implements View.OnClickListener {

	public static enum TypeEnum {
		BOY, GIRL
	}

	public interface CallBackListener {
		public void callBack(TypeEnum type);
	}

	private View view;
	private CallBackListener listener;

	public PopViewGender(Context context, CallBackListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_gender, null);
		// 设置弹出窗体的View
		this.setContentView(view);
		// Must follow inflation, since setOutClose reads view.
		setOutClose();
		view.findViewById(R.id.item_popupwindows_boy).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_girl).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * A release whose y lies above pop_layout's top dismisses; returning true consumes all touches
	 * on the dimmed area.
	 */
	protected void setOutClose() {
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int popTop = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * The cancel item matches neither branch and so only reaches dismiss.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.item_popupwindows_boy) {
			if (listener != null)
				listener.callBack(TypeEnum.BOY);
		} else if (v.getId() == R.id.item_popupwindows_girl) {
			if (listener != null)
				listener.callBack(TypeEnum.GIRL);
		}
		dismiss();

	}
}
