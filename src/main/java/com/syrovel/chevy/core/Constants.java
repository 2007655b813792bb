/*
 * Collects the app's shared fixed values in one interface: preference key names, the database name
 * and version, handler message codes, ad, webview and POI type codes, label arrays and the server
 * base addresses. Interface fields are implicitly public, static and final. The int, long and
 * String ones are compile-time constants copied into each class that uses them, so changing a
 * value needs those classes recompiled.
 */
package com.syrovel.chevy.core;

public interface Constants {
	/**
	 * Six distinct consecutive codes, 100 to 105; a new one must not reuse any of these values.
	 */
	public static final int LOGIN_REQUEST_CODE_UCLUB = 100;
	public static final int LOGIN_REQUEST_CODE_SET = 101;
	public static final int LOGIN_REQUEST_CODE_YUYUE_RATE = 102;
	public static final int LOGIN_REQUEST_CODE_YUYUE_LIST = 103;
	public static final int LOGIN_REQUEST_CODE_MY_HUODONG_LIST = 104;
	public static final int LOGIN_REQUEST_CODE_RESCUE = 105;

	public static final String SHARE_PREFER = "MYCHEVY_V3";
	public static final String  APP_VERSION="3.2";
	public static final String  APP_PACKAGE_NAME="com.syrovel.chevy";
	/**
	 * Built from APP_VERSION, so version 3.2 gives the tag MyChevy3.2, and the tag follows any
	 * version change.
	 */
	public static final String  APP_TAG="MyChevy"+APP_VERSION;
	
	/**
	 * The _V3 suffix keeps these keys apart from entries stored under the same names without it.
	 */
	public static final String LAST_LOGIN_USER_USERNAME = "LAST_LOGIN_USER_USERNAME_V3";
	public static final String LAST_LOGIN_USER_PASSWORD = "LAST_LOGIN_USER_PASSWORD_V3";
	public static final String LAST_LOGIN_USER_INFO = "LAST_LOGIN_USER_INFO_V3";
	public static final String SP_INTRO_SHOWED = "SP_INTRO_SHOWED_V3";
	/**
	 * Embeds APP_VERSION, giving SP_3.2_SHOW_SIDEMNU, so raising the version reads a fresh key and
	 * ignores the value stored under the old one.
	 */
	public static final String SP_SHOW_SIDEMNU = "SP_"+APP_VERSION+"_SHOW_SIDEMNU";
	public static final String SP_AD_DATE = "SP_AD_DATE";
	public static final String SP_BAOXIAN_DUE_HINT_ZIXUNID = "SP_BAOXIAN_DUE_HINT_ZIXUNID";
	
	
	
	public static final String DB_NAME = "MyChevy_v3.db";
	public static final int DB_VERSION = 2;

	/**
	 * Ten distinct message codes, 11 to 20. Values 11 and 12 also appear among the ALERT_ codes
	 * below, so the two groups must not be mixed.
	 */
	public static final int RECEIVER_HANDLER_WHAT_SIDEMUNE = 11;
	public static final int RECEIVER_HANDLER_WHAT_FETCH_DEALER_CITY = 12;
	public static final int RECEIVER_HANDLER_WHAT_FETCH_AD = 13;
	public static final int  RECEIVER_HANDLER_WHAT_LOCATION_CHANGED=14;
	public static final int  RECEIVER_HANDLER_WHAT_CITY_PICKED=15;
	public static final int  RECEIVER_HANDLER_WHAT_QUAN_UNREAD_CHANGE=16;
	public static final int  RECEIVER_HANDLER_WHAT_QUAN_UNREAD_TASK=17;
	public static final int  RECEIVER_HANDLER_WHAT_UNREADMSG_CHANGE=18;
	public static final int  RECEIVER_HANDLER_WHAT_PUSH_MSG=19;
	public static final int  RECEIVER_HANDLER_WHAT_PUSH_MSG_OPEN=20;
	
	public static final String  SP_DEALER_FETCH_DATE_LASTUPDATE="SP_DEALER_FETCH_DATE_LASTUPDATE";
	public static final String  SP_CITY_FETCH_DATE_LASTUPDATE="SP_CITY_FETCH_DATE_LASTUPDATE";
	public static final String  SP_AD="SP_AD_V3";
	public static final String  SP_HUODONG_CACHE="SP_HUODONG_CACHE";
	public static final String  SP_ZIXUN_CACHE="SP_ZIXUN_CACHE";
	
	public static final String  SP_MSG_FETCH_TIME="SP_MSG_FETCH_TIME";
	public static final String  SP_MSG_TYPE_SYS="SP_MSG_TYPE_SYS";
	public static final String  SP_MSG_TYPE_OTHER="SP_MSG_TYPE_OTHER";
	public static final String  SP_MSG_TYPE_SYS_UNREADIDS="SP_MSG_TYPE_SYS_UNREADIDS";
	public static final String  SP_MSG_TYPE_OTHER_UNREADIDS="SP_MSG_TYPE_OTHER_UNREADIDS";
	public static final String SP_LAST_SELECTED_CITY="SP_LAST_SELECTED_CITY";
	public static final String SP_APP_VERSION_DATA="SP_APP_VERSION_DATA";
	public static final String SP_AD_TRY_FETCH_DATE="SP_AD_TRY_FETCH_DATE";

