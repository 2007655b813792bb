/*
 * Shows a full-screen dimmed popup with one wheel of ten mileage steps, 5000 km through 50000 km,
 * and reports each selection as its display text to a WheelPopupChangedListener. initDateWheelView
 * builds the MileageAdapter, preselects the entry whose text equals defaultValue, and then
 * attaches the change listener. A touch released above pop_layout closes the popup.
 */
package com.syrovel.chevy.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.widgets.wheel.OnWheelChangedListener;
import com.syrovel.chevy.widgets.wheel.WheelView;
import com.syrovel.chevy.widgets.wheel.adapters.AbstractWheelTextAdapter;

import org.apache.commons.lang.StringUtils;

public class PopViewMileage extends PopupWindow {
	private View view;
	private WheelView wheelView;
	private MileageAdapter adapter;

	private WheelPopupChangedListener changedListener;
	private String defaultValue;

	public PopViewMileage(Activity context, WheelPopupChangedListener changedListener, String defaultValue) {
		super(context);
		this.changedListener = changedListener;
		this.defaultValue = defaultValue;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_wheel_view_one, null);
		// Must run after inflation, because it looks up the wheel inside view.
		initDateWheelView(context);

		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 设置点击外部隐藏弹出窗口
		view.setOnTouchListener(new OnTouchListener() {
			// Only an ACTION_UP above pop_layout's top edge dismisses; returning true consumes
			// every touch on the dimmed area.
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

	protected void initDateWheelView(Activity context) {
		wheelView = (WheelView) view.findViewById(R.id.wheelview);

		adapter = new MileageAdapter(context);
		adapter.setTextSize(18);
		wheelView.setViewAdapter(adapter);

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The listener receives the item's text, e.g. index 3 yields "20000 km"; it is
				// called without a null check, so one must be supplied.
				changedListener.dataChanged((String) adapter.getItemText(newValue));
			}
		};

		// Scans all ten entries for text equal to defaultValue, e.g. "15000 km" selects index 2;
		// StringUtils.equals accepts null, so a null or unmatched default leaves the wheel where
		// it starts.
		for (int i = 0 ; i < 10 ; i++) {
			if (StringUtils.equals(defaultValue, (String) adapter.getItemText(i))) {
				wheelView.setCurrentItem(i);
				break;
			}
		}
		wheelView.addChangingListener(wheelListener);
	}

	public interface WheelPopupChangedListener {

		public void dataChanged(String newItem);
	}

	/**
	 * Supplies ten rows whose text is computed from the index rather than stored.
	 */
	private class MileageAdapter extends AbstractWheelTextAdapter {

		protected MileageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Each row is a new centered, bold, black 18sp TextView whose text comes from
			// getItemText, so shown rows and reported values share the same text.
			TextView minTxt = new TextView(context);
			minTxt.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			minTxt.setTextColor(AndroidUtil.getColorStateList(R.color.black));
			minTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP , 18);
			minTxt.setGravity(Gravity.CENTER);
			minTxt.setText(getItemText(index));
			minTxt.getPaint().setFakeBoldText(true);
			return minTxt;
		}

		@Override
		public int getItemsCount() {
			return 10;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Step of 5000 per index: index 0 gives "5000 km", index 9 gives "50000 km".
			return String.format("%d km", (index + 1) * 5000);
		}
	}

}
