/*
 * Account screen with two tabs on top, orders on the left and coupons on the right, each held as a
 * fragment in one container. naviTopTabChange repaints the tab buttons, hides the other fragment,
 * adds the chosen one on first use and shows it, then updates the coupon unread dot from
 * App.gHaveUnreadQuan. Ad banners for the account ad type are built on request by getOrderAdView
 * for the order list and registered in the ads map inherited from AdsT.
 */
package com.syrovel.chevy.t.sub;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.DeviceInfo;
import com.syrovel.chevy.widgets.CircleImageView;
import com.syrovel.chevy.widgets.CirclePageIndicator;

public class MyAccountT extends AdsT {

	@Override
	public String getPageName() {
		return "我的账户";
	}
	
	/**
	 * 左侧tab文字
	 */
    @ViewInject(R.id.left_radio_btn)
    private TextView leftTabBtn;

    /**
     * 右侧tab文字
     */
    @ViewInject(R.id.right_radio_btn)
    private TextView rightTabBtn;
    
    /**
     * 优惠券未读消息红点
     */
    @ViewInject(R.id.right_radio_unread_img)
    private CircleImageView quanUnreadImg;
    
    /**
     * true means the coupon tab (right) is active. It starts true, so the coupon tab shows first.
     */
    private boolean rightRadioMode = true;
    
    private Fragment[] fragments;
    
    private OrderLFragment orderFragment;
    private QuanLFragment quanFragment;
    

    
    @Override
    protected void initNaviHeadView() {
    	super.initNaviHeadView();
    	leftTabBtn.setText("我的订单");
    	rightTabBtn.setText("我的优惠券");
    }
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.account_main);
		initNaviHeadView();

		orderFragment = new OrderLFragment();
		quanFragment  = new QuanLFragment();
		// Index 0 is orders and index 1 is coupons; naviTopTabChange relies on this order.
		fragments = new Fragment[] {orderFragment, quanFragment};
		naviTopTabChange();
	}
	
    @Override
    @OnClick({
    	R.id.left_radio_btn, R.id.right_radio_btn })
    public void onClick(View v) {
    	super.onClick(v);
    	if (v.getId() == R.id.left_radio_btn) {
	    // Only a change of mode triggers a redraw, so tapping the active tab does nothing.
	    if (rightRadioMode) {
		rightRadioMode = false;
		naviTopTabChange();
	    }
    	} else if (v.getId() == R.id.right_radio_btn) {
	    if (!rightRadioMode) {
		rightRadioMode = true;
		naviTopTabChange();
	    }
    	}
    }
    
    private void naviTopTabChange() {
	ColorStateList yellowC = AndroidUtil.getColorStateList(R.color.yellow);
		ColorStateList whiteC  = AndroidUtil.getColorStateList(R.color.white);
		leftTabBtn.setTextColor(rightRadioMode ? whiteC : yellowC);
		rightTabBtn.setTextColor(rightRadioMode ? yellowC : whiteC);
		leftTabBtn.setBackgroundResource(rightRadioMode ? R.color.transparent : R.drawable.left_round_corner_shade_white_bg_style);
		rightTabBtn.setBackgroundResource(rightRadioMode ? R.drawable.right_round_corner_shade_white_bg_style : R.color.transparent);
		
		// Example: with rightRadioMode true, fragments[0] (orders) is hidden and fragments[1]
		// (coupons) is added if needed and shown; with false, the roles are swapped.
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		
		 //hide the old fragment
		trx.hide(fragments[rightRadioMode ? 0 : 1]);
		 //add the new fragment if empty
		if (!fragments[rightRadioMode ? 1 : 0].isAdded())
			trx.add(R.id.account_fragment_container, fragments[rightRadioMode ? 1 : 0]);
		//show the new fragment
		trx.show(fragments[rightRadioMode ? 1 : 0]).commit();
		// Runs on every tab change, so the dot follows the global flag at each switch.
		updateQuanUnreadView(App.gHaveUnreadQuan);
    }
    
    /**
     * 更新优惠券未读消息
     */
    public void updateQuanUnreadView(boolean show) {
    	this.quanUnreadImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
   
    
    /**
     *  初始化广告
     */
    private View initAdView() {
    	// Stays null when no ad of this type exists; callers must check before adding it.
    	View headAdLayout = null;
    	if (AppService.haveAd4Type(Constants.AD_TYPE_MYACCOUNT)) {
    		//BEGIN 广告初始化
    		headAdLayout = this.getLayoutInflater().inflate(R.layout.ad_page_framelayout, null);
    		//动态设置 广告界面 宽高
    		int width = DeviceInfo.getScreenWidth(INSTANCE);
    		// The banner height is 0.3125 of the screen width. Example: 1080 px wide gives 337
    		// (337.5 cut down by the int cast).
    		int height = (int) (width * 0.3125F);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            headAdLayout.setLayoutParams(params);
    		ViewPager adPager = (ViewPager) headAdLayout.findViewById(R.id.ad_viewpager);
        	CirclePageIndicator adIndicator = (CirclePageIndicator) headAdLayout.findViewById(R.id.ad_indicator);
        	// Stored under the ad type key, so a later call replaces the earlier entry for that
        	// type before adsSetup runs.
        	ads.put(Constants.AD_TYPE_MYACCOUNT, new AdMode(adPager, adIndicator));
        	adsSetup(Constants.AD_TYPE_MYACCOUNT);
        	//END 广告初始化
    	}
    	return headAdLayout;
    }
    
    /**
     * 获取订单页 广告 (each list gets its own banner view)
     */
    public View getOrderAdView() {
    	// A new view is built on each call, never shared between lists.
    	return initAdView();
    }
}
