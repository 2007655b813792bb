/*
 * Stand-in for the app's backend: the calls core/HttpService makes to <base>/<stub>.ashx, answered
 * with the envelope {"r": code, "m": payload} from seed.json and from what earlier calls stored
 * (users, cars, bookings, ratings, favourites, sign-ups, feedback, switches, uploads). A code that
 * is a positive multiple of 100 is success; failures use the codes HttpResult names. Test code
 * only; BackendStub serves it over HTTP.
 */
package stubs.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BackendStubCalls {

	static final String DATE = "yyyy-MM-dd";
	static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static final List<String> LOGGED_IN = Arrays.asList("send_newpassword", "send_updateuser", "send_addcar",
			"get_carviolation", "get_mycarbespeakinfo", "send_addbespeak", "add_appraise", "get_favoritelist",
			"collect_favorite_news", "get_join_activity", "agree_join_aftersales_activity", "set_notification",
			"get_usercoupons");

	private final String root;
	private final JSONObject seed;
	private final Random random = new Random();
	private int nextUserId = 1001;
	private int nextOrderId = 1;
	private int nextTaskId = 1000;
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final Map<Integer, JSONObject> cars = new HashMap<Integer, JSONObject>();
	private final Map<Integer, Set<String>> favourites = new HashMap<Integer, Set<String>>();
	private final Map<Integer, Set<String>> signUps = new HashMap<Integer, Set<String>>();
	private final Map<String, String> verifyCodes = new HashMap<String, String>();
	private final List<JSONObject> bookings = new ArrayList<JSONObject>();
	private final List<JSONObject> tasks = new ArrayList<JSONObject>();
	final JSONArray feedback = new JSONArray();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	BackendStubCalls(String root, JSONObject seed) throws JSONException {
		this.root = root;
		this.seed = seed;
		JSONArray list = seed.getJSONArray("pushtasks");
		for (int i = 0; i < list.length(); i++)
			tasks.add(list.getJSONObject(i));
		list = seed.getJSONArray("users");
		for (int i = 0; i < list.length(); i++) {
			JSONObject u = list.getJSONObject(i);
			JSONObject user = newUser(u.getString("mobile"), u.getString("password"), u.optString("fullname"),
					u.optString("sex"), "", u.optString("city"), u.optString("dealerid"));
			JSONObject car = carFor(u.optString("framenumber"));
			if (car != null) {
				for (String key : new String[] { "carnumber", "engineno", "violationcity", "yearlycheckdate",
						"insurancecompany", "insuranceExpireDate", "insuranceorder" })
					car.put(key, u.optString(key));
				cars.put(user.getInt("userid"), car);
			}
			JSONArray booked = u.optJSONArray("bookings");
			for (int k = 0; booked != null && k < booked.length(); k++) {
				JSONObject b = copy(booked.getJSONObject(k)).put("userid", user.getInt("userid"))
						.put("orderid", String.format("Y%05d", nextOrderId++));
				bookings.add(b.put("dealername", dealer(b.getString("dealerid")).getString("dealername")));
			}
		}
	}

	JSONObject call(String stub, Map<String, String> p, byte[] body) throws JSONException {
		JSONObject user = user(p);
		if ("send_login".equals(stub)) {
			JSONObject u = byMobile(p.get("Mobile"));
			if (u == null || !u.getString("password").equals(p.get("Password")))
				return answer(1501, "");
			return answer(1500, userAnswer(u));
		} else if ("check_mobileunique".equals(stub)) {
			if (blank(p.get("mobile")))
				return answer(1802, "");
			return answer(1700, new JSONObject().put("isMobileUnique", byMobile(p.get("mobile")) == null));
		} else if ("get_phonevalid".equals(stub)) {
			String mobile = p.get("phone");
			if (blank(mobile))
				return answer(1802, "");
			if (!mobile.matches("1\\d{10}"))
				return answer(1801, "");
			if (byMobile(mobile) != null)
				return answer(1804, "");
			String code = String.format("%06d", random.nextInt(1000000));
			verifyCodes.put(mobile, code);
			sms.put(mobile, "您的验证码是" + code);
			return answer(1800, new JSONObject().put("verifycode", code).put("callnumber", seed.getString("callnumber")));
		} else if ("send_reg".equals(stub)) {
			// The app compares the typed code with the one get_phonevalid answered; send_reg carries
			// no code, so the stand-in takes only a mobile that was sent one.
			String mobile = p.get("Mobile");
			if (blank(mobile))
				return answer(1802, "");
			if (byMobile(mobile) != null)
				return answer(1203, "");
			if (verifyCodes.remove(mobile) == null)
				return answer(1801, "请先获取验证码");
			if (blank(p.get("Password")))
				return answer(1204, "密码不能为空");
			newUser(mobile, p.get("Password"), p.get("FullName"), "1".equals(p.get("Sex")) ? "女" : "男",
					p.get("AvatarURL"), p.get("City"), p.get("DealerID"));
			return answer(1200, "注册成功");
		} else if ("send_forgetpassword".equals(stub)) {
			JSONObject u = byMobile(p.get("mobile"));
			if (u == null)
				return answer(2602, "");
			String password = String.format("%06d", random.nextInt(1000000));
			u.put("password", password);
			sms.put(u.getString("mobile"), "您的新密码是" + password);
			return answer(1800, "新密码已发送到您的手机");
		} else if ("get_chevyad".equals(stub)) {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : list("ads")) {
				boolean dealerAd = !blank(ad.optString("dealerid"));
				if (!blank(p.get("dealerid")) ? ad.optString("dealerid").equals(p.get("dealerid"))
						: !dealerAd && (blank(ad.optString("city")) || ad.optString("city").equals(p.get("City"))))
					ads.put(ad);
			}
			return answer(1100, ads);
		} else if ("get_chevynews".equals(stub)) {
			JSONArray news = new JSONArray();
			for (JSONObject n : newsNewestFirst()) {
				boolean wanted = p.containsKey("promotionid") ? n.optString("promotionid").equals(p.get("promotionid"))
						: "0".equals(p.get("category")) || n.optString("catagory").equals(p.get("category"));
				if (wanted)
					news.put(news(n, user));
			}
			return answer(1900, news);
		} else if ("get_citylist".equals(stub)) {
			return answer(1900, seed.getJSONArray("cities"));
		} else if ("get_dealer".equals(stub)) {
			JSONArray dealers = new JSONArray();
			for (JSONObject d : list("dealers"))
				if (d.optLong("lastupdatetime") > toLong(p.get("lastupdatetime")))
					dealers.put(d);
			return answer(1900, dealers);
		} else if ("get_weather".equals(stub)) {
			JSONArray days = seed.getJSONObject("weather").optJSONArray(p.get("cityname"));
			if (days == null)
				return answer(1001, "");
			JSONArray weather = new JSONArray();
			for (int i = 0; i < days.length(); i++)
				weather.put(copy(days.getJSONObject(i)).put("date", format(DATE, System.currentTimeMillis() + i * 86400000L)));
			return answer(1000, weather);
		} else if ("get_activity".equals(stub)) {
			JSONArray activities = new JSONArray();
			for (JSONObject a : list("activities")) {
				boolean wanted = p.containsKey("activityid") ? a.optString("activityid").equals(p.get("activityid"))
						: p.containsKey("dealerid") ? a.optString("hostdealerid").equals(p.get("dealerid"))
								|| (","+ a.optString("supportdealerid") + ",").contains("," + p.get("dealerid") + ",")
						: a.optString("cityname").equals(p.get("cityName"));
				if (wanted)
					activities.put(activity(a, user));
			}
			return answer(3000, activities);
		} else if ("get_insuranceyearlycheckintro".equals(stub)) {
			return answer(1900, seed.getJSONObject("insuranceintro"));
		} else if ("get_app_version".equals(stub)) {
			return answer(1900, seed.getJSONObject("appversion"));
		} else if ("get_jpushtasks".equals(stub)) {
			long after = toLong(p.get("lastupdatetime"));
			JSONArray list = new JSONArray();
			for (JSONObject task : tasks) {
				boolean forUser = !task.has("userid") || (user != null && task.getInt("userid") == user.getInt("userid"));
				if (forUser && parse(DATE_TIME, task.getString("lastupdatetime")) / 1000 > after)
					list.put(copy(task));
			}
			return answer(1900, list);
		} else if ("send_headerdata".equals(stub)) {
			if (body.length == 0)
				return answer(1301, "");
			String name = String.format("avatar%d.jpg", uploads.size() + 1);
			uploads.put(name, body);
			return answer(1300, new JSONObject().put("avatarurl", root + "upload/" + name));
		} else if ("get_appmodulepluginlist".equals(stub)) {
			return answer(1900, seed.getJSONArray("plugins"));
		} else if ("upload_feedback".equals(stub)) {
			if (blank(p.get("msg")))
				return answer(4001, "反馈内容不能为空");
			feedback.put(new JSONObject().put("userid", user == null ? 0 : user.getInt("userid"))
					.put("type", p.get("type")).put("msg", p.get("msg")).put("time", format(DATE_TIME, System.currentTimeMillis())));
			return answer(4000, "感谢您的反馈");
		}
		// the calls below are for a logged-in user
		if (!LOGGED_IN.contains(stub))
			return null;
		if (user == null)
			return answer(2602, "");
		int userid = user.getInt("userid");
		if ("send_newpassword".equals(stub)) {
			if (!user.getString("password").equals(p.get("oldPassWord")))
				return answer(1501, "原密码错误");
			if (blank(p.get("newPassWord")))
				return answer(1401, "新密码不能为空");
			user.put("password", p.get("newPassWord"));
			return answer(1400, "密码修改成功");
		} else if ("send_updateuser".equals(stub)) {
			user.put("sex", "0".equals(p.get("Sex")) ? "男" : "女").put("city", str(p.get("City")))
					.put("fullname", str(p.get("Fullname"))).put("avatarurl", str(p.get("AvatarURL")))
					.put("dealerid", str(p.get("DealerID")));
			return answer(1400, "修改成功");
		} else if ("send_addcar".equals(stub)) {
			JSONObject car = cars.get(userid);
			// the frame number alone binds that car; with the car's details it names the car they are for
			if (p.containsKey("FrameNumber") && !p.containsKey("carNumber")) {
				String frame = str(p.get("FrameNumber")).trim().toUpperCase();
				JSONObject bound = carFor(frame);
				if (bound == null)
					return answer(2603, "");
				for (Map.Entry<Integer, JSONObject> e : cars.entrySet())
					if (e.getKey() != userid && e.getValue().getString("framenumber").equals(frame))
						return answer(2601, "");
				cars.put(userid, bound);
				return answer(2100, bound);
			}
			if (car == null)
				return answer(2201, "请先绑定车辆");
			if (!car.getString("framenumber").equals(str(p.get("FrameNumber")).trim().toUpperCase()))
				return answer(2603, "");
			String violationcity = str(p.get("violationcity"));
			if (!blank(violationcity) && (!str(p.get("carNumber")).matches("(?i).[A-Z][A-Z0-9]{5,6}") || blank(p.get("EngineNo"))))
				return answer(2102, "违章查询信息不正确");
			car.put("carnumber", str(p.get("carNumber"))).put("engineno", str(p.get("EngineNo")))
					.put("violationcity", violationcity).put("yearlycheckdate", str(p.get("yearlycheckdate")))
					.put("insurancecompany", str(p.get("insurancecompany")))
					.put("insuranceExpireDate", str(p.get("insuranceExpireDate")))
					.put("insuranceorder", str(p.get("insuranceorder")));
			return answer(2100, car);
		} else if ("get_carviolation".equals(stub)) {
			JSONObject car = cars.get(userid);
			if (car == null || blank(car.optString("carnumber")) || blank(car.optString("engineno")) || blank(p.get("cityname")))
				return answer(2102, "违章查询信息不正确");
			JSONArray violate = new JSONArray();
			for (JSONObject v : list("violations"))
				if (v.getString("city").equals(p.get("cityname")))
					violate.put(copy(v).put("carnumber", car.getString("carnumber")));
			return answer(2300, new JSONObject().put("violate", violate));
		} else if ("get_mycarbespeakinfo".equals(stub)) {
			JSONArray list = new JSONArray();
			for (int i = bookings.size() - 1; i >= 0; i--) {
				JSONObject b = bookings.get(i);
				if (b.getInt("userid") == userid)
					list.put(copy(b).put("status", bookingStatus(b)));
			}
			return answer(3100, list);
		} else if ("send_addbespeak".equals(stub)) {
			JSONObject dealer = dealer(p.get("DealerID"));
			if (dealer == null)
				return answer(3202, "经销商不存在");
			String date = str(p.get("ExpectDateTime"));
			if (parse(DATE, date) == 0 || !date.equals(format(DATE, parse(DATE, date))))
				return answer(3203, "");
			for (JSONObject b : bookings)
				if (b.getInt("userid") == userid && b.getString("dealerid").equals(dealer.getString("dealerid"))
						&& b.getString("expectdatetime").equals(date))
					return answer(3201, "");
			JSONObject booking = new JSONObject().put("orderid", String.format("Y%05d", nextOrderId++))
					.put("userid", userid).put("petype", str(p.get("peType"))).put("dealerid", dealer.getString("dealerid"))
					.put("dealername", dealer.getString("dealername")).put("dealerpic", dealer.optString("dealerpic"))
					.put("expectdatetime", date);
			bookings.add(booking);
			user.put("maintaindealerid", dealer.getString("dealerid"));
			addTask(userid, 2, String.format("您预约了%s %s的保养", dealer.getString("dealername"), date), "");
			return answer(3200, "预约成功");
		} else if ("add_appraise".equals(stub)) {
			JSONObject booking = null;
			for (JSONObject b : bookings)
				if (b.getInt("userid") == userid && b.getString("orderid").equals(p.get("orderid")))
					booking = b;
			if (booking == null)
				return answer(3602, "预约不存在");
			if (bookingStatus(booking) != 4)
				return answer(3603, "保养完成后才能评价");
			String[] keys = { "serviceguifan", "technology", "servicebianjie", "servicetaidu" };
			for (String key : keys) {
				long stars = toLong(p.get(key));
				if (stars < 1 || stars > 6)
					return answer(3604, "评分无效");
			}
			for (String key : keys)
				booking.put(key, (int) toLong(p.get(key)));
			booking.put("maintenancemiles", str(p.get("maintenancemiles"))).put("rated", true);
			return answer(3600, "评价成功");
		} else if ("get_favoritelist".equals(stub)) {
			JSONArray news = new JSONArray();
			for (JSONObject n : newsNewestFirst())
				if (set(favourites, userid).contains(n.optString("promotionid")))
					news.put(news(n, user));
			return answer(1900, news);
		} else if ("collect_favorite_news".equals(stub)) {
			String id = str(p.get("promotionid"));
			if (news(id) == null)
				return answer(2702, "资讯不存在");
			if ("1".equals(p.get("operationtype")))
				set(favourites, userid).add(id);
			else
				set(favourites, userid).remove(id);
			return answer(2700, "操作成功");
		} else if ("get_join_activity".equals(stub)) {
			JSONArray activities = new JSONArray();
			for (JSONObject a : list("activities"))
				if (set(signUps, userid).contains(a.optString("activityid")))
					activities.put(activity(a, user));
			return answer(3000, activities);
		} else if ("agree_join_aftersales_activity".equals(stub)) {
			JSONObject activity = null;
			for (JSONObject a : list("activities"))
				if (a.optString("activityid").equals(p.get("activityid")))
					activity = a;
			if (activity == null)
				return answer(3002, "活动不存在");
			long now = System.currentTimeMillis();
			if (activity.optInt("isregistration") != 1 || now < parse(DATE_TIME, activity.getString("activityexpbegin"))
					|| now > parse(DATE_TIME, activity.getString("activityexpend")))
				return answer(3003, "该活动当前不能报名");
			if (!set(signUps, userid).add(activity.optString("activityid")))
				return answer(3007, "");
			return answer(3000, "报名成功");
		} else if ("set_notification".equals(stub)) {
			String[] keys = { "activitypushstatus", "promotionpushstatus", "newspushstatus" };
			int type = (int) toLong(p.get("typeid"));
			if (type < 1 || type > 3 || !("0".equals(p.get("status")) || "1".equals(p.get("status"))))
				return answer(4101, "设置失败");
			user.put(keys[type - 1], Integer.parseInt(p.get("status")));
			return answer(4100, "设置成功");
		} else if ("get_usercoupons".equals(stub)) {
			List<JSONObject> coupons = list("coupons");
			int size = Math.max(1, (int) toLong(p.get("pagesize")));
			int from = Math.max(0, (int) toLong(p.get("page")) - 1) * size;
			long got = user.getLong("regtime");
			JSONArray list = new JSONArray();
			for (int i = from; i < coupons.size() && i < from + size; i++) {
				JSONObject c = copy(coupons.get(i));
				c.put("code", c.getString("code") + userid).put("gottime", format("yyyy/MM/dd HH:mm:ss", got))
						.put("endtime", format("yyyy/MM/dd HH:mm:ss", got + c.getLong("days") * 86400000L));
				list.put(c);
			}
			return answer(1900, list);
		}
		return null;
	}

	/** Adds a push task, newest of all, for every user (userid 0) or for one. */
	JSONObject addTask(int userid, int pushtype, String content, String linkurl) throws JSONException {
		JSONObject task = new JSONObject().put("id", nextTaskId++).put("pushtype", pushtype).put("pushcontent", content)
				.put("linkurl", linkurl).put("lastupdatetime", format(DATE_TIME, System.currentTimeMillis()));
		if (userid > 0)
			task.put("userid", userid);
		tasks.add(task);
		return task;
	}

	/** A page the answers link to (ads, plugins, pushes): its title and content, or null. */
	JSONObject page(String name) {
		return seed.optJSONObject("pages").optJSONObject(name);
	}

	JSONObject userById(String userid) {
		for (JSONObject u : users)
			if (u.optString("userid").equals(userid))
				return u;
		return null;
	}

	private static JSONObject answer(int code, Object m) throws JSONException {
		return new JSONObject().put("r", code).put("m", m);
	}

	private JSONObject newUser(String mobile, String password, String fullname, String sex, String avatarurl,
			String city, String dealerid) throws JSONException {
		int userid = nextUserId++;
		JSONObject user = new JSONObject().put("userid", userid).put("idpuserid", "idp" + userid).put("mobile", mobile)
				.put("password", password).put("fullname", str(fullname)).put("sex", sex).put("avatarurl", str(avatarurl))
				.put("city", str(city)).put("dealerid", str(dealerid)).put("maintaindealerid", str(dealerid))
				.put("activitypushstatus", 0).put("promotionpushstatus", 0).put("newspushstatus", 0)
				.put("regtime", System.currentTimeMillis());
		users.add(user);
		return user;
	}

	/** The user as send_login answers it: mycar is the car's JSON text ("" without a car). */
	private JSONObject userAnswer(JSONObject u) throws JSONException {
		JSONObject answer = copy(u);
		answer.remove("password");
		answer.remove("regtime");
		JSONObject car = cars.get(u.getInt("userid"));
		answer.put("isuclub", car != null);
		answer.put("mycar", car == null ? "" : car.toString());
		return answer;
	}

	/** The caller named by userid and idpuserid, or null. */
	private JSONObject user(Map<String, String> p) {
		JSONObject u = userById(p.get("userid"));
		return u != null && u.optString("idpuserid").equals(p.get("idpuserid")) ? u : null;
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject u : users)
			if (u.optString("mobile").equals(mobile))
				return u;
		return null;
	}

	/** A new car for a 17-character frame number whose start names a seed car series, or null. */
	private JSONObject carFor(String frame) throws JSONException {
		if (frame == null || !frame.matches("[A-Z0-9]{17}"))
			return null;
		for (JSONObject series : list("carseries"))
			if (frame.startsWith(series.getString("framenumber"))) {
				JSONObject car = new JSONObject().put("carseriescnname", series.getString("carseriescnname"))
						.put("pic", series.getString("pic")).put("framenumber", frame);
				for (String key : new String[] { "carnumber", "engineno", "violationcity", "yearlycheckdate",
						"insurancecompany", "insuranceExpireDate", "insuranceorder" })
					car.put(key, "");
				return car;
			}
		return null;
	}

	private JSONObject dealer(String dealerid) throws JSONException {
		for (JSONObject d : list("dealers"))
			if (d.getString("dealerid").equals(dealerid))
				return d;
		return null;
	}

	/** 5 rated, 4 done (the day has passed), 3 cancelled (by the dealer), 2 confirmed (today), 1 waiting. */
	private static int bookingStatus(JSONObject b) {
		if (b.optBoolean("rated"))
			return 5;
		if (b.optBoolean("cancelled"))
			return 3;
		String today = format(DATE, System.currentTimeMillis());
		int c = b.optString("expectdatetime").compareTo(today);
		return c < 0 ? 4 : c == 0 ? 2 : 1;
	}

	private List<JSONObject> newsNewestFirst() throws JSONException {
		List<JSONObject> news = list("news");
		java.util.Collections.sort(news, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("cdate"), a.optLong("cdate"));
			}
		});
		return news;
	}

	private JSONObject news(String promotionid) throws JSONException {
		for (JSONObject n : list("news"))
			if (n.optString("promotionid").equals(promotionid))
				return n;
		return null;
	}

	private JSONObject news(JSONObject n, JSONObject user) throws JSONException {
		boolean fav = user != null && set(favourites, user.getInt("userid")).contains(n.optString("promotionid"));
		return copy(n).put("isfavorite", fav ? 1 : 0);
	}

	private JSONObject activity(JSONObject a, JSONObject user) throws JSONException {
		boolean in = user != null && set(signUps, user.getInt("userid")).contains(a.optString("activityid"));
		return copy(a).put("isenrolled", in ? 1 : 0);
	}

	private List<JSONObject> list(String key) throws JSONException {
		JSONArray array = seed.getJSONArray(key);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	private static Set<String> set(Map<Integer, Set<String>> map, int userid) {
		Set<String> set = map.get(userid);
		if (set == null)
			map.put(userid, set = new HashSet<String>());
		return set;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		JSONObject copy = new JSONObject();
		for (Iterator<?> it = o.keys(); it.hasNext();) {
			String key = (String) it.next();
			copy.put(key, o.get(key));
		}
		return copy;
	}

	static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/** ms, or 0 when the text is not of the pattern. */
	static long parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(str(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
