/*
 * Shows one type of the user's activities in a pull-to-refresh list. Fetching is handed to the
 * host MyHuodongLT through tryFetchDatas, which reports back via this fragment's onSuccess or
 * onFailed. The host must be a MyHuodongLT, and "type" must be in the arguments, because onAttach
 * reads both before the view is built.
 */
package com.syrovel.chevy.t.huodong;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.t.adapter.HuodongAdapter;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshBase;
import com.syrovel.chevy.widgets.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;

public class MyHuodongFragment extends Fragment implements MyHuodongLT.TaskListener {
    private MyHuodongLT parentActivity;
    private PullToRefreshListView refreshListView;
    private HuodongAdapter huodongAdapter;
    private int type;
    private TextView noDatasHintTxt;
    
    public MyHuodongFragment() {
    }
    
    public MyHuodongFragment(int type) {
        // kept in the arguments, which a fragment the framework recreates gets back
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // type is read here, so it is set before onCreateView's first load uses it.
        type = getArguments().getInt("type");
        parentActivity = (MyHuodongLT) activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_page_list_content, container, false);
        noDatasHintTxt = (TextView) rootView.findViewById(R.id.hint_no_datas);
        noDatasHintTxt.setText("没有相关的活动信息");
        // The empty hint starts visible. onSuccess hides it once rows arrive, and nothing here
        // shows it again.
        noDatasHintTxt.setVisibility(View.VISIBLE);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTask(true);
            }
        });
        ListView actualListView = refreshListView.getRefreshableView();
        huodongAdapter = new HuodongAdapter(parentActivity);
        actualListView.setAdapter(huodongAdapter);
        // A load starts every time the view is created, for example when a destroyed page view is
        // rebuilt.
        loadTask(false);
        return rootView;
    }
    
    private void loadTask(boolean refresh) {
        parentActivity.tryFetchDatas(type, refresh, this);
    }
    
    @Override
    public void onFailed() {
        // On failure only the refresh indicator stops. The adapter keeps whatever rows it already
        // had.
        refreshListView.onRefreshComplete();
    }
    
    @Override
    public void onSuccess(JSONArray datas) {
        // The indicator is stopped before the new array replaces the adapter's rows.
        refreshListView.onRefreshComplete();
        huodongAdapter.fillNewData(datas, false);
        if (huodongAdapter.getCount() > 0) {
            noDatasHintTxt.setVisibility(View.GONE);
        }
    }
}
