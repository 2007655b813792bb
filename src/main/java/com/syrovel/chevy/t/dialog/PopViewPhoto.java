/*
 * Popup window that covers the whole screen with a tinted background and a bottom panel of camera,
 * gallery and cancel items. The constructor inflates the layout, wires the item clicks and the
 * outside-touch handler, and sets the size, focus, animation and background. A choice reaches
 * callBack as a TypeEnum, and a null listener just skips the callback.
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

/**
 * Full-screen popup offering camera, gallery or cancel. The choice is passed to callBack and the
 * popup then closes; cancel calls nothing back.
 */
public class PopViewPhoto extends PopupWindow implements View.OnClickListener {

	public static enum TypeEnum {
		CAMERA, GALLERY
	}

	public interface CallBackListener {
		public void callBack(TypeEnum type);
	}

	private View view;
	private CallBackListener listener;

	public PopViewPhoto(Context context, CallBackListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_photo, null);
		// 设置弹出窗体的View
		this.setContentView(view);
		setOutClose();
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Focusable, so the popup takes touch and key input while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB colour: black at alpha 0xb0, about 69% opaque, which dims the screen beneath the
		// panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * A release on the area above pop_layout dismisses the popup.
	 */
	protected void setOutClose() {
		view.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top is read on every touch, in the same root-view coordinates as
				// event.getY(), so the check follows wherever the panel was laid out.
				int popTop = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < popTop) {
						dismiss();
					}
				}
				// Returns true for every event, so touches on the overlay never reach views
				// beneath. For example, with popTop 400, a release at y 100 closes the popup and a
				// release at y 500 does not.
				return true;
			}
		});
	}

	public void onClick(View v) {
		if (v.getId() == R.id.item_popupwindows_camera) {
			if (listener != null)
				listener.callBack(TypeEnum.CAMERA);
		} else if (v.getId() == R.id.item_popupwindows_photo) {
			if (listener != null)
				listener.callBack(TypeEnum.GALLERY);
		}
		// Every item closes the popup, including cancel, which sends no callback.
		dismiss();
	}
}
