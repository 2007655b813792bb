/*
 * Hosts two rating tabs in a view pager and owns the single download and cached array they share.
 * A tab calls tryFetchDatas, which records the caller's type and listener. It then either starts a
 * download (on refresh, or on the first non-refresh call) or filters the cache straight away. When
 * a download succeeds, taskDone stores the parsed array and pushes a filtered slice to each tab in
 * turn. Failures go to the last caller. The fragment list built in onCreate is kept in step with
 * the pager so that these pushes reach the live tabs.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.Util;
import com.syrovel.chevy.widgets.SlowViewpager;
import com.syrovel.chevy.widgets.TabPageIndicator;
import com.syrovel.chevy.widgets.viewflow.TitleProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyYuyueRateLT extends BaseT {
	@ViewInject(R.id.indicator)
	private TabPageIndicator mIndicator;
	@ViewInject(R.id.viewpager)
	private SlowViewpager mViewPager;
	
	private List<MyYuyueRateFragment> mFragmentLists;
	private YuyueRateFragmentPagerAdapter mAdapter;
	
	private JSONArray datas;
	/**
	 * Set before the first download starts, so a second tab asking before that download finishes
	 * is filtered from an empty cache and gets an empty array; the download's result later reaches
	 * it through taskDone.
	 */
	private boolean loaded;
	private int type;
	/**
	 * Only the most recent caller's type and listener are kept: a failure and a cached load go to
	 * whichever call came last, a download to every tab.
	 */
	private TaskListener taskListener;
	
	public static interface TaskListener{
		public void onFailed();
		public void onSuccess(JSONArray datas);
	}
	public void tryFetchDatas(int type,boolean refresh, TaskListener taskListener){
		this.type = type;
		this.taskListener = taskListener;
		// A refresh always goes to the network, whatever loaded says.
		if(refresh)
			executeWeb(0, null);
		else{
			if(loaded)
				loadDatas();
			else{
				loaded = true;
				doTask();
			}
		}
	}
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的评价");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_page_slow_view_list);
		initNaviHeadView();
		initFragment();
	}
	private void initFragment() {
		mFragmentLists = new ArrayList<MyYuyueRateFragment>();
		// Tab 0 receives status 4 entries and tab 1 status 5 entries, as decided in loadDatas;
		// this order must match the title array.
		mFragmentLists.add(new MyYuyueRateFragment(0));
		mFragmentLists.add(new MyYuyueRateFragment(1));
		mAdapter = new YuyueRateFragmentPagerAdapter(getSupportFragmentManager(), mFragmentLists, getResources().getStringArray(R.array.yuyue_rate_list_tab_text));
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
	}
	
	class YuyueRateFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider
	{
		private List<MyYuyueRateFragment> mFragments;
		private String[] mContents;
		
		public YuyueRateFragmentPagerAdapter(FragmentManager fm, List<MyYuyueRateFragment> fragments, String[] contents)
		{
			super(fm);
			this.mFragments = fragments;
			this.mContents = contents;
		}

		@Override
		public String getTitle(int position)
		{
			// An out-of-range position or a missing array gives an empty title instead of
			// throwing.
			return (mContents != null && position >= 0 && position < mContents.length) ? mContents[position] : "";
		}

		@Override
		public Fragment getItem(int position)
		{
			return (!Util.isNull(mFragments) && position >= 0 && position < mFragments.size()) ? mFragments.get(position) : null;
		}

		@Override
		public int getCount()
		{
			return !Util.isNull(mFragments) ? mFragments.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// After a recreation the system's own tab takes the place of the one made in initFragment.
			MyYuyueRateFragment fragment = (MyYuyueRateFragment) super.instantiateItem(container, position);
			// Because the list is updated in place, taskDone and onActivityResult reach the
			// fragment that is actually shown.
			mFragments.set(position, fragment);
			return fragment;
		}

	}
	@Override
	public void goBack() {
		if(getIntentBoolean("fromSplash")){
			// Started with the fromSplash extra, back opens IndexT instead of simply leaving this
			// screen.
			open(IndexT.class, true);
		}else
			super.goBack();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// YuyueAdapter starts YuyueRateT from this activity, so the rating tab gets its result here.
		mFragmentLists.get(0).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		// One request covers both tabs; splitting by status happens locally in loadDatas.
		return HttpService.getMycarbespeakinfo();
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if(result == null){
			taskListener.onFailed();
			toast("访问失败，请稍后重试！");
		}
		else if(result.isSuccess()){
			// Replaces the whole cache; each tab gets the entries of its own type from loadDatas.
			datas = AppUtil.toJsonArray((String)result.payload);
			for (MyYuyueRateFragment fragment : mFragmentLists) {
				// type and taskListener are overwritten per tab, so after the loop they point at
				// the last tab (type 1) until the next tryFetchDatas.
				type = fragment.type;
				taskListener = fragment;
				loadDatas();
			}
		}else{
			taskListener.onFailed();
			toast(result.returnMsg);
		}
	}
	private void loadDatas(){
		JSONArray filtered = new JSONArray();
		if(datas != null){
			for(int i=0; i<datas.length(); i++){
				JSONObject each = datas.optJSONObject(i);
				// optInt yields 0 for a missing status, which matches neither tab, so such entries
				// are dropped.
				int status = each.optInt("status");
				// Example: cached statuses [4, 5, 4] give tab 0 two entries and tab 1 one entry.
				if(4 == status && type == 0)
					filtered.put(each);
				if(5 == status && 1 == type)
					filtered.put(each);
			}
		}
		taskListener.onSuccess(filtered);
	}
}
