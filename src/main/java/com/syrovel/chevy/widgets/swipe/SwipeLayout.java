/*
 * Tracks one touch sequence in downX, downY, startOffset and dragging; both onInterceptTouchEvent
 * and onTouchEvent reset them on touch-down, so a drag is recognised whether it began over a child
 * or over the layout itself. offset runs from 0 (closed) to the bottom view's width (fully open)
 * and is mirrored as the surface's negative translationX. On release the row snaps to whichever
 * end is nearer. With fewer than two children nothing slides.
 */
package com.syrovel.chevy.widgets.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * A list row whose surface (the last child) slides left under a horizontal swipe to reveal the
 * bottom view (the first child, kept at the right edge), e.g. a delete button. A tap on the closed
 * row is passed to the enclosing list as an item click; a tap on the open row closes it.
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * Distance in pixels a finger must move before a move counts as a drag.
	 */
	private final int touchSlop;
	private float downX, downY;
	private float startOffset;
	private float offset;
	private boolean dragging;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View surface() {
		return getChildAt(getChildCount() - 1);
	}

	private int bottomWidth() {
		return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (getChildCount() >= 2) {
			View under = getChildAt(0);
			int r = getWidth() - getPaddingRight();
			// Places the bottom child flush with the right padding edge at its measured width,
			// whatever position FrameLayout gave it.
			under.layout(r - under.getMeasuredWidth(), under.getTop(), r, under.getBottom());
		}
	}

	private void setOffset(float value) {
		// Clamps to 0..bottomWidth. Example: with a 200 px bottom view, a finger moved 250 px left
		// from closed gives 250, which is clamped to 200.
		offset = Math.max(0, Math.min(bottomWidth(), value));
		surface().setTranslationX(-offset);
	}

	private void settle(boolean open) {
		offset = open ? bottomWidth() : 0;
		// offset takes its target value at once, so a drag that starts during the 200 ms animation
		// computes from the end value.
		surface().animate().translationX(-offset).setDuration(200);
	}

	/** Slides the surface back over the bottom view. */
	public void close() {
		if (getChildCount() > 0)
			settle(false);
	}

	/** Starts a drag once the move is mainly horizontal. */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// The move must exceed the slop and be larger horizontally than vertically. From then on,
		// the parent list is asked not to intercept, so it does not turn the gesture into a
		// scroll.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = offset;
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Returns true once a drag starts, taking the rest of the gesture away from the
			// children.
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2)
			return super.onTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = offset;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev))
				setOffset(startOffset - (ev.getX() - downX));
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging)
				settle(offset > bottomWidth() / 2);
			else if (offset > 0)
				close();
			else
				itemClick();
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
				settle(offset > bottomWidth() / 2);
			dragging = false;
			return true;
		}
		return true;
	}

	/**
	 * Climbs to the ancestor that is the AdapterView's direct child, which is the row whose
	 * position the list knows; outside an AdapterView, the tap does nothing.
	 */
	private void itemClick() {
		View row = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION)
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}
}
