/*
 * Sends a destination to an in-car navigator over WiFi once two asynchronous events have both
 * happened. The address and city from the intent are geocoded, and the result is kept in aimPt. A
 * broadcast receiver tracks the navigator's WiFi link. sendAim is called from both the geocode
 * callback and the receiver, and acts only when a point is held and the link is up. The WiFi
 * service runs only between onResume and onPause. After a send, NaviDeviceOKT is opened, and this
 * screen closes when that screen returns result 200.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.wifi.Constants;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ALog;

import org.apache.commons.lang.StringUtils;

/**
 * wifi连接,等待导航仪把数据连接上来
 */
public class NaviWiFiT extends BaseT{
	private MKSearch mMKSearch;
	/** The geocoded destination, kept until it is sent. */
	private GeoPoint aimPt;
	@Override
	protected void initNaviHeadView(){
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "WiFi连接");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_wifi);
		initNaviHeadView();
		// searchAim below initialises MKSearch with App.mBMapManager, so the shared manager has to
		// exist before it.
		if (App.mBMapManager == null) {
			App.mBMapManager = new BMapManager(getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			App.mBMapManager.init(new App.MyGeneralListener());
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BroadCast.WIFI_SOCKET);   //监听导航仪WiFi连接状态的广播
        // Registered here and unregistered in onDestroy, so connection updates arrive for the
        // whole life of the screen, including while the geocode is pending.
        registerReceiver(myReceiver, filter);
        searchAim();
        addTextViewByIdAndStr(R.id.navi_wifi_hint_txt, "正在等待导航仪连接");
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        App.getShareNaviAsstManager().StartWiFiService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getShareNaviAsstManager().StopWiFiService();
    }
    
    private void searchAim(){
    		this.mMKSearch = new MKSearch();
    		mMKSearch.init(App.mBMapManager, mSearchListener);
        // The geocode runs asynchronously; its result arrives in onGetAddrResult.
        mMKSearch.geocode(getIntentString("address"), getIntentString("city"));
    }
    
    private MKSearchListener mSearchListener = new MKSearchListener() {
		/**
		 * 这里暂时只用不到
		 */
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// A non-zero error is only logged; processing still continues whenever res is not
			// null.
			if (error!=0) {
				ALog.e("onGetAddrResult----error:"+error);
			}
			// With no result, aimPt stays null, so later connection broadcasts send nothing.
			if (res == null) {
				addTextViewByIdAndStr(R.id.navi_wifi_hint_txt, "无效的目的地地址");
				toast("无效的目的地地址");
				return;
			}
			ALog.e("onGetAddrResult：" + getIntentString("address") + 
					"---" + res.geoPt.getLatitudeE6() + ","	+ res.geoPt.getLongitudeE6());
			// Sent now if the navigator is already connected, else by the receiver once it connects.
			aimPt = res.geoPt;
			sendAim();
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,int arg2) {}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {}
	};

	private void sendAim() {
		// Both conditions are needed because either the geocode or the connection can finish
		// first.
		if (aimPt != null && App.getShareNaviAsstManager().GetWifiConnected()) {
			MKPoiInfo mkPoiInfo = new MKPoiInfo();
			mkPoiInfo.name = getIntentString("title");
			mkPoiInfo.address = getIntentString("address");
			mkPoiInfo.pt = aimPt;// 地址经纬度
					
			// The uid is the millisecond clock string from index 5 followed by a random double
			// times 1000. For example, "1234567890123" gives "67890123", and a random value of
			// 0.25 adds "250.0", making "67890123250.0".
			mkPoiInfo.uid = String.format("%s%s",StringUtils.
					substring(System.currentTimeMillis()+"", 5), Math.random() * 1000);
			mkPoiInfo.ePoiType = 0;
			
			App.getShareNaviAsstManager().PostPlaceInfoByWiFi(mkPoiInfo);
			toast("目的地发送成功！");
			addTextViewByIdAndStr(R.id.navi_wifi_hint_txt, "目的地发送成功！");
			// Request code 300 is matched in onActivityResult to close this screen afterwards.
			open(NaviDeviceOKT.class, 300);
			// Clearing the point stops later connection broadcasts from posting the same
			// destination again.
			aimPt = null;
		}
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);//注销广播接收器
    }
    
    private BroadcastReceiver myReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) {             
            //根据导航仪的WiFi连接状态更新提示
        		if(App.getShareNaviAsstManager().GetWifiConnected()){
        			addTextViewByIdAndStr(R.id.navi_wifi_hint_txt, "已连接到导航仪");
        			sendAim();
        		}else{
        			addTextViewByIdAndStr(R.id.navi_wifi_hint_txt, "正在等待导航仪连接");
        		}
        	}
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果码不等于取消时候
        if (resultCode == 200) {
            switch (requestCode) {
                case 300:
                		goBack();
                    break;
                default:
                    break;
            }
        }
    }

    
}
