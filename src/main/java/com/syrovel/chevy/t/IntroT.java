/*
 * First-run intro: a five-page image pager whose last page shows a start button. Tapping it saves
 * SP_INTRO_SHOWED, then opens the loading ad screen when a loading ad with a picture URL exists
 * and the index screen otherwise. While resumed, the screen owns ReceiverHandler.handler, so a
 * fetch-ad message starts downloadLoadingAd.
 */
package com.syrovel.chevy.t;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.t.adapter.BasePagerAdapter;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.ViewHolder;
import com.syrovel.chevy.widgets.CirclePageIndicator;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class IntroT extends AdsT {

	@Override
	public String getPageName() {
		return "Loading页";
	}

	@Override
	public boolean shouldIgnoreCheckRateStateEveyTime() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		ViewPager introViewPager = (ViewPager) findViewById(R.id.intro_viewpager);
		
		introViewPager.setAdapter(new IntroAdapter(INSTANCE));
		
        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(R.id.intro_indicator);
        
        pageIndicator.setViewPager(introViewPager);
		
		
	}
	
	
    /**
     * Only RECEIVER_HANDLER_WHAT_FETCH_AD is acted on; any other code is ignored.
     */
    private Handler sHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
        	
        	 if (msg.what == Constants.RECEIVER_HANDLER_WHAT_FETCH_AD) {// 广告抓取
                 downloadLoadingAd();
            }
        	return false;
        }
    });
	
	public class IntroAdapter extends BasePagerAdapter implements android.view.View.OnClickListener {

		public IntroAdapter(Context ctx) {
			super(ctx);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
	        View view = mInflater.inflate(R.layout.intro_cell, null);
	        
	        ImageView imageView = ViewHolder.get(view, R.id.intro_imageview);
	        TextView startBtn = ViewHolder.get(view, R.id.intro_start_app_btn);
	        
	        // Pages load drawables by name, ii0 through ii4 for the five pages, so each must exist
	        // as a resource.
	        int imgId = AppUtil.getResourceId(String.format("ii%d", position));
	        
	        imageView.setImageResource(imgId);
	        
	        startBtn.setVisibility(View.GONE);
	        
	        // With five pages only position 4 shows the button; setting GONE first keeps it hidden
	        // on every other page.
	        if (position == getCount() - 1) {// 最后一张图片展示开始按钮
	        	
	            startBtn.setVisibility(View.VISIBLE);
	            startBtn.setOnClickListener(this);
	            
	        }
	       
	        container.addView(view, 0);
	        
	        return view;
			
		}
		
		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public void onClick(View view) {
			
			setSp(Constants.SP_INTRO_SHOWED, true);
			
			nextStep();
			
		}
	}
	
	/**
	 * Four outcomes: no loading ad opens IndexT; an empty ad list returns and the intro stays on
	 * screen; a blank picurl opens IndexT; otherwise LoadingAdT opens with a fade.
	 */
	private void nextStep() {
		
		if (!AppService.haveAd4Type(Constants.AD_TYPE_LOADING)) {// 加载页
			open(IndexT.class, true);
			return;
		}
		
		List<JSONObject> ads = AppService.getAd4Type(Constants.AD_TYPE_LOADING);
		
		JSONObject data = null;
		
		if (ads.size() > 0) {
			data = ads.get(0);
		}
		
		if (data == null) {
			return;
		}
		
		String url = data.optString("picurl");
		
		if (StringUtils.isNotBlank(url)) {
			alphaOpen(LoadingAdT.class, true);
			
		} else {
			open(IndexT.class, true);
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back calls exit(); false is returned for every key, so none is reported as handled here.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	exit();
	    	
	    }
	    return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume so this screen gets messages again after another screen held the
		// slot.
		ReceiverHandler.handler = sHandler;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cleared here, not on pause, and only while still this one: the next screen has
		// registered its own by now.
		if (ReceiverHandler.handler == sHandler) {
			ReceiverHandler.handler = null;
		}
		
	}
	
}
