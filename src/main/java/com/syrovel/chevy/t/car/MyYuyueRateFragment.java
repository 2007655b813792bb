/*
 * Shows one type of entry from the host MyYuyueRateLT in a pull-to-refresh list. The type travels
 * in the arguments bundle, so a tab the system rebuilds through the empty constructor keeps it.
 * onAttach reads the type back and keeps the host. onCreateView then asks the host for data
 * without refresh, and a pull asks with refresh. The host answers through onSuccess or onFailed,
 * and both end the refresh spinner.
 */
package com.syrovel.chevy.t.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.adapter.YuyueAdapter;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;

public class MyYuyueRateFragment extends Fragment implements MyYuyueRateLT.TaskListener{
	private MyYuyueRateLT parentT;
	
	int type;
	private PullToRefreshListView refreshListView;
	
	public MyYuyueRateFragment() {
	}
	public MyYuyueRateFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		type = getArguments().getInt("type");
		// The cast throws ClassCastException if this tab is attached to any other activity, since
		// all data requests go through the host.
		parentT = (MyYuyueRateLT)activity;
	}
	private YuyueAdapter yuyueAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_page_list_content, container, false);
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	loadTask(true);
            }
        });
		ListView actualListView = refreshListView.getRefreshableView();
		
		// The adapter is built with the host activity rather than this fragment's context.
		yuyueAdapter= new YuyueAdapter(parentT);
		actualListView.setAdapter(yuyueAdapter);
		
		loadTask(false);
		return rootView;
	}

	/**
	 * With refresh true the host always downloads again; with false it may answer at once from its
	 * cached array.
	 */
	private void loadTask(boolean refresh){
		parentT.tryFetchDatas(type, refresh, this);
	}
	@Override
	public void onFailed() {
		refreshListView.onRefreshComplete();
	}

	@Override
	public void onSuccess(JSONArray datas) {
		refreshListView.onRefreshComplete();
		// The array here is already filtered to this tab's type, and it is empty rather than null
		// when nothing matches.
		yuyueAdapter.fillNewData(datas, false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 301 (YuyueRateT, passed on by MyYuyueRateLT) with result 200 reloads from
		// the network rather than from the cached list.
		if(requestCode == 301 && resultCode == 200){
			loadTask(true);
		}
	}
}
