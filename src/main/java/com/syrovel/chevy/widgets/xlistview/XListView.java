/*
 * A ListView whose first row is a text header that grows while a touch drags down from the list's
 * start. onTouchEvent measures each move against the last raw Y. Once the list shows its start and
 * the drag goes down, the touch becomes a pull: the list's own tracking is cancelled, the header
 * grows by a damped share of each move, and the selection stays at 0. On release the header either
 * locks at refreshHeight and calls onRefresh, or closes. refreshing blocks new pulls until
 * stopRefresh, and onLoadMore is never called from this class.
 */
package com.syrovel.chevy.widgets.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down header (always list position 0): pulled far enough and released, it
 * stays open and calls onRefresh until stopRefresh().
 */
public class XListView extends ListView {

	/**
	 * Only onRefresh is called by this class.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;
	/** True while a touch is pulling the header instead of scrolling the list. */
	private boolean pulling;
	/**
	 * -1 means no Y is recorded. It is reset at the end of each gesture and filled from the first
	 * event seen, so a gesture whose ACTION_DOWN went elsewhere does not measure its first move
	 * from an old point.
	 */
	private float lastY = -1;
	private final TextView headerTxt;
	/**
	 * 60 dp in pixels; for example, density 2.0 gives 120. The header must be at least this tall
	 * on release to start a refresh, and it is held at exactly this height while refreshing.
	 */
	private final int refreshHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

		LinearLayout header = new LinearLayout(context);
		headerTxt = row(context);
		header.addView(headerTxt);
		// The header takes no data and cannot be selected. It is always position 0, which is why
		// atTop accepts a first visible position of 1.
		addHeaderView(header, null, false);
	}

	private TextView row(Context context) {
		TextView txt = new TextView(context);
		txt.setGravity(Gravity.CENTER);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		txt.setTextColor(0xFF777777);
		// Starts 0 high, so the header is closed until pulled.
		txt.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		return txt;
	}

	private void setRowHeight(TextView row, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.getLayoutParams();
		// Clamped at 0 so that a push up past closed leaves the row closed. A negative height
		// would read as MATCH_PARENT (-1) or WRAP_CONTENT (-2).
		lp.height = Math.max(0, height);
		row.setLayoutParams(lp);
	}

	private int headerHeight() {
		return headerTxt.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		setRowHeight(headerTxt, height);
		// While refreshing, the refreshing text stays. Otherwise the prompt flips at
		// refreshHeight: with 120, a height of 119 shows the pull prompt and 120 shows the release
		// prompt.
		if (!refreshing)
			headerTxt.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// A running refresh keeps its header open until stopRefresh closes it.
		if (!enable && !refreshing)
			setHeaderHeight(0);
	}

	/** Every list loads all at once: there is no load-more row. */
	public void setPullLoadEnable(boolean enable) {
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Closes the header after a refresh. */
	public void stopRefresh() {
		// Cleared before closing so setHeaderHeight puts the pull prompt back for the next pull.
		refreshing = false;
		setHeaderHeight(0);
	}

	/** The list shows its start (the closed header counts as shown when the next row is at the top). */
	private boolean atTop() {
		// Position 0 is the header and position 1 is the first data row while the header is 0
		// high. The top check fails once the first child has scrolled under the padding. An empty
		// list counts as at the top.
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. lastY moves on every event, so each delta
			// covers one step only.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Once the header is open, upward moves (negative delta) shrink it instead of
			// scrolling the list.
			if (pullRefreshEnable && !refreshing && atTop() && (headerHeight() > 0 || deltaY > 0)) {
				if (!pulling) {
					// The list stops tracking this touch, so it neither scrolls nor clicks a row.
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Damped and truncated: a 90 px move down adds 50 px (90 / 1.8), and a 9 px move
				// adds 5.
				setHeaderHeight(headerHeight() + (int) (deltaY / 1.8f));
				setSelection(0);
				// Consumed so that the list does not scroll under the pull.
				return true;
			}
			break;
		// ACTION_UP, ACTION_CANCEL and every other action end the gesture here.
		default:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// Locks at refreshHeight however far the header was pulled, e.g. a 200 px pull
				// with 120 needed settles at 120.
				if (headerHeight() >= refreshHeight) {
					refreshing = true;
					setRowHeight(headerTxt, refreshHeight);
					headerTxt.setText("正在刷新...");
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				// Consumed because the list already saw a cancel for this touch.
				return true;
			}
		}
		// Touches that are not part of a pull reach the ListView unchanged.
		return super.onTouchEvent(ev);
	}
}
