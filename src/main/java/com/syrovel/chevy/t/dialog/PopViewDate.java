/*
 * Shows a full-screen, dimmed popup with three cyclic wheels for year, month and day, and reports
 * each change to a DateWheelPopupChangedListener as a date string. The constructor inflates the
 * layout, then initDateWheelView seeds the wheels from defaultDate and attaches one shared change
 * listener to all three wheels. Whenever the year or month moves, the day wheel gets a new adapter
 * sized 28, 29, 30 or 31 for that month and year. In afterMode, a date earlier than tomorrow is
 * moved to tomorrow before the listener is told. A touch released above the pop_layout child
 * closes the popup.
 */
package com.syrovel.chevy.t.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.syrovel.chevy.R;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.widgets.wheel.OnWheelChangedListener;
import com.syrovel.chevy.widgets.wheel.WheelView;
import com.syrovel.chevy.widgets.wheel.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class PopViewDate extends PopupWindow {
	private View view;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private NumericWheelAdapter dayAdapter;
	/**
	 * Year wheel index 0; a wheel position becomes a year by adding this value, e.g. position 124
	 * is 2024.
	 */
	private int START_YEAR = 1900;
	/**
	 * Inclusive upper bound of the year adapter, so the year wheel holds 301 entries.
	 */
	private int END_YEAR = 2200;
	/**
	 * Holds the parsed default date; if parsing fails it keeps the moment the popup was created.
	 */
	private Calendar cal = Calendar.getInstance();

	private DateWheelPopupChangedListener dateChangedListener;
	private String defaultDate;
	/**
	 * When true, the change listener refuses dates before tomorrow by moving the wheels forward.
	 */
	private boolean afterMode;

	@SuppressLint("InflateParams")
	public PopViewDate(final Activity context, DateWheelPopupChangedListener dateChangedListener, String defaultDate, boolean afterMode) {
		super(context);
		this.dateChangedListener = dateChangedListener;
		this.defaultDate = defaultDate;
		this.afterMode = afterMode;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popup_pick_date, null);

		// Must run after inflation, because it looks up the three wheels inside view.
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
			// Only an ACTION_UP whose y lies above pop_layout's top edge dismisses; returning true
			// consumes every touch on the dimmed area.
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
	 * Rebuilds the date from wheel positions: year is index plus START_YEAR, month and day are
	 * index plus one, both zero-padded; e.g. indexes 124, 2, 4 give "2024-03-05".
	 */
	private String getCurrentDate() {
		int year = yearWheel.getCurrentItem() + START_YEAR;
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;

		return String.format("%d-%s-%s", year, month < 10 ? ("0" + month) : "" + month, day < 10 ? ("0" + day) : "" + day);
	}

	// 初始化公历日期选择
	protected void initDateWheelView(Activity context) {
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);

		// Months with 31 days; the next list holds the 30-day months, so February is the only
		// month reaching the else branches below.
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" }; // "2"必须单独处理

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// If defaultDate does not parse, the ParseException is swallowed and the wheels start at
		// the current date.
		try {
			cal.setTime(DateUtil.DATE_FORMAT.parse(defaultDate));
		} catch (ParseException e) {
		}

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it is used directly as the month wheel index, while the
		// month lists are checked with month + 1.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// 年
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, START_YEAR, END_YEAR);
		yearAdapter.setTextSize(18);
		yearWheel.setViewAdapter(yearAdapter);
		// Cyclic wheels wrap around, e.g. scrolling past END_YEAR returns to START_YEAR.
		yearWheel.setCyclic(true);
		yearWheel.setCurrentItem(year - START_YEAR);

		// 月
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12);
		monthWheel.setViewAdapter(monthAdapter);
		monthAdapter.setTextSize(18);
		monthWheel.setCyclic(true);
		monthWheel.setCurrentItem(month);

		// 日
		dayWheel.setCyclic(true);
		// 判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(context, 1, 31);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			dayAdapter = new NumericWheelAdapter(context, 1, 30);
		} else {
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400; e.g. 2000
			// gets 29 days and 1900 gets 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				dayAdapter = new NumericWheelAdapter(context, 1, 29);
			else
				dayAdapter = new NumericWheelAdapter(context, 1, 28);
		}
		dayAdapter.setTextSize(18);
		dayWheel.setViewAdapter(dayAdapter);
		// Day of month is one-based, so day 5 is wheel index 4.
		dayWheel.setCurrentItem(day - 1);

		// One listener serves all three wheels and tells them apart by identity; a day change
		// skips the adapter rebuild and goes straight to the afterMode check and notification.
		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == yearWheel) {
					// Only the year moved, so the month comes from the month wheel and the day
					// adapter is rebuilt so February follows the new year's leap status.
					int year_num = newValue + START_YEAR;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 31);
					} else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 30);
					} else {
						if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
							dayAdapter = new NumericWheelAdapter(context, 1, 29);
						else
							dayAdapter = new NumericWheelAdapter(context, 1, 28);
					}
					dayAdapter.setTextSize(18);
					dayWheel.setViewAdapter(dayAdapter);
				} else if (wheel == monthWheel) {
					// Only the month moved, so the leap check below reads the year from the year
					// wheel.
					int month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (list_big.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 31);
					} else if (list_little.contains(String.valueOf(month_num))) {
						dayAdapter = new NumericWheelAdapter(context, 1, 30);
					} else {
						if (((yearWheel.getCurrentItem() + START_YEAR) % 4 == 0 && (yearWheel.getCurrentItem() + START_YEAR) % 100 != 0)
								|| (yearWheel.getCurrentItem() + START_YEAR) % 400 == 0)
							dayAdapter = new NumericWheelAdapter(context, 1, 29);
						else
							dayAdapter = new NumericWheelAdapter(context, 1, 28);
					}
					dayAdapter.setTextSize(18);
					dayWheel.setViewAdapter(dayAdapter);
				}
				if (afterMode) {
					// Tomorrow is formatted with DATE_FORMAT and parsed back with parseToLong, so
					// both sides of the comparison go through the same string-to-number path as
					// the selected date.
					long ts = DateUtil.parseToLong(getCurrentDate());
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH , 1);
					boolean beforeTomorrow = ts < DateUtil.parseToLong(DateUtil.DATE_FORMAT.format(cal.getTime()));
					if (beforeTomorrow) {
						// Moves all three wheels to tomorrow with animation; the month index again
						// uses the zero-based Calendar.MONTH.
						yearWheel.setCurrentItem(cal.get(Calendar.YEAR) - START_YEAR, true);
						monthWheel.setCurrentItem(cal.get(Calendar.MONTH), true);
						dayWheel.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1,
								true);
					}
				}
				// Runs after any move to tomorrow, and the listener may be null.
				if (dateChangedListener != null)
					dateChangedListener.dateChanged(getCurrentDate());
			}
		};

		// The same listener is registered on every wheel so any of the three changes recomputes
		// and reports the date.
		yearWheel.addChangingListener(wheelListener);
		monthWheel.addChangingListener(wheelListener);
		dayWheel.addChangingListener(wheelListener);
	}

	public interface DateWheelPopupChangedListener {

		public void dateChanged(String newdate);
	}

}
