/*
 * Holds the position as an item index, current, plus a pixel offset, which turnBy keeps within
 * half an item height. turnBy steps current and notifies the listeners each time the offset
 * crosses half an item. Drags call turnBy directly, while flings and the settling scroll run
 * through the Scroller, whose progress computeScroll feeds into turnBy as deltas. When the touch
 * ends or a fling stops, justify scrolls the leftover offset back to zero, so the wheel comes to
 * rest centred on an item.
 */
package com.syrovel.chevy.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.syrovel.chevy.widgets.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: the adapter's items in a column, the current one in the middle band.
 * Dragging or flinging turns it and it comes to rest on an item; every change of the current
 * item (by scrolling or by setCurrentItem) is told to the changing listeners. A cyclic wheel
 * wraps from the last item to the first.
 */
public class WheelView extends View {

	/**
	 * Number of item heights used for the default measured height.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter adapter;
	private boolean cyclic;
	private int current;
	/** How far (px) the wheel is turned past the current item, towards the next ones. */
	private float offset;
	private int itemHeight;
	/**
	 * Laid-out item views by index; cleared when the adapter or the size changes, because each one
	 * is sized to the view's width.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Scroller scroller;
	/**
	 * Scroller positions start at 0 for each run; lastScrollY turns them into the deltas that
	 * turnBy needs.
	 */
	private int lastScrollY;
	/** True while the scroller brings the wheel to rest on an item. */
	private boolean justifying;
	private final GestureDetector gestures;

	private final Paint shadePaint = new Paint();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		shadePaint.setColor(0x99FFFFFF);
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				// A touch-down stops a running fling or settle, so the finger takes over.
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which turns the wheel towards
				// the next items.
				turnBy(distanceY);
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The velocity is negated so that an upward fling (negative velocityY) moves
				// towards the next items; the wide bounds leave the stopping to the fling's
				// friction and to the ends that turnBy enforces.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -1000000, 1000000);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		itemViews.clear();
		// Resets the cached height, so it is measured again from the new adapter's first item.
		itemHeight = 0;
		// A shorter list (e.g. fewer days in the month) keeps the current item inside it.
		if (current >= adapter.getItemsCount())
			current = Math.max(0, adapter.getItemsCount() - 1);
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Shows the item at once; animated is accepted for the callers and changes nothing. */
	public void setCurrentItem(int index, boolean animated) {
		int count = getCount();
		if (count == 0)
			return;
		// Example with 12 items: a cyclic wheel maps -1 to 11; a non-cyclic wheel clamps 15 to 11.
		index = cyclic ? mod(index, count) : Math.max(0, Math.min(count - 1, index));
		scroller.forceFinished(true);
		justifying = false;
		offset = 0;
		changeTo(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int mod(int index, int count) {
		// Java's % keeps the dividend's sign: -1 % 12 is -1, adding 12 gives 11, and % 12 keeps
		// 11.
		return ((index % count) + count) % count;
	}

	private void changeTo(int index) {
		int old = current;
		if (old == index)
			return;
		current = index;
		// Iterating over a copy lets a listener add listeners while it is being told.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners))
			listener.onChanged(this, old, index);
	}

	/**
	 * Turns the wheel by dy px (positive: towards the next items). Returns false when an end of a
	 * non-cyclic wheel stops it.
	 */
	private boolean turnBy(float dy) {
		int count = getCount();
		int h = getItemHeight();
		if (count == 0 || h == 0)
			return false;
		float half = h / 2f;
		offset += dy;
		// Example: with h 60 (half 30), offset 10 and dy 55, the offset becomes 65, then 5, and
		// current moves up by one; a large dy steps several items in one call.
		while (offset > half) {
			if (!cyclic && current >= count - 1) {
				// At the last item of a non-cyclic wheel, the offset stops at half an item and
				// false is returned.
				offset = half;
				return false;
			}
			offset -= h;
			changeTo(cyclic ? mod(current + 1, count) : current + 1);
		}
		while (offset < -half) {
			if (!cyclic && current <= 0) {
				offset = -half;
				return false;
			}
			offset += h;
			changeTo(cyclic ? mod(current - 1, count) : current - 1);
		}
		return true;
	}

	/** Scrolls back onto the nearest item. */
	private void justify() {
		// Less than a pixel off is snapped without an animation.
		if (Math.abs(offset) < 1) {
			offset = 0;
			invalidate();
			return;
		}
		justifying = true;
		lastScrollY = 0;
		// Scrolls from 0 to -offset in 200 ms; e.g. an offset of 22 receives deltas summing to -22
		// through turnBy.
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			boolean moved = turnBy(y - lastScrollY);
			lastScrollY = y;
			// A fling that hits an end of a non-cyclic wheel stops at once; a settle scroll is
			// never cut short here.
			if (!moved && !justifying)
				scroller.forceFinished(true);
			// When a fling ends, the settle starts; when the settle ends, the leftover rounding is
			// cleared.
			if (scroller.isFinished()) {
				if (justifying) {
					justifying = false;
					offset = 0;
				} else {
					justify();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Keeps a scrolling parent from taking the wheel's vertical moves.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		gestures.onTouchEvent(event);
		int action = event.getAction();
		// While a fling is running, the settle is left to computeScroll when the fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			justify();
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getCount() > 0) {
			View item = adapter.getItem(0, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Adds 20 dp to the first item's natural height; every row is measured and drawn at
			// this one height.
			itemHeight = item.getMeasuredHeight() + (int) (20 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = adapter.getItem(index, null, null);
			// Measured and laid out exactly at the view's width and the item height, because these
			// views have no parent to do it.
			view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getItemHeight(), MeasureSpec.EXACTLY));
			view.layout(0, 0, getWidth(), getItemHeight());
			itemViews.put(index, view);
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: an item 40 px high plus 20 dp at density 2 gives 80 px, times 5 is 400 px.
		int h = getItemHeight() * VISIBLE_ITEMS;
		if (h == 0)
			h = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The cached item views were laid out at the old width.
		itemViews.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		int h = getItemHeight();
		if (count == 0 || h == 0)
			return;
		// Example: a height of 400 with h 80 gives a centerTop of 160 and around = 400 / 80 / 2 +
		// 1 = 3, so rows -3..3 are drawn.
		float centerTop = (getHeight() - h) / 2f;
		int around = getHeight() / h / 2 + 1;
		for (int i = -around; i <= around; i++) {
			int index = current + i;
			if (cyclic)
				index = mod(index, count);
			else if (index < 0 || index >= count)
				continue;
			canvas.save();
			// Subtracting offset moves rows up as the wheel turns towards the next items, raising
			// the next row into the band.
			canvas.translate(0, centerTop + i * h - offset);
			getItemView(index).draw(canvas);
			canvas.restore();
		}
		// Shades everything above and below the centre band and draws a line at each of its edges.
		canvas.drawRect(0, 0, getWidth(), centerTop, shadePaint);
		canvas.drawRect(0, centerTop + h, getWidth(), getHeight(), shadePaint);
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}
}
