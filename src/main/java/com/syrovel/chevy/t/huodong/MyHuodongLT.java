package com.syrovel.chevy.t.huodong;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.Util;
import com.syrovel.chevy.widgets.SlowViewpager;
import com.syrovel.chevy.widgets.TabPageIndicator;
import com.syrovel.chevy.widgets.viewflow.TitleProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with two tabs of the user's joined activities. The whole list is fetched once and split
 * by start time into dataMaps.
 */
public class MyHuodongLT extends BaseT {

	@ViewInject(R.id.indicator) private TabPageIndicator mIndicator;
	@ViewInject(R.id.viewpager) private SlowViewpager mViewPager;
	private MyHuodongFragmentPagerAdapter mAdapter;
	private List<MyHuodongFragment> mFragmentLists;
	private boolean load=false;
	private int type;
	private TaskListener taskListener;
	private Map<Integer, JSONArray> dataMaps = new HashMap<Integer, JSONArray>();
	

	public interface TaskListener{
		public void onSuccess(JSONArray datas);
		public void onFailed();
	}
	/**
	 * The last caller's type and listener replace earlier ones, so only the latest caller hears of
	 * a failure. Once load is set, later calls without forceRefresh get dataMaps.get(type) with no
	 * request, which is null if that tab got no items.
	 */
	public void tryFetchDatas(int type, boolean forceRefresh, TaskListener taskListener) {
		this.type=type;
		this.taskListener=taskListener;
		// The tab that asks is the one answered: after a restart the framework's recreated tabs
		// ask, not the ones initFragment made.
		mFragmentLists.set(type, (MyHuodongFragment) taskListener);
		if(forceRefresh){
			executeWeb(0, null);
		}else{
			if(load){
				taskListener.onSuccess(dataMaps.get(type));
			}else{
				load=true;
				doTask();
			}
		}
	}
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "我的活动");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_page_slow_view_list);

		initNaviHeadView();
		initFragment();
	}
	private void initFragment() {

		mFragmentLists = new ArrayList<MyHuodongFragment>();
		// Tab order follows this list's order. Titles come from R.array.my_huodong_list_tab_text
		// at the same index.
		mFragmentLists.add(new MyHuodongFragment(0));
		mFragmentLists.add(new MyHuodongFragment(1));

        mAdapter =new MyHuodongFragmentPagerAdapter(getSupportFragmentManager(),mFragmentLists,getResources().getStringArray(R.array.my_huodong_list_tab_text));
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);

	}
	
	class MyHuodongFragmentPagerAdapter extends FragmentPagerAdapter implements TitleProvider {
        private List<MyHuodongFragment> mFragments;
        private String[] mContens;
        
        public MyHuodongFragmentPagerAdapter(FragmentManager fm, List<MyHuodongFragment> fragments,String[] contents) {
            super(fm);
            mFragments = fragments;
            mContens=contents;
        }
        @Override
        public String getTitle(int position) {
            // Out-of-range positions or a missing title array give an empty title rather than an
            // exception.
            return mContens!=null&&position>=0&&position<mContens.length?mContens[position]:"";  
        }

        @Override
        public Fragment getItem(int position) {
            return Util.isNull(mFragments)||position<0||position>=mFragments.size()?null:mFragments.get(position);
        }
        @Override
        public int getCount() {
            return Util.isNull(mFragments)?0:mFragments.size();
        }

        
    }

	/**
	 * Flag 0 fetches the joined-activity list for the current city.
	 */
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		return flag == 0 ? HttpService.getJoinActivity(App.getGCity()) : super.doTask(flag, params);
	}
	@Override
	public void taskDone(int flag, HttpResult result) {
		super.taskDone(flag, result);
		if (flag != 0) return;
		// A null result reports failure to whichever listener asked last.
		if(result==null){
			taskListener.onFailed();
			toast("访问失败，请稍后重试！");
			return;
		}
		if(result.isSuccess()){
			JSONArray datas = AppUtil.toJsonArray((String) result.payload);
			loadDatas(datas);
		}else{
			taskListener.onFailed();
			 toast(result.returnMsg);
		}
	}
	/**
	 * Key 0 holds items whose start is after now. Key 1 holds the rest, including a start exactly
	 * equal to now. Each reply replaces the arrays. A null array skips the split but every tab is
	 * still answered.
	 */
	private void loadDatas(JSONArray datas){
		dataMaps.clear();
		if(datas!=null){
			for(int i = 0; i < datas.length(); i++){
				JSONObject each = datas.optJSONObject(i);
				long begin = DateUtil.dateTimeParseToLong(each.optString("activitybegin"));
				//0是未开始，1是已开始
				if((begin - System.currentTimeMillis())>0){
					JSONArray temp = dataMaps.get(0);
					if(temp == null){
						temp = new JSONArray();
						dataMaps.put(0, temp);
					}
					temp.put(each);
				}else{
					JSONArray temp = dataMaps.get(1);
					if(temp == null){
						temp = new JSONArray();
						dataMaps.put(1, temp);
					}
					temp.put(each);
				}
			}
			
		}
		// Every tab gets its own part (null when no item fell into it): both tabs asked, but only
		// the last caller is the listener.
		for (int i = 0; i < mFragmentLists.size(); i++) {
			mFragmentLists.get(i).onSuccess(dataMaps.get(i));
		}
	}
	
}
