/*
 * Uses an XListView with load-more disabled as the refreshable list, forwards its refresh callback
 * to the base class's listener, and ends the list's refreshing state in onRefreshComplete.
 */
package com.syrovel.chevy.widgets.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovel.chevy.widgets.xlistview.XListView;

/**
 * Pull-to-refresh list. The inner list's position 0 is the pull header; callers add their own
 * headers and the adapter on getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		XListView list = new XListView(context);
		// Only pull-down refresh is used, which is why onLoadMore below does nothing.
		list.setPullLoadEnable(false);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				callRefreshListener();
			}

			@Override
			public void onLoadMore() {
			}
		});
		return list;
	}

	/**
	 * The cast holds because createRefreshableView always returns an XListView.
	 */
	@Override
	public void onRefreshComplete() {
		((XListView) getRefreshableView()).stopRefresh();
	}

	/**
	 * The listener gets positions of the inner list, so header rows are counted in them.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
