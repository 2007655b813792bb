/*
 * Static helpers for the app: password checks, HTML entity decoding, saving and reading city and
 * dealer JSON files, filtering and ordering dealers and ads, distance and time text, favourite
 * places stored in the database, due-date hints and ad image display. Lookups fall back in steps.
 * getDealers tries the App.gAllDealer global, then the saved file, then the bundled raw resource.
 * Ads try App.gAds, then the "SP_AD_V3" shared preference. The dealer ordering in getDealerByCity
 * uses the user info, the favourite places from getNaviByType and App.gLocation, and it fills a
 * map owned by the caller.
 */
package com.syrovel.chevy.core;

import android.os.Environment;
import android.util.DisplayMetrics;

import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.mode.CityMode;
import com.syrovel.chevy.mode.PoiMode;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.AndroidUtil;
import com.syrovel.chevy.util.DateUtil;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.util.PinyingUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AppService {
	public static final String DEVICE_TYPE_ANDROID1 = "android1";
	public static final String DEVICE_TYPE_ANDROID2 = "android2";

	/**
	 * 判断设备的类型是 1 还是 2
	 * */
	public static String getDeviceType() {
		// Only an exact 480x800 portrait screen is "android1". A screen reported as 800x480 falls
		// to "android2".
		DisplayMetrics dm = AndroidUtil.getScreen(App.INSTANCE);
		if (480 == dm.widthPixels && 800 == dm.heightPixels) {
			return DEVICE_TYPE_ANDROID1;
		}
		return DEVICE_TYPE_ANDROID2;
	}

	/**
	 * 密码至少包含字母或数字 ，长度8-25位，不可包含特殊字符，不能是纯字母，不能是纯数字
	 * */
	public static String passwordValid(String password) {
		// Returns null when the password is valid, otherwise a message. Eight spaces count as
		// blank and are rejected before the length check.
		if (StringUtils.isBlank(password)) {
			return "密码不能为空";
		}
		int passLen = password.length();
		if (passLen < 8 || passLen > 25) {
			return "密码长度为8-25位";
		}
		String letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		String dight = "0123456789";
		String spec = "~&*;,._+|{}:<>()[]";
		boolean containsLetter = false;
		boolean containsDight = false;
		boolean containsSpec = false;
		for (int i = 0; i < passLen; i++) {
			// Each character is tested against the three sets in order, and any character outside
			// them, such as a space, rejects at once. For example, "abcd1234" passes, "abcdefgh"
			// fails as pure letters, and "~~~~~~~~" fails for lacking a letter or digit.
			String item = password.substring(i, i + 1);
			if (letter.contains(item)) {
				containsLetter = true;
			} else if (dight.contains(item)) {
				containsDight = true;
			} else if (spec.contains(item)) {
				containsSpec = true;
			} else {
				return "密码不可包含特殊字符";
			}
		}

		// Any mix of two or three classes passes, so "abcdefg~" is accepted.
		if (containsLetter && !containsDight && !containsSpec) {
			return "密码不能是纯字母";
		}
		if (!containsLetter && containsDight && !containsSpec) {
			return "密码不能是纯数字";
		}
		if (!containsLetter && !containsDight && containsSpec) {
			return "密码必须包含字母或数字";
		}
		return null;
	}

	public static String htmlEntityDecode(String str) {
		// The library decodes first, then the chain runs on its output. So "&amp;lt;" becomes
		// "&lt;" and then "<". Any exception is swallowed and the string as it stood is returned.
		try {
			str = StringEscapeUtils.unescapeHtml(str);
			str = str.replaceAll("&quot;", "\"");
			str = str.replaceAll("&apos;", "'");
			str = str.replaceAll("&amp;", "&");
			str = str.replaceAll("&lt;", "<");
			str = str.replaceAll("&gt;", ">");
			str = str.replaceAll("&nbsp;", " ");
			str = str.replaceAll("&mdash;", "_");
			str = str.replaceAll("&ldquo;", "“");
			str = str.replaceAll("&rdquo;", "”");
		} catch (Exception e) {
		}

		return str;
	}
	
	/**
	 * Both names are resolved through ImageUtil.getFileInDir under the "files" directory, by the
	 * save and read methods alike.
	 */
	private static final String cityFileName = "citys.json";
	private static final String dealerFileName = "dealers.json";
	
	public static void saveFile2SDCard(String content, String filename) {
		FileOutputStream os = null;
		try {
			File file = ImageUtil.getFileInDir("files", filename);
			// Opens with append false, so each save replaces the whole file. getBytes uses the
			// platform default charset, matching the default-charset reader in readData4SDCard.
			os = new FileOutputStream(file, false);
			os.write(content.getBytes());
		} catch (Exception e) {
			// Failures are only printed, so callers cannot tell whether the file was written.
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void saveCity2SDCard(String content) {
		saveFile2SDCard(content, cityFileName);
	}
	
	public static void saveDealer2SDCard(String content) {
		saveFile2SDCard(content, dealerFileName);
	}
	
	/**
	 * 从文件里读取数据
	 * @return JSONArray 
	 * */
	public static JSONArray readData4SDCard(String fileName) {
		FileInputStream fis = null;
		BufferedReader reader = null;
		try {
			File file = ImageUtil.getFileInDir("files", fileName);
			if (file != null && file.exists()) {
				fis = new FileInputStream(file);
				reader = new BufferedReader(new InputStreamReader(fis));
				
				StringBuffer buffer = new StringBuffer();
				// readLine drops line breaks. The JSON is joined into one line, which parses the
				// same because breaks are only whitespace there.
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					buffer.append(line);
				}
				return new JSONArray(buffer.toString());
			}
		} catch (Exception e) {
			ALog.e(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null means the file is missing or unparsable, and callers use that to fall back to the
		// raw resource.
		return null;
	}
	
	public static JSONArray readDealer4SDCard() {
		return readData4SDCard(dealerFileName);
	}
	
	public static JSONArray readCity4SDCard() {
		return readData4SDCard(cityFileName);
	}

	/**
	 * 读取程序里面的资源文件
	 * @return JSONArray
	 * */
	public static JSONArray readRawDatas(int id) {
		JSONArray jsonArray = null;
		try {
			InputStream is = App.INSTANCE.getResources().openRawResource(id);
			// Sizes the buffer from available() and reads once, then decodes as UTF-8 and trims
			// before parsing. Returns null on any failure.
			byte[] bs = new byte[is.available()];
			is.read(bs);
			is.close();
			String json = new String(bs, "utf-8");
			json = json.trim();
			jsonArray = new JSONArray(json);
		} catch (Exception e) {
			ALog.e(e);
		}
		return jsonArray;
	}

	public static JSONArray getDealers() {
		// The value loaded from file or resource is not stored back into App.gAllDealer, so each
		// call repeats the read while that global is null.
		JSONArray jsonArray = App.gAllDealer;// 内存,如果有就直接使用了
		if (jsonArray == null) {// 获取服务端下载的dealers
			jsonArray = readDealer4SDCard();
			if (jsonArray == null) {// app自带的
				jsonArray = readRawDatas(R.raw.dealers);
			}
		}
		return jsonArray;
	}
	
	/**
	 * 获取城市列表
	 * 1. 先读取服务端下载的文件，如果没有就用程序自带的
	 * 2. 热门城市在前，其余城市按照A-Z排序
	 * @return List<CityMode>
	 * */
	public static List<CityMode> getCitys() {
		JSONArray jsonArray = readCity4SDCard();
		if (jsonArray == null) {
			jsonArray = readRawDatas(R.raw.citys);
		}
		ALog.e("-initDatas getCitys start---"+DateUtil.DATE_TIME_FORMAT.format(new Date()));
		/*
		 * 按照pinyin process
		 **/
		List<CityMode> items = new ArrayList<CityMode>();
		
		if (jsonArray != null) {
			// The outer loop over letters and the inner loop over all cities group cities in the
			// order of CityMode.letters. A city whose head letter is not in that list is dropped.
			for (String letter : CityMode.letters) {
				if ("热".equals(letter)) {//热门城市下面会走处理
					continue;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					String city = jsonArray.optJSONObject(i).optString("city");
					// Uses the first head entry of the name, and the match on the next line
					// ignores case.
					String findex = PinyingUtil.getHeadByString(city)[0];
					if (letter.toLowerCase().equals(findex.toLowerCase())) {//挨个字母, 确保城市名称排列顺序正确
						CityMode cityMode = new CityMode(findex, city, null);
						items.add(cityMode);
					}
				}
			}
		}
		
		// Collections.sort is stable, so cities with the same header keep their JSON order.
		Collections.sort(items, new Comparator<CityMode>() {
			@Override
			public int compare(CityMode o1, CityMode o2) {
				return o1.getHeader().compareTo(o2.getHeader());
			}
		});
		
		List<CityMode> result = new ArrayList<CityMode>();
		//获取热门城市集合
		String[] hotCitys = CityMode.hotCityNames;
		// Hot cities come from the fixed CityMode.hotCityNames list, under header "热" and with
		// pinyin. They are put first, so a hot city also appears again under its letter.
		for (int i = 0; i < hotCitys.length; i++) {
			String city = hotCitys[i];
			String pinyin = PinyingUtil.hanziToPinyin(city);
			CityMode cityModel = new CityMode("热", city, pinyin);
			result.add(cityModel);
		}
		result.addAll(items);
		return result;
	}
	
	public static boolean haveAd4Type(final int type) {
		JSONArray jsonArray = App.gAds;
		if (jsonArray == null) {
			String jsonStr = App.getSp("SP_AD_V3", "");
			jsonArray = AppUtil.toJsonArray(jsonStr);
		}
		
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject ad = jsonArray.optJSONObject(i);
			// optInt gives 0 when "adtype" is missing, so asking for type 0 also matches ads
			// without a type.
			int adtype = ad.optInt("adtype");
			if (type == adtype) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 全局广告，获取指定类型的广告
	 * */
	public static List<JSONObject> getAd4Type(final int type) {
		JSONArray jsonArray = App.gAds;
		if (jsonArray == null) {
			String jsonStr = App.getSp("SP_AD_V3", "");
			jsonArray = AppUtil.toJsonArray(jsonStr);
		}
		
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject ad = jsonArray.optJSONObject(i);
			int adtype = ad.optInt("adtype");
			if (type == adtype) {
				result.add(ad);
			}
		}
		// Sorts ascending by the "lastupdatetime" string. Any pair where either side is blank
		// compares as equal.
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String leftStr = lhs.optString("lastupdatetime");
				String rightStr = rhs.optString("lastupdatetime");
				if (StringUtils.isNotBlank(leftStr) && StringUtils.isNotBlank(rightStr)) {
					return leftStr.compareTo(rightStr);
				}
				return 0;
			}
		});
		return result;
	}
	
	/**
	 * 经销商专属广告，指定类型广告
	 * */
	public static boolean haveAd4Type(final int type, String dealerid) {
		// Builds and sorts the whole list only to test whether it is empty.
		return getAd4Type(type, dealerid).size() > 0;
	}

	public static List<JSONObject> getAd4Type(final int type, String dealerid) {
		// Dealer ads come only from the App.gDatas map keyed by dealer id. There is no preference
		// fallback, and an unknown id yields an empty list.
		JSONArray jsonArray = App.gDatas.get(dealerid);
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject ad = jsonArray.optJSONObject(i);
			int adtype = ad.optInt("adtype");
			if (type == adtype) {
				result.add(ad);
			}
		}
		Collections.sort(result, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				String leftStr = lhs.optString("lastupdatetime");
				String rightStr = rhs.optString("lastupdatetime");
				// With no blank check here, a missing time reads as "" and sorts first.
				return leftStr.compareTo(rightStr);
			}
		});
		return result;
	}
	
	/**
	 * @param cityname 要查找的城市名
	 * @return 城市中有效经销商的数量
	 * */
	public static int getDealerCountByCity(String cityname) {
		int count = 0;
		JSONArray jsonArray = getDealers();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dealer = jsonArray.optJSONObject(i);
				// A dealer counts only when "isvalid" is exactly 1 and the city name matches
				// exactly.
				if (StringUtils.equals(dealer.optString("cityname"), cityname) 
						&& dealer.optInt("isvalid") == 1) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * @param cityname 要查找的城市名
	 * @return 城市中的有效经销商
	 * */
	public static List<JSONObject> getDealerByCity(String cityname) {
		JSONArray jsonArray = getDealers();
		List<JSONObject> arrayList = new ArrayList<JSONObject>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dealer = jsonArray.optJSONObject(i);
				if (StringUtils.equals(dealer.optString("cityname"), cityname)
						&& dealer.optInt("isvalid") == 1) {
					arrayList.add(dealer);
				}
			}
		}
		return arrayList;
	}
	
	/**
	 * 用户的保养经销商排在最前面，收藏次之，然后是购车经销商，其余最后；定位后按距离排序
	 * */
	public static List<JSONObject> getDealerByCity(String cityname, Map<String, String> specialTagMap) {
		// specialTagMap is an output: it is cleared, then maps each tagged dealer id to its label.
		specialTagMap.clear();
		JSONArray allCityDealers = getDealers();
		List<JSONObject> favs = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		
		JSONObject buy = null;
		JSONObject baoyang = null;
		String buyDealerId = App.getUserInfo().optString("dealerid");
		String baoyangDealerId = App.getUserInfo().optString("maintaindealerid");
		
		// The favourite list covers the common type plus the two site types, as getNaviByType does
		// for POI_TYPE_COMMON.
		List<PoiMode> favDealer = getNaviByType(Constants.POI_TYPE_COMMON);
		
		if (allCityDealers != null) {
			for (int i = 0; i < allCityDealers.length(); i++) {
				JSONObject dealer = allCityDealers.optJSONObject(i);
				if (StringUtils.equals(dealer.optString("cityname"), cityname)
						&& dealer.optInt("isvalid") == 1) {
					String dealerid = dealer.optString("dealerid");
					// The branch order sets priority. A dealer that is both the maintenance dealer
					// and a favourite is tagged [保养]. One that is both a favourite and the buy
					// dealer goes to favs and leaves buy null. Only the first match fills baoyang
					// or buy.
					if (baoyang == null && StringUtils.equals(dealerid, baoyangDealerId)) {
						specialTagMap.put(dealerid, "[保养]");
						baoyang = dealer;
					} else if (isFavDealer(favDealer, dealerid)) {
						specialTagMap.put(dealerid, "[收藏]");
						favs.add(dealer);
					} else if (buy == null && StringUtils.equals(dealerid, buyDealerId)) {
						specialTagMap.put(dealerid, "[购车]");
						buy = dealer;
					} else {
						others.add(dealer);
					}
				}
			}
		}
		
		// Distance sorting happens only once a location with positive latitude is known. Otherwise
		// favs and others keep their input order.
		if (App.gLocation.lat > 0) {
			Comparator<JSONObject> comparator = new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					double itemdis1 = AppService.distanceFrom(lhs);
					// A dealer with no usable location gets distance 0 and sorts before located
					// dealers.
					double itemdis2 = AppService.distanceFrom(rhs);
					return Double.compare(itemdis1, itemdis2);
				}
			};
			Collections.sort(favs, comparator);
			Collections.sort(others, comparator);
		}
		
		// Final order: maintenance dealer, favourites, buy dealer, then the rest.
		List<JSONObject> temp = new ArrayList<JSONObject>();
		if (baoyang != null) {
			temp.add(baoyang);
		}
		temp.addAll(favs);
		if (buy != null) {
			temp.add(buy);
		}
		temp.addAll(others);
		
		return temp;
	}
	
	/**
	 * @return true, 收藏的经销商
	 * */
	public static boolean isFavDealer(List<PoiMode> favDealer, String dealerId) {
		if (favDealer != null) {
			for (PoiMode item : favDealer) {
				if (StringUtils.equals(item.getpId(), dealerId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param id 经销商id
	 * @return 找到的经销商信息, 找不到时返回空对象
	 * */
	public static JSONObject getDealerById(String id) {
		JSONArray jsonArray = App.gAllDealer;
		// getDealers checks App.gAllDealer again, then the file, then the raw resource.
		if (jsonArray == null) {
			jsonArray = getDealers();
		}
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dealer = jsonArray.optJSONObject(i);
				if (StringUtils.equals(dealer.optString("dealerid"), id)) {
					return dealer;
				}
			}
		}
		// Returns an empty object rather than null, so optString calls on the result give "".
		return new JSONObject();
	}
	
	public static String getDealerNameById(String id) {
		return getDealerById(id).optString("dealername");
	}
	
	/**
	 * 获取活动时间
	 * */
	public static String getHuodongDate(JSONObject jsonObject) {
		String begin = jsonObject.optString("activitybegin");
		String end = jsonObject.optString("activityend");
		// Logged-in users enrolled in the activity get only the formatted begin date. Both dates
		// must be at least 10 characters, or substring throws.
		if (App.isLogin() && 1 == jsonObject.optInt("isenrolled")) {
			return StringUtils.equals(begin.substring(0, 10), end.substring(0, 10)) 
					? DateUtil.formatCHMonthDay(begin) 
					: DateUtil.formatCHMonthDay(begin);
		}
		// Compares the first 10 characters as the day. Same day gives one date, otherwise "begin -
		// end".
		return StringUtils.equals(begin.substring(0, 10), end.substring(0, 10))
				? DateUtil.formatCHMonthDay(begin) 
				: String.format("%s - %s", 
						DateUtil.formatCHMonthDay(begin), 
						DateUtil.formatCHMonthDay(end));
	}
	
	public static String getHuodongStartDate(JSONObject jsonObject) {
		String begin = jsonObject.optString("activitybegin");
		long beginLong = DateUtil.dateTimeParseToLong(begin);
		long current = System.currentTimeMillis();
		if (current < beginLong) {
			// Rounds days up. For example, 1.2 days ahead shows 2 days.
			int dayBetween = (int) Math.ceil((beginLong - current) / (24 * 3600 * 1000f));
			return String.format("距离开始还有%d天", dayBetween);
		} else {
			String end = jsonObject.optString("activityend");
			long endLong = DateUtil.dateTimeParseToLong(end);
			// A time exactly at the end still counts as in progress.
			if (current > endLong) {
				return "已结束";
			} else {
				return "进行中";
			}
		}
	}
	
	public static double distanceFrom(JSONObject dealer) {
		String dealerLocation = dealer.optString("dealerlocation");
		// The location string is read as "lng,lat": the second part is passed as latitude. Any
		// other part count gives 0, and a non-numeric part throws NumberFormatException.
		String[] array = StringUtils.split(dealerLocation, ",");
		if (array != null && array.length == 2) {
			return getDistance(App.gLocation.lat, App.gLocation.lng, 
					Double.valueOf(array[1]), Double.valueOf(array[0]));
		}
		return 0;
	}

	/**
	 * 两点经纬度之间的距离, 单位米
	 * 
	 * @param lat1 纬度
	 * @param lng1 经度
	 * @param lat2 纬度
	 * @param lng2 经度
	 * */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine formula on a sphere with radius 6378137 m, after converting degrees to
		// radians.
		double radLat1 = Math.PI * lat1 / 180.0;
		double radLat2 = Math.PI * lat2 / 180.0;
		double a = radLat1 - radLat2;
		double b = (lng1 - lng2) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math
				.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * 6378137.0;
		// Rounds to 1/10000 of a metre before returning. For example, 1234.56789 m becomes
		// 1234.5679 here.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	public static String getShowDistance(double distanceM) {
		double km = distanceM /  1000;
		// For example, 150000 m gives "150km", 12345 m gives "12.3km", and exactly 100 km gives
		// "100.0km".
		if (km > 100) {
			return String.format("%.0fkm", km);
		} else {
			return String.format("%.1fkm", km);
		}
	}

	public static String getCarTime(double distanceM) {
		double metersPerHour = 60 * 1000;
		// Assumes 60 km/h. Below 60 km, each started kilometre is one minute: 2500 m gives "3分钟"
		// and 0 m gives "0分钟".
		if (distanceM < metersPerHour) {//按照60s 1000m
			double ceil = Math.ceil(distanceM / 1000);
			return String.format("%d分钟", (int) ceil);
		} else {
			// For example, 90000 m gives 1.5 hours, "1.5小时". Above 20 hours no decimal is shown.
			double hours = distanceM / metersPerHour;//时间距离转换,计算小时
			if (hours > 20) {
				return String.format("%.0f小时", hours);
			} else {
				return String.format("%.1f小时", hours);
			}
		}
	}

	public static String trafficBlockDesc(String blockCode) {
		if (StringUtils.isBlank(blockCode)) {
			// A blank code shows "无限行", meaning no restriction. Any other code is returned as is.
			return "无限行";
		} else {
			return blockCode;
		}
	}

	public static PoiMode getNaviById(String pId) {
		PoiMode model = null;
		try {
			// Matches both the current user and pId but not the type. Returns null on no match or
			// a database error.
			model = App.dbUtils.findFirst(Selector.from(PoiMode.class)
					.where("userId", "=", App.getUserId()).where("pId", "=", pId));
		} catch (DbException e) {
			ALog.e(e);
		}
		return model;
	}

	public static List<PoiMode> getNaviByType(int type) {
		List<PoiMode> result = null;
		try {
			List<PoiMode> poi;
			if (type == Constants.POI_TYPE_COMMON) {
				// The common type also collects the two site types in one query.
				poi = App.dbUtils.findAll(Selector.from(PoiMode.class).where("type", "=",
						type).or("type", "=", Constants.POI_TYPE_SITE_LIST).or("type", "=", Constants.POI_TYPE_SITE_DETAIL));
			} else {
				poi = App.dbUtils.findAll(Selector.from(PoiMode.class).where("type", "=",
						type));
			}
			// The result is null only after a DbException, otherwise a list that may be empty.
			// isFavDealer accepts either.
			result = new ArrayList<PoiMode>();
			if (poi != null) {
				for (PoiMode item : poi) {//过滤用户
					// The user filter runs here in memory rather than in the query.
					if (item.getUserId() == App.getUserId()) {
						result.add(item);
					}
				}
			}
		} catch (DbException e) {
			ALog.e(e);
		}
		return result;
	}

	/**
	 * POI 是否已经被收藏,用标注表示
	 * @return true,已经是收藏了
	 * */
	public static boolean poiIsFav(String pId) {
		return getNaviById(pId) != null;
	}

	/**
	 * 切换 poi 收藏状态, 按 PoiMode.type 处理
	 * */
	public static void poiFavOrCancel(PoiMode poi) {
		try {
			//db加入用户id
			poi.setUserId(App.getUserId());

			// Home and company hold one place per user. Every row of that type is deleted before
			// saving, so the new place replaces the old one.
			if (poi.getType() == Constants.POI_TYPE_HOME || poi.getType() == Constants.POI_TYPE_COMPANY) {// 一次只有一个,不可以添加多个点
				WhereBuilder builder = WhereBuilder.b("userId", "=", App.getUserId());
				builder.and("type", "=", poi.getType());
				App.dbUtils.delete(PoiMode.class, builder);
				App.dbUtils.save(poi);
			} else {
				// 已存在则取消, 否则保存
				PoiMode navi = getNaviById(poi.getpId());
				if (navi == null) {
					App.dbUtils.save(poi);
				} else {
					App.dbUtils.delete(navi);
				}
			}
		} catch (DbException e) {
			ALog.e(e);
		}
	}
	
	/**
	 * 返回首页中关于年检，保险的提示
	 * */
	public static Object dueHintText() {
		// Returns null when there is no car or nothing is due, Boolean false when either date is
		// blank, and a message String otherwise. The yearly check comes before insurance.
		JSONObject myCar = App.getMyCar();
		if (myCar == null || myCar.length() == 0) {
			return null;
		}
		String checkdate = myCar.optString("yearlycheckdate");
		String expire = myCar.optString("insuranceExpireDate");
		
		if (StringUtils.isBlank(checkdate) || StringUtils.isBlank(expire)) {
			return false;
		}
		
		long currentMillis = System.currentTimeMillis();
		if (StringUtils.isNotBlank(checkdate)) {
			// A date already in the past means the item is due.
			long checkL = DateUtil.parseToLong(checkdate);
			if (checkL < currentMillis) {
				return "您的年检完成了吗? 完成后请及时更新年检到期时间哦！";
			}
		}
		
		if (StringUtils.isNotBlank(expire)) {
			long checkL = DateUtil.parseToLong(expire);
			if (checkL < currentMillis) {
				return "您的保险续保了吗? 续保后请及时更新保险到期时间哦！";
			}
		}
		return null;
	}
	
	public static String getFilePath(String url) {
        String filePath="";
        // mkdir creates only the last directory level under the external storage root.
        String cacheDirPath=Environment.getExternalStorageDirectory()+"/MyChevy3.2/ads/";//文件存在路径
        File file=new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        // 文件名用url的md5
        MD5FileNameGenerator md5FileNameGenerator = new MD5FileNameGenerator();
        // The file name is the MD5 of the url, so the same url always maps to the same path.
        filePath=cacheDirPath+md5FileNameGenerator.generate(url);
        return filePath;
    }
	
	public static void displayAd(GifImageView gifAdImg, boolean isGif, String filePath) {

        if (isGif) {
            try {
                // Loads the GIF straight from the file path. On an IOException the error is logged
                // and the view is left unchanged.
                GifDrawable gifDrawable = new GifDrawable(filePath);
                gifAdImg.setImageDrawable(gifDrawable);
            } catch (IOException e) {
            	ALog.e(e);
            }
        } else {
        	gifAdImg.setImageBitmap(ImageUtil.loadImageFromLocal(filePath));
        }
    }
}
