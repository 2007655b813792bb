/*
 * Application subclass that starts the app's process-wide services at launch and keeps shared
 * state in public static fields: the chosen city and position, cached cities, dealers, ads, news
 * maps and fetched data. onCreate must run first because it sets INSTANCE, which every static
 * helper uses to reach preferences, the image loader, the push SDK and location. Background work
 * is started through SimpleOperation with an integer flag and this object as the TaskDelegate.
 * doTask performs the request for each flag, and taskDone persists the result and notifies screens
 * through ReceiverHandler. All preferences go through the getSp/setSp overloads, and every write
 * is committed synchronously.
 */
package com.syrovel.chevy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.solritro.bluetooth.NaviAsstManager;
import com.syrovel.chevy.bluetooth.BTBroadcastReceiver;
import com.syrovel.chevy.bluetooth.TMCBroadcastReceiver;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.ChevyLocationListener;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.MsgService;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.mode.CityMode;
import com.syrovel.chevy.mode.LocationMode;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.util.SimpleOperation;
import com.syrovel.chevy.util.TaskDelegate;
import com.syrovel.chevy.util.ToastUtil;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class App extends Application implements TaskDelegate {
    /**
     * Set at the start of onCreate; the static helpers below dereference it, so they may only be
     * called after the Application has been created.
     */
    public static App INSTANCE;

    public static JSONArray gAllDealer;
    public static boolean baoxianDueAlerted;
    public static List<CityMode> gAllCity;
    public static JSONArray gAds;
    /**
     * City the user picked, restored from SP_LAST_SELECTED_CITY at launch; it stays null when
     * nothing was saved, and getGCity then falls back.
     */
    public static String gCity;
    /**
     * Last known position, restored from the saved LAST_GPS_LOCATION JSON at launch and
     * overwritten by handleLocationCity on each fix.
     */
    public static LocationMode gLocation = new LocationMode();

    /**
     * Set to true by taskDone for flag 103 when a newer coupon appears; while it is true,
     * tryFetchQuan does not fetch again.
     */
    public static boolean gHaveUnreadQuan;
    public static boolean gRateChecked;
    /**
     * Launch counter: onCreate reads it, adds one and stores it back.
     */
    public static long gRateCheckTimeFlag;

    /**
     * Both news maps are rebuilt from JSON strings in preferences at launch and set to null by
     * clearCache, so readers must handle null.
     */
    public static Map<String, Object> gHuodongCache;
    public static Map<String, Object> gZixunCache;

    private static NaviAsstManager naviasstmanager;

    public static DbUtils dbUtils;

    public static BMapManager mBMapManager = null;
    /**
     * Written by MyGeneralListener.onGetPermissionState: true only when the permission callback
     * reports code 0.
     */
    public static boolean m_bKeyRight;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        initImageLoader(INSTANCE);

        File dbDir = ImageUtil.getDir("db");
        // The database file is created in the "db" directory returned by ImageUtil.getDir rather
        // than in the default database location.
        dbUtils = DbUtils.create(INSTANCE, dbDir.getAbsolutePath(), Constants.DB_NAME, Constants.DB_VERSION, null);

        // 极光推送
        if (BuildConfig.DEBUG)
            JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        UmsAgent.init(INSTANCE, "http://datacenter.app.example/cobub");
        UmsAgent.update(this);

        // 车机通信
        btReceiver = new BTBroadcastReceiver(this);
        // The two receivers are stored in static fields so that onTerminate can unregister them.
        btReceiver.registerAction("com.shincogps.action.BT");
        tmcReceiver = new TMCBroadcastReceiver(this);
        tmcReceiver.registerAction("com.shincogps.action.TMC");

        initEngineManager(INSTANCE);

        // 存储
        gRateChecked = getSp("SP_3_RATED");
        gRateCheckTimeFlag = getSp("SP_3_RATED_TIME_FLAG", 0);
        gRateCheckTimeFlag++;
        // Read, increment, write back; for example, a stored 4 becomes 5 both in memory and in
        // preferences.
        setSp("SP_3_RATED_TIME_FLAG", gRateCheckTimeFlag);

        JSONObject loc = AppUtil.toJsonObject(getSp("LAST_GPS_LOCATION", ""));
        // The saved position is applied only when the stored JSON has at least one key; otherwise
        // gLocation keeps its defaults.
        if (loc.length() > 0) {
            gLocation.lat = loc.optDouble("lat");
            gLocation.lng = loc.optDouble("lng");
            gLocation.city = loc.optString("city");
            gLocation.address = loc.optString("address");
        }
        String sLastSelCity = getSp("SP_LAST_SELECTED_CITY", "");
        // A blank saved city leaves gCity unset, so getGCity falls back to the located city.
        if (StringUtils.isNotBlank(sLastSelCity)) {
            gCity = sLastSelCity;
        }

        gZixunCache = AppUtil.toMap(AppUtil.toJsonObject(getSp().getString("SP_ZIXUN_CACHE", "")));
        gHuodongCache = AppUtil.toMap(AppUtil.toJsonObject(getSp().getString("SP_HUODONG_CACHE", "")));

        // Location updates start before the fetches. tryFetchAds runs flag 100, and the three
        // flags below load cities and dealers (99), push tasks (104) and the insurance intro
        // (105); each runs only when the network is available.
        startLocation();
        tryFetchAds();

        tryFetchDatas(99);
        tryFetchDatas(104);
        tryFetchDatas(105);
    }

    // 地图 Init
    public void initEngineManager(Context context) {
        // The manager instance is reused across calls, but init is called again every time this
        // method runs.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        if (!mBMapManager.init(new MyGeneralListener())) {
            ToastUtil.centerToast(INSTANCE, "BMapManager  初始化错误!");
        }
    }

    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            // Only codes 2 and 3 raise a toast; any other network state code is ignored.
            if (iError == 2) {
                ToastUtil.centerToast(INSTANCE, "网络异常");
            } else if (iError == 3) {
                ToastUtil.centerToast(INSTANCE, "检索条件无效");
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any non-zero code counts as a failed key check.
            if (iError != 0) {
                m_bKeyRight = false;
                ALog.e("MyGeneralListener key认证失败");
            } else {
                m_bKeyRight = true;
                ALog.e("MyGeneralListener key认证成功");
            }
        }
    }

    // 车机
    public static NaviAsstManager getShareNaviAsstManager() {
        // Created lazily on first use and then shared by every caller.
        if (naviasstmanager == null) {
            naviasstmanager = new NaviAsstManager(INSTANCE);
        }
        return naviasstmanager;
    }
    public static BTBroadcastReceiver btReceiver;
    public static TMCBroadcastReceiver tmcReceiver;
    public static boolean tmcStart;



    /**
     * Configures a 50 MB disk cache with MD5-hashed file names, one cached size per image in
     * memory, last-in-first-out task order so the newest requests load first, and lowered thread
     * priority.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static void pickCity(String sCity) {
        gCity = sCity;
        // Persisting the city lets onCreate restore it on the next launch.
        setSp("SP_LAST_SELECTED_CITY", gCity);
    }

    public static void setJpushAlias(String userId) {
        Set<String> tags = new HashSet<>();
        tags.add("M3");
        // The user id becomes the push alias, and the fixed tag "M3" is sent with it.
        JPushInterface.setAliasAndTags(INSTANCE, userId, tags, mAliasCallback);
    }

    private static final int MSG_SET_ALIAS = 1001;
    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is success. Code 6002 queues a retry through mHandler after 60 000 ms,
            // carrying the alias in msg.obj. Any other code is only logged.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
            }
            ALog.e(logs);
        }

    };
    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    ALog.e("Set alias in handler.");
                    // The retry resends only the alias and passes null for the tags.
                    JPushInterface.setAliasAndTags(INSTANCE, (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    ALog.e("Unhandled msg - " + msg.what);
            }
        }
    };

    public static String getGCity() {
        // Priority is the picked city, then the located city, then the fixed default city string;
        // for example, with gCity null and a located city of "杭州", the result is "杭州".
        return StringUtils.isNotBlank(gCity) ? gCity : (StringUtils.isNotBlank(gLocation.city) ? gLocation.city : "上海");
    }

    public static Map<String, JSONArray> gDatas = new HashMap<>();


    /**
     * The lat/lng are written before the city is resolved, so an exception later in the block
     * leaves the new coordinates with the old city and address. The exception is caught and
     * logged.
     */
    public static void handleLocationCity(AMapLocation mapLocation) {
        try {
            gLocation.lat = mapLocation.getLatitude();
            gLocation.lng = mapLocation.getLongitude();
            String city = "";
            // The city field wins when it is non-blank. Otherwise the province is used if it
            // contains "市", then the district if it contains "市", and otherwise the province as
            // given.
            if (StringUtils.isNotBlank(mapLocation.getCity())) {
                city = mapLocation.getCity();
            } else if (StringUtils.contains(mapLocation.getProvince(), "市")) { // 可能无市级地区, 如香港, 北京等
                city = mapLocation.getProvince();
            } else if (StringUtils.contains(mapLocation.getDistrict(), "市")) {
                city = mapLocation.getDistrict();
            } else {
                city = mapLocation.getProvince();
            }


            // Every "市" is stripped, so "北京市" is stored as "北京", and a blank result becomes "".
            gLocation.city = StringUtils.isBlank(city) ? "" : city.replace("市", "");
            gLocation.district = mapLocation.getDistrict();
            gLocation.address = mapLocation.getAddress();

            StringBuilder sb = new StringBuilder();
            sb.append("定位成功:(").append(gLocation.lng).append(",").append(gLocation.lat).append(")").append("\n");
            sb.append("城市    :").append(gLocation.city).append(", 地址：").append(gLocation.address);

            ALog.e(sb.toString());

        } catch (Exception e) {
            ALog.e(e);
        }
    }

    public static final SharedPreferences getSp() {
        // Mode 0 is MODE_PRIVATE; every key in this class lives in this one preferences file.
        return INSTANCE.getSharedPreferences("MYCHEVY_V3", 0);
    }

    public static void setUserInfo(Object obj) {
        // Stored by string concatenation, so a null obj is saved as the text "null"; getUserInfo
        // parses the text back into JSON.
        getSp().edit().putString("LAST_LOGIN_USER_INFO_V3", "" + obj).commit();
    }

    public static JSONObject getUserInfo() {
        String userInfo = getSp().getString("LAST_LOGIN_USER_INFO_V3", "");
        return AppUtil.toJsonObject(userInfo);
    }

    public static int getUserId() {
        // Returns 0 when no user is saved or the key is missing, which is what makes isLogin
        // false.
        return getUserInfo().optInt("userid");
    }

    public static String getIdpUserId() {
        return getUserInfo().optString("idpuserid");
    }

    public static boolean isLogin() {
        return getUserId() > 0;
    }

    public static JSONObject getMyCar() {
        // The car is kept as a JSON string nested inside the user info, so it is parsed a second
        // time; haveCar is true when that object has any key.
        return AppUtil.toJsonObject(getUserInfo().optString("mycar"));
    }

    public static boolean haveCar() {
        return getMyCar().length() > 0;
    }

    public static String getMyCarName() {
        return getMyCar().optString("carseriescnname");
    }

    public static String getMyCarNo() {
        return getMyCar().optString("carnumber");
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only in-memory data is dropped; flag 99 refetches cities and dealers only while they are
        // null.
        clearCache();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (btReceiver != null) {
            btReceiver.unRegisterAction();
        }
        if (tmcReceiver != null) {
            tmcReceiver.unRegisterAction();
        }

        clearCache();
    }

    private void clearCache() {
        gDatas.clear();
        // Fields are set to null rather than emptied, so later readers must check for null.
        gAllDealer = null;
        gAllCity = null;
        gAds = null;
        gHuodongCache = null;
        gZixunCache = null;
    }

    public static void tryFetchDatas(int flag) {
        // Without a network, the request is skipped silently and is not retried.
        if (AndroidUtil.netOk(INSTANCE)) {
            SimpleOperation.execute(INSTANCE, INSTANCE, flag, null, null);
        }
    }

    public static void tryFetchAds() {
        tryFetchDatas(100);
    }

    public void tryFetchQuan() {
        // Coupons are fetched only for a logged-in user and only until an unread coupon has been
        // detected.
        if (isLogin() && !gHaveUnreadQuan) {
            tryFetchDatas(103);
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... args) throws Exception {

        // 城市和经销商
        if (flag == 99) {
            // Each list is loaded only when missing. Returning null means taskDone does nothing
            // for this flag.
            if (gAllCity == null) {
                gAllCity = AppService.getCitys();
            }
            if (gAllDealer == null) {
                gAllDealer = AppService.getDealers();
            }
            return null;
        }

        if (flag == 100) {
            long now = System.currentTimeMillis();
            long lastFetch = getSp("SP_AD_DATE", 0);
            // Two throttles apply. SP_AD_DATE is written only after a successful fetch, and skips
            // requests within AD_FETCH_INTERVAL. SP_AD_TRY_FETCH_DATE is written before every
            // request, so even a failed attempt blocks retries for 30 s; a call 10 s after an
            // attempt returns null.
            if (lastFetch != 0 && now - lastFetch < Constants.AD_FETCH_INTERVAL) {
                return null;
            }

            long lastTryFetchFlag = getSp("SP_AD_TRY_FETCH_DATE", 0);
            if (lastTryFetchFlag != 0 && (now - lastTryFetchFlag < 30000)) {
                return null;
            }
            setSp("SP_AD_TRY_FETCH_DATE", now);
            return HttpService.getChevyAd(AppService.getDeviceType(), getGCity());
        }
        if (flag == 101) {
            long now = System.currentTimeMillis();
            long lastFetch = getSp("SP_CITY_FETCH_DATE_LASTUPDATE", 0);
            // 1周内 重复更新则忽略
            if (lastFetch != 0 && now - lastFetch < 604800000L) {
                return null;
            }
            HttpResult r = HttpService.getCitys("0");
            if (r.isSuccess()) {
                JSONArray citys = AppUtil.toJsonArray((String) r.payload);
                if (citys.length() == 0) {
                    return null;
                }
                AppService.saveCity2SDCard(citys.toString());
                gAllCity = AppService.getCitys();

                setSp("SP_CITY_FETCH_DATE_LASTUPDATE", System.currentTimeMillis());
            }
            return r;
        }


        if (flag == 102) {
            long lastFetch = getSp("SP_DEALER_FETCH_DATE_LASTUPDATE", 0);

            if (lastFetch <= 0 || gAllDealer != null && gAllDealer.length() > 0) {
            }

            try {
                HttpResult r = HttpService.getDealers("0");
                if (r.isSuccess()) {
                    JSONArray dealers = AppUtil.toJsonArray((String) r.payload);
                    if (dealers.length() == 0) {
                        return null;
                    }
                    // Stores the largest lastupdatetime plus one; for example, items at 1000 and
                    // 1500 store 1501. A missing value reads as NaN, which the long cast turns
                    // into 0, so it never raises the maximum.
                    long maxTs = 0;
                    for (int i = 0; i < dealers.length(); i++) {
                        JSONObject item = dealers.optJSONObject(i);
                        long lastupdatetime = (long) item.optDouble("lastupdatetime");
                        maxTs = Math.max(maxTs, lastupdatetime);
                    }
                    AppService.saveDealer2SDCard(dealers.toString());
                    gAllDealer = dealers;

                    setSp("SP_DEALER_FETCH_DATE_LASTUPDATE", maxTs + 1);
                }
                return r;
            } catch (Exception e) {
                ALog.e(e);
            }
            return null;
        }
        if (flag == 103) {
            return HttpService.getUserCoupons(0);
        }
        if (flag == 104) {
            // Asks only for tasks newer than the last fetched timestamp.
            return HttpService.getJpushTasks(MsgService.lastFetchTimeTs() + 1);
        }
        if (flag == 105) {
            return HttpService.getInsuranceyearlycheckintro();
        }
        return null;
    }

    @Override
    public void taskDone(int flag, HttpResult result) {

        if (flag == 100) {
            if (result != null && result.isSuccess()) {

                // The ads are cached in preferences, and SP_AD_DATE resets the fetch interval
                // checked in doTask.
                gAds = AppUtil.toJsonArray((String) result.payload);
                setSp("SP_AD_V3", gAds.toString());
                setSp("SP_AD_DATE", System.currentTimeMillis());

                ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_FETCH_AD, null);
            }
            return;
        }
        if (flag == 101 || flag == 102) {
            // Screens are notified for any non-null result, including a failed one.
            if (result != null) {
                ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_FETCH_DEALER_CITY, null);
            }
            return;
        }

        if (flag == 103) {
            if (result != null && result.isSuccess()) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // gottime values must match this pattern; values that fail to parse are logged and
                // skipped, and do not affect the maximum.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                if (datas != null && datas.length() > 0) {
                    long maxCts = 0;
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject item = datas.optJSONObject(i);
                        String gottime = item.optString("gottime");
                        Date date = null;
                        try {
                            date = sdf.parse(gottime);
                        } catch (ParseException e) {
                            ALog.e(e);
                        }
                        if (date != null){
                            maxCts = Math.max(maxCts, date.getTime());
                        }
                    }
                    // The per-user key is built from the user id; for example, user 42 reads
                    // "42_quan_max_ts". A missing key reads as 0, so any dated coupon counts as
                    // new.
                    long prevMaxts = getSp(String.format("%d_quan_max_ts", getUserId()), 0);
                    if (prevMaxts < maxCts){
                        gHaveUnreadQuan = true;
                        ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_QUAN_UNREAD_CHANGE, null);
                    }
                    return;
                }

            }
            return;
        }

        if (flag == 104) {
            if (result != null && result.isSuccess()) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // The whole array is handed to MsgService with false, and the unread count is
                // refreshed afterwards.
                MsgService.insertFreshMsg(datas, false);
                ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_UNREADMSG_CHANGE, null);
            }
            return;
        }

        if (flag == 105) {
            if (result != null && result.isSuccess()) {

                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                // Only the newsid is kept; a missing field is stored as an empty string.
                setSp("SP_BAOXIAN_DUE_HINT_ZIXUNID", data.optString("newsid"));

            }
            return;
        }

    }

    public static boolean getSp(String key) {
        // A missing key reads as false.
        return getSp().getBoolean(key, false);
    }

    public static String getSp(String key, String defVal) {
        return getSp().getString(key, defVal);
    }

    public static void setSp(String key, boolean value) {
        getSp().edit().putBoolean(key, value).commit();
    }

    public static void setSp(String key, String value) {
        getSp().edit().putString(key, value).commit();
    }

    public static long getSp(String key, long defVal) {
        // Calls passing a literal 0 resolve to this overload, because int widens to long.
        return getSp().getLong(key, defVal);
    }

    public static void setSp(String key, long value) {
        getSp().edit().putLong(key, value).commit();
    }

    public static void removeSp(String key) {
        getSp().edit().remove(key).commit();
    }

    private static ChevyLocationListener locationListener;

    private static LocationManagerProxy locationManager;

    public static void startLocation() {
        // Each call creates a new listener and fetches the manager again, replacing the previous
        // references.
        locationListener = new ChevyLocationListener();
        locationManager = LocationManagerProxy.getInstance(INSTANCE);

        // Requests fixes from the "lbs" provider at most every 2000 ms or every 10 m of movement.
        locationManager.requestLocationUpdates("lbs", 2000, 10, locationListener);
    }

    public static void stopLocation() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.destory();
        }
        // The reference is cleared even when it was already null, so repeated calls do nothing.
        locationManager = null;
    }


}
