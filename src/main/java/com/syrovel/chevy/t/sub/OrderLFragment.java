/*
 * Order list fragment shown inside MyAccountT. It has four filter tabs (all, awaiting payment,
 * unused, refunds) above a pull-to-refresh list. Tab clicks and successful network results both go
 * through loadDatas, which rebuilds the data array and shows a "no orders" footer while it is
 * empty. Pull-down starts the web task only when none is running, and the taskRunning flag is set
 * in doTask and cleared in taskDone. If the parent is MyAccountT, its ad banner is added as a list
 * header.
 */
package com.syrovel.chevy.t.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.util.JsonArrayAdapter;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;

public class OrderLFragment extends BaseFragment {

	/**
	 * 　所有订单
	 */
	private JSONArray allOrderDatas;
	
	@ViewInject(R.id.refresh_listview)
	private PullToRefreshListView mPullToRefreshListView;
	
	@ViewInject(R.id.tab_1_unread_count_txt)
	private TextView tab1CountTxt;

	@ViewInject(R.id.tab_2_unread_count_txt)
	private TextView tab2CountTxt;

	@ViewInject(R.id.tab_3_unread_count_txt)
	private TextView tab3CountTxt;
	
	private ListView mListView;
	
	/**
	 * tab索引   0:全部 1:待付款 2:未消费 3:退款单
	 */
	private int tabIndex;
	
	private final int[] tabIds = new int[] { R.id.tab_0_txt, R.id.tab_1_txt, R.id.tab_2_txt, R.id.tab_3_txt };
	
	private final String[] tabTxts = new String[] { "全部", "待付款", "未消费", "退款单" }; 
	
	private TextView noDataHintTxt;
	
	private OrderAdapter mAdapter;

	
	/**
	 * Set when the background task starts and cleared when it ends; it stops overlapping pulls
	 * from starting a second request.
	 */
	private boolean taskRunning;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.account_fragment, container, false);
		ViewUtils.inject(this, contentView);
		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A pull while a task is running starts nothing new.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!taskRunning)
					executeWeb(0, null);
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mAdapter = new OrderAdapter(mBaseT);
		mListView.setAdapter(mAdapter);
		// A header is added only when the host is MyAccountT and it returns a banner; other hosts
		// get no ad.
		if (mBaseT instanceof MyAccountT) {
			MyAccountT parentT = (MyAccountT) mBaseT;
			View adView = parentT.getOrderAdView();
			if (adView != null)
				mListView.addHeaderView(adView);
		}
		// Inflated without a parent so it can be attached to the list as a footer.
		noDataHintTxt = (TextView) mBaseT.getLayoutInflater().inflate(R.layout.no_datas_textview, null);
		noDataHintTxt.setText("没有订单记录");
		
		// The three unread-count badges stay hidden; nothing in this fragment shows them again.
		tab1CountTxt.setVisibility(View.GONE);
		tab2CountTxt.setVisibility(View.GONE);
		tab3CountTxt.setVisibility(View.GONE);
		
		// Labels and click listeners are bound by index, so tabIds and tabTxts must stay the same
		// length and order.
		for (int i=0; i<tabIds.length; i++) {
			TextView tabTxt = (TextView) contentView.findViewById(tabIds[i]);
			tabTxt.setText(tabTxts[i]);
			tabTxt.setOnClickListener(this);
		}
		// tabIndex starts at 0, so the "all" tab is selected first, and each call reloads the
		// data.
		tabChanged(tabIds[tabIndex]);
		tabChanged(tabIds[tabIndex]);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		tabChanged(v.getId());
	}
	
	/**
	 * tab点击回调
	 */
	private void tabChanged(int selectedId) {
		// tabIndex becomes the index whose id matches. An id outside tabIds leaves it unchanged
		// and only clears every selection.
		for (int i = 0; i<tabIds.length; i++) {
			TextView tabTxt = (TextView) contentView.findViewById(tabIds[i]);
			boolean selected = tabIds[i] == selectedId;
			tabTxt.setSelected(selected);
			if (selected)  tabIndex = i;
		}
		loadDatas();
	}
	
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		taskRunning = true;
		return HttpService.getUserCoupons(0);
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		// taskRunning is cleared and the pull spinner stopped for every outcome, null included.
		super.taskDone(flag, result);
		taskRunning = false;
		mPullToRefreshListView.onRefreshComplete();
		if (result == null )
			toast("访问失败，请稍后重试！");
		else {
			if (result.isSuccess()) {
				loadDatas();
			}else
				toast(result.returnMsg);
		}
	}
	
	/**
	 * 放入所有订单数据到listview中
	 */
	private void loadDatas() {
		// Any existing footer is removed first, so at most one hint footer sits on the list after
		// each reload.
		if (mListView.getFooterViewsCount() != 0)
			mListView.removeFooterView(noDataHintTxt);
		
		// allOrderDatas is reset to a new empty array here, so the length check that follows adds
		// the hint footer.
		allOrderDatas = new JSONArray();
		
		if (allOrderDatas.length() == 0)
			mListView.addFooterView(noDataHintTxt);
		
	}

	/**
	 * 订单列表数据适配器
	 *
	 */
	private class OrderAdapter extends JsonArrayAdapter implements android.view.View.OnClickListener {

		public OrderAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is returned as is; otherwise a new order row is inflated without a
			// parent.
			return convertView == null ? mInflater.inflate(R.layout.order_list_cell, null) : convertView;
			
		}

		@Override
		public void onClick(View v) {
			
		}
		
	}
	
}
