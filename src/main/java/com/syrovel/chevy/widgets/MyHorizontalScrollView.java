/*
 * Reports every scroll offset and a coarse scroll state to one listener. Each finger movement
 * reports SCROLL_TOUCH. After the finger lifts or the gesture is cancelled, the position is polled
 * every 50 ms. Each poll that finds the position changed reports SCROLL_FLING, and the first one
 * that finds it unchanged reports SCROLL_IDLE.
 */
package com.syrovel.chevy.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports each scroll position and when scrolling has come to rest
 * after the finger left (status SCROLL_IDLE), so the caller can snap to a card.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public static final int SCROLL_IDLE = 0;
	public static final int SCROLL_TOUCH = 1;
	public static final int SCROLL_FLING = 2;

	public interface ScrollViewListener {
		/** SCROLL_IDLE, SCROLL_TOUCH or SCROLL_FLING. */
		public void onScrollChanged(int scrollStatus);

		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener listener;
	/**
	 * -1 means no position has been sampled yet. It differs from any real scroll offset, so the
	 * first poll after a lift always counts as movement.
	 */
	private int lastX = -1;

	/** Polls the scroll position after the finger is lifted until it stops changing. */
	private final Runnable idleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == lastX) {
				lastX = -1;
				if (listener != null)
					listener.onScrollChanged(SCROLL_IDLE);
			} else {
				// For example, lifting at 300 and coming to rest at 360 reports FLING at 300, at
				// 360, and once more at 360 only if the value changed. The first poll that matches
				// the previous sample reports IDLE. Even a lift with no movement reports one
				// FLING, then IDLE about 100 ms later.
				lastX = getScrollX();
				if (listener != null)
					listener.onScrollChanged(SCROLL_FLING);
				postDelayed(this, 50);
			}
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A new move cancels any pending poll, so no IDLE is reported while the finger is
			// still down.
			removeCallbacks(idleCheck);
			if (listener != null)
				listener.onScrollChanged(SCROLL_TOUCH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastX = -1;
			// Removing first keeps a single poll pending when an up follows a cancel or a quick
			// earlier lift.
			removeCallbacks(idleCheck);
			postDelayed(idleCheck, 50);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScrollChanged(l, t, oldl, oldt);
	}
}