	public static final String SP_MSG_PUSH_READ_IDS="SP_MSG_PUSH_READ_IDS";
	public static final String SP_BAOXIAN_DUE_HINT_ZIXUNI="SP_BAOXIAN_DUE_HINT_ZIXUNID";
	public static final String  SP_3_RATED="SP_3_RATED";
	public static final String  SP_3_RATED_TIME_FLAG="SP_3_RATED_TIME_FLAG";
	public static final int ALERT_SET_CLEAR_CACHE=10;
	public static final int ALERT_MY_CAR_BAOXIAN_ZIXUN_HINT=11;
	public static final int ALERT_MY_CAR_HINT=12;
	public static final String LAST_WEATHER_DATAS = "LAST_WEATHER_DATAS";
	public static final String LAST_GPS_LOCATION = "LAST_GPS_LOCATION";

	public static final String[] ZIXUN_CATEGORY=new String[] { "金领结课堂", "养车", "生活" };
	public static final long AD_FETCH_INTERVAL=1000L;

	public static final long AD_PAGE_SWTICH_INSTERVAL=5000L;

	/**
	 * Parallel to ORDER_STATUS_CN: a status and its label share an index, so status 3 sits at
	 * index 2. Both arrays must keep the same length of five.
	 */
	public static final int[] ORDER_STATUS=new int[] { 1, 2, 3, 4, 5 };
	public static final String[] ORDER_STATUS_CN=new String[] { "预约待确定", "预约成功", "预约取消", "保养完成", "已评价" };

	/**
	 * Media kinds 1 to 3. These values overlap the placement codes below, such as AD_TYPE_DEALER,
	 * so the two groups must never be compared with each other.
	 */
	public static final int AD_TYPE_IMG = 0x01;
	public static final int AD_TYPE_GIF = 0x02;
	public static final int AD_TYPE_VIDEO = 0x03;

	public static final String[] HUODONG_TYPES =  {"全部活动", "聚乐会活动", "城市活动", "经销商活动" };
	
	public static final String[] WEATHER_ALL_CN =  {"多云", "大暴雨", "小雨", "小雪", "晴天", "暴雪", "沙尘暴","阴天", "阵雨", "阵雪", "雨夹雪", "雾霾" };

	/**
	 * Together the placement codes use each value from 0x0 to 0x0f exactly once.
	 * AD_TYPE_INDEX_TOP5 at 0 and AD_TYPE_INDEX_BOTTOM5 at 2 fill the gaps between the others.
	 */
	public static final int AD_TYPE_DEALER = 0x01;
	public static final int AD_TYPE_LOGIN = 0x03;
	public static final int AD_TYPE_NAVI = 0x04;
	public static final int AD_TYPE_ZIXUN = 0x05;
	public static final int AD_TYPE_YUYUE = 0x06;
	public static final int AD_TYPE_HUODONG = 0x07;
	public static final int AD_TYPE_INDEX_WEATHER = 0x08;
	public static final int AD_TYPE_INDEX_CENTER1 = 0x09;
	public static final int AD_TYPE_INDEX_CENTER2 = 0x0a;
	public static final int AD_TYPE_INDEX_TOP5 = 0x0;
	public static final int AD_TYPE_INDEX_BOTTOM5 = 0x02;
	public static final int AD_TYPE_LOADING = 0x0b;
	public static final int AD_TYPE_DEALER_DT_IMAGE = 0x0c;
	public static final int AD_TYPE_DEALER_DT_LINE = 0x0d;
	public static final int AD_TYPE_INDEX_GIF= 0x0e;
	public static final int AD_TYPE_MYACCOUNT= 0x0f;
	
	public static final int WEBVIEW_TYPE_UCLUB = 0x00;
	public static final int WEBVIEW_TYPE_AD = 0x01;
	public static final int WEBVIEW_TYPE_LINK = 0x02;
	public static final int WEBVIEW_TYPE_PLUGIN = 0x03;

	/**
	 * Thirty-one single-character province abbreviations that begin a licence plate number.
	 */
	public static final String[] CAR_NO_PREFIXS=new String[] { "京", "沪", "浙", "苏", "粤", "鲁", "晋", "冀", "豫", "川", "渝",
		"辽", "吉", "黑", "皖", "鄂", "湘", "赣", "闽", "陕", "甘", "宁", "蒙", "津", "贵", "云", "桂", "琼", "青", "新", "藏" };
	
	public static final String HOST = "https://api.example/api/v30/";// 正式主机
	public static final String TEST_HOST = "https://test.api.example/api/v30/";// 测试主机
	/**
	 * Defined as HOST rather than as its own literal, so both names always give the same
	 * production base address.
	 */
	public static final String REAL_HOST =HOST;// 正式主机

	public static final boolean DEBUG = false;
	public static final String D_USERNAME = "13800000000";
	public static final String D_PASSWORD = "DEBUG_PASSWORD_PLACEHOLDER";
	
	/**
	 * Download progress codes 1 to 3, distinct so an update, a completion and an error can be told
	 * apart.
	 */
	public static final int DOWN_UPDATE = 1;
	public static final int DOWN_OVER = 2;
	public static final int DOWN_ERROR = 3;
	
	public static final int POI_TYPE_COMMON = 0;
	public static final int POI_TYPE_HOME = 1;
	public static final int POI_TYPE_COMPANY = 2;
	public static final int POI_TYPE_SITE_LIST = 3;
	public static final int POI_TYPE_SITE_DETAIL = 4;
	public static final int CAR_SPEED = 60000;

	public static final int  IMAGE_COMPRESS=20;//图片压缩比例
	
	public static final int  CAMERA=0x01;//照相
	public static final int  GALLERY=0x02;//图片选择
	public static final int  CROP=0x04;//裁剪
	public static final int  CAMERA_CORP=0x03;//拍照后裁剪
	public static final int  SHOW_CAMERA=0x04;//照相
	public static final int  SHOW_GALLERY=0x05;//图片选择

}
