/*
 * Lays out a subclass-made view as the sole full-size child and relays a pull-triggered refresh
 * from the subclass to the caller's listener through callRefreshListener.
 */
package com.syrovel.chevy.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Holds a view that the user can pull down to ask for a refresh; the refresh listener is told,
 * and onRefreshComplete() closes the pulled header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private OnRefreshListener<T> onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// This runs inside the superclass constructor, so subclass fields with initialisers are
		// not yet set when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Ends the refreshing state started by a pull. */
	public abstract void onRefreshComplete();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Called by subclasses when a pull asks for a refresh. */
	protected void callRefreshListener() {
		// Without a listener, a pull is ignored.
		if (onRefreshListener != null)
			onRefreshListener.onRefresh(this);
	}
}
