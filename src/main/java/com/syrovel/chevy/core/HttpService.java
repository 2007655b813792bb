/*
 * Wraps the app's backend calls. Each public endpoint method fills a fresh HashMap of form fields,
 * usually adding the current user ids read from App, and passes it with an endpoint stub to
 * request. request builds the full URL, sends it as a GET or POST through a new Apache HttpClient,
 * and returns the body text, or null on failure. getWebviewShare parses that text into a
 * JSONObject itself; every other endpoint method hands it to HttpResult.createWith. Nothing is
 * kept between calls, because each request builds its own client, request object and parameter
 * map.
 */
package com.syrovel.chevy.core;

import com.syrovel.chevy.App;
import com.syrovel.chevy.util.ALog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields.
 */
public class HttpService {

    /**
     * Fetches an absolute URL by GET and turns every single quote into a double quote before
     * parsing, so a reply like {'a':'b'} becomes {"a":"b"}. Apostrophes inside values are replaced
     * as well. Blank text skips the replacement and reaches the JSONObject constructor unchanged.
     */
    public static JSONObject getWebviewShare(String url) throws JSONException {
        String result = request(url);
        if (StringUtils.isNotBlank(result)) {
            result = result.replaceAll("'", "\"");
        }
        return new JSONObject(result);
    }

    /**
     * Posts the city under the lowercase key cityname to the get_weather stub; no user ids are
     * added.
     */
    public static HttpResult getWeather(String cityname) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cityname", cityname);
        String resultStr = request("get_weather", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 登陆
     */
    public static HttpResult login(String username, String pwd) {
        // getPostRequest masks the Password value in its log, because the lowercased key contains
        // "password".
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", username);
        params.put("Password", pwd);
        String resultStr = request("send_login", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 验证手机可用性
     */
    public static HttpResult checkMobile(String mobile) {
        // Uses the lowercase key mobile, unlike the Mobile key in login; keys reach the server
        // exactly as written, so their casing must not be changed.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        String resultStr = request("check_mobileunique", true, params);
        return HttpResult.createWith(resultStr);

    }

    /**
     * 获取验证码
     */
    public static HttpResult getMobileValid(String mobile) {
        // The number goes under the key phone for the get_phonevalid stub.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", mobile);
        String resultStr = request("get_phonevalid", true, params);
        return HttpResult.createWith(resultStr);

    }

    /**
     * 注册
     */
    public static HttpResult reg(JSONObject user) {
        // optString gives an empty string and optInt gives 0 for a missing key, so absent fields
        // are still sent, with those defaults, rather than left out. Sex is read as a number here,
        // whereas updateUserInfo maps a text value.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Mobile", user.optString("mobile"));
        params.put("FullName", user.optString("fullName"));
        params.put("Password", user.optString("password"));
        params.put("Sex", user.optInt("sex"));
        params.put("AvatarURL", user.optString("avatarurl"));
        params.put("City", user.optString("city"));
        params.put("DealerID", user.optString("dealerid"));

        String resultStr = request("send_reg", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 忘记密码
     */
    public static HttpResult forgetPwd(String mobile) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        String resultStr = request("send_forgetpassword", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 重置密码
     */
    public static HttpResult resetPwd(String oldPassWord, String newPassWord) {
        // Once lowercased, both oldPassWord and newPassWord contain "password", so both values are
        // masked in the POST log. The App user ids are read at call time.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oldPassWord", oldPassWord);
        params.put("newPassWord", newPassWord);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("send_newpassword", true, params);
        return HttpResult.createWith(resultStr);
    }

    /*
     * City 城市名称
     */
    public static HttpResult getChevyAd(String type, String city) {
        // Shares the get_chevyad stub with the overload below; this version sends no dealerid key
        // at all.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("City", city);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_chevyad", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getChevyAd(String type, String dealerid, String city) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("City", city);
        params.put("dealerid", dealerid);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_chevyad", true, params);
        return HttpResult.createWith(resultStr);
    }

    /*
     * category 资讯类别
     */
    public static HttpResult getChevynews(int type) {
        // The int argument is sent as category; the String overload below hits the same stub with
        // promotionid instead.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("category", type);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_chevynews", true, params);
        return HttpResult.createWith(resultStr);
    }

    /*
     * PromotionID 资讯ID
     */
    public static HttpResult getChevynews(String promotionid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("promotionid", promotionid);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_chevynews", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 获取收藏资讯列表
     */
    public static HttpResult getFavChevynews() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_favoritelist", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 操作收藏资讯
     * operationtype 0-取消收藏，1-增加收藏
     */
    public static HttpResult doFavChevynews(int promotionid, boolean fav) {
        // fav true sends operationtype 1, and false sends 0.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("promotionid", promotionid);
        params.put("operationtype", fav ? 1 : 0);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("collect_favorite_news", true, params);
        return HttpResult.createWith(resultStr);
    }

    /*
     * 绑定车辆
     * FrameNumber 车架号
     */
    public static HttpResult addCar(String frameNumber) {
        // Posts only the frame number; the longer overload uses the same send_addcar stub.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("FrameNumber", frameNumber);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("send_addcar", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * All car and insurance values, dates included, are passed through as the caller's strings
     * with no formatting or checks here.
     */
    public static HttpResult addCar(String frameNumber, String carNumber, String EngineNo,
                                    String violationcity, String yearlycheckdate, String insurancecompany,
                                    String insuranceExpireDate, String insuranceorder) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("FrameNumber", frameNumber);
        params.put("violationcity", violationcity);
        params.put("carNumber", carNumber);
        params.put("EngineNo", EngineNo);
        params.put("yearlycheckdate", yearlycheckdate);
        params.put("insurancecompany", insurancecompany);
        params.put("insuranceExpireDate", insuranceExpireDate);
        params.put("insuranceorder", insuranceorder);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("send_addcar", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getCarviolation(String city) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cityname", city);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_carviolation", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getMycarbespeakinfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());

        String resultStr = request("get_mycarbespeakinfo", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * Sends an empty map, so the POST carries an empty url-encoded form body.
     */
    public static HttpResult getInsuranceyearlycheckintro() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String resultStr = request("get_insuranceyearlycheckintro", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * The city comes from App.getGCity, not from an argument.
     */
    public static HttpResult getAppmodulepluginlist() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("cityname", App.getGCity());

        String resultStr = request("get_appmodulepluginlist", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * The date string is sent untouched as ExpectDateTime, and type goes under peType.
     */
    public static HttpResult addBespeak(int type, String dealerId, String date) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("peType", type);
        params.put("DealerID", dealerId);
        params.put("ExpectDateTime", date);

        String resultStr = request("send_addbespeak", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * The four service ratings are sent as integers, while maintenancemiles stays a string.
     */
    public static HttpResult addAppraise(String orderid, int serviceguifan,
                                         int technology, int servicebianjie,
                                         int servicetaidu, String maintenancemiles) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("orderid", orderid);
        params.put("serviceguifan", serviceguifan);
        params.put("technology", technology);
        params.put("servicebianjie", servicebianjie);
        params.put("servicetaidu", servicetaidu);
        params.put("maintenancemiles", maintenancemiles);

        String resultStr = request("add_appraise", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult updateUserInfo(JSONObject user) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        // Only the exact literal 男 maps to 0; any other value, including an empty string for a
        // missing key, maps to 1.
        params.put("Sex", "男".equals(user.optString("sex")) ? 0 : 1);
        params.put("City", user.optString("city"));
        params.put("Fullname", user.optString("fullname"));
        params.put("AvatarURL", user.optString("avatarurl"));
        params.put("DealerID", user.optString("dealerid"));

        String resultStr = request("send_updateuser", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getJoinActivity(String cityName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("cityName", cityName);

        String resultStr = request("get_join_activity", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * This overload and the two methods after it all post to get_activity and differ only in the
     * filter fields they add: none, activityid or dealerid.
     */
    public static HttpResult getActivity(String cityName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("cityName", cityName);

        String resultStr = request("get_activity", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getActivity(String activityid, String cityName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("activityid", activityid);
        params.put("idpuserid", App.getIdpUserId());
        params.put("cityName", cityName);

        String resultStr = request("get_activity", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getDealerActivity(String dealerid, String cityName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("dealerid", dealerid);
        params.put("cityName", cityName);

        String resultStr = request("get_activity", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * The username argument is sent under the key fullName.
     */
    public static HttpResult baomingActivity(String activityid, String dealerid, String username, String phone, String regtime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        params.put("activityid", activityid);
        params.put("dealerid", dealerid);
        params.put("fullName", username);
        params.put("phone", phone);
        params.put("regtime", regtime);

        String resultStr = request("agree_join_aftersales_activity", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * @param lastupdatetime 上次更新时间
     */
    public static HttpResult getCitys(String lastupdatetime) {
        // Uses GET (post is false), so lastupdatetime is appended to the query string instead of a
        // form body.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lastupdatetime", lastupdatetime);

        String resultStr = request("get_citylist", false, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * @param lastupdatetime 上次更新时间
     */
    public static HttpResult getDealers(String lastupdatetime) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("lastupdatetime", lastupdatetime);

        String resultStr = request("get_dealer", false, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 获取App版本信息
     */
    public static HttpResult getAppVersion() {
        // devicetype is fixed at 0 and sent as a GET query field.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("devicetype", 0);
        String resultStr = request("get_app_version", false, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * 意见反馈
     */
    public static HttpResult feedBack(String msg) {
        // type is fixed at 0 for every feedback message.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", 0);
        params.put("msg", msg);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        String resultStr = request("upload_feedback", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getJpushTasks(long lastupdatetime) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // Positive values are divided by 1000 with integer division, so 1234567 is sent as 1234.
        // Zero and negative values are sent unchanged.
        params.put("lastupdatetime", lastupdatetime > 0 ? (lastupdatetime / 1000) : lastupdatetime);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        String resultStr = request("get_jpushtasks", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * The three notification setters differ only in typeid (1, 2 or 3). The status value is
     * inverted: turning a notification on sends 0, and off sends 1.
     */
    public static HttpResult setHuodongNotification(boolean on) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("typeid", 1);
        params.put("status", on ? 0 : 1);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        String resultStr = request("set_notification", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult setCuxiaoNotification(boolean on) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("typeid", 2);
        params.put("status", on ? 0 : 1);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        String resultStr = request("set_notification", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult setZixunNotification(boolean on) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("typeid", 3);
        params.put("status", on ? 0 : 1);
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        String resultStr = request("set_notification", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult getUserCoupons(int page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", App.getUserId());
        params.put("idpuserid", App.getIdpUserId());
        // Callers count pages from 0 and the server gets page + 1, so page 0 is sent as 1.
        // pagesize is fixed at 200.
        params.put("page", page + 1);
        params.put("pagesize", 200);
        String resultStr = request("get_usercoupons", true, params);
        return HttpResult.createWith(resultStr);
    }

    public static HttpResult uploadImg(File f) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Putting a File into the map makes getPostRequest send the raw file as the whole body
        // instead of a form.
        params.put("data", f);
        String resultStr = request("send_headerdata", true, params);
        return HttpResult.createWith(resultStr);
    }

    /**
     * Shortcut for a relative endpoint stub with no suffix after .ashx.
     */
    public static String request(String stub, boolean post,
                                 Map<String, Object> params) {

        return request(false, stub, post, params, "");
    }

    /**
     * Shortcut for an absolute URL fetched by GET with an empty map; getGetRequest still appends a
     * bare "?" to it.
     */
    public static String request(String url) {

        return request(true, url, false, new HashMap<String, Object>(), "");
    }

    public static String request(boolean absolute, String stub, boolean post,
                                 Map<String, Object> params, String pad) {
        String url;
        // A relative stub is expanded as base + stub + ".ashx" + pad. The base comes from the
        // system property chevy.api.base, or from the built-in default when that property is
        // unset; stub get_weather with an empty pad becomes base + "get_weather.ashx".
        if (absolute)
            url = stub;
        else
            url = String.format("%s%s.ashx%s", System.getProperty("chevy.api.base", "https://app-api.example/api/v30/"), stub, pad);
        // Stays null unless a 200 response is fully read, so null is the single failure signal
        // returned to callers.
        String reponseStr = null;
        BufferedReader reader = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            // The read timeout is 30 seconds and the connect timeout is 105 seconds, both given in
            // milliseconds.
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 105 * 1000);
            HttpUriRequest request;
            // The post flag decides between a form or file body and a query string built from the
            // same map.
            if (post) {
                request = getPostRequest(url, params);
            } else {
                request = getGetRequest(url, params);
            }

            HttpResponse response = httpClient.execute(request);
            // The status code is logged for every response, whether or not it is 200.
            ALog.e(String.format("url:%s-----StatusCode:%d", url, response.getStatusLine().getStatusCode()));
            // Any status other than 200 leaves the result null without reading the body.
            if (response.getStatusLine().getStatusCode() == 200) {
                // InputStreamReader is created without a charset, so the platform default decodes
                // the body.
                reader = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent()));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                // readLine strips line terminators and the lines are joined with no separator, so
                // a multi-line body becomes one line.
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }
                reponseStr = strBuilder.toString();
                ALog.e("response.str:" + reponseStr);
            }

        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it has to be caught first.
            // Both failures are logged and swallowed, and the caller gets null as for a non-200
            // status.
            e.printStackTrace();
            ALog.e(e);
        } catch (IOException e) {
            e.printStackTrace();
            ALog.e(e);
        } finally {
            // The reader exists only when the 200 branch was entered; errors while closing it are
            // ignored so that they cannot replace the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return reponseStr;
    }

    /**
     * Builds a GET by appending every map entry to the URL as key=value pairs.
     */
    private static HttpUriRequest getGetRequest(String url,
                                                Map<String, Object> params) {

        // Logs each key and value unmasked, unlike the POST builder.
        if (params != null) {
            ALog.e("->body start");
            Set<String> set = params.keySet();
            for (String key : set) {
                ALog.e("->key[" + key + "] value [" + params.get(key) + "]");
            }
            ALog.e("->body end");
        }

        // Entries follow HashMap iteration order and each is followed by "&", so
        // {lastupdatetime=5} produces url?lastupdatetime=5&. Values are turned into text by string
        // concatenation.
        StringBuilder sb = new StringBuilder(url + "?");
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        return new HttpGet(sb.toString());
    }

    /**
     * Builds a POST whose body is either one raw file or a UTF-8 url-encoded form, chosen by
     * scanning the values.
     */
    private static HttpUriRequest getPostRequest(String url,
                                                 Map<String, Object> params) {

        if (params != null) {
            ALog.e("->body start");
            Set<String> set = params.keySet();
            for (String key : set) {
                // password values are masked in the log
                Object shown = key.toLowerCase(Locale.ROOT).contains("password") ? "***" : params.get(key);
                // Masking matches any key that contains "password" in any letter case, so
                // Password, oldPassWord and newPassWord are all hidden.
                ALog.e("->key[" + key + "] value [" + shown + "]");
            }
            ALog.e("->body end");
        }
        // Only an exact File class counts here, since getClass() is compared; the first match ends
        // the scan.
        boolean hasFileParams = false;
        for (String key : params.keySet()) {
            Object o = params.get(key);
            if (o.getClass() == File.class) {
                hasFileParams = true;
                break;
            }
        }
        // In file mode only the file is sent; the other map entries are left out of the body.
        if (hasFileParams) {
            HttpPost httppost = new HttpPost(url);
            for (String key : params.keySet()) {
                Object o = params.get(key);

                if (o.getClass() == File.class) {
                    // setEntity replaces any earlier entity, so with several File values the last
                    // one in iteration order is the body. Its content type is always image/jpg.
                    httppost.setEntity(new FileEntity((File) o, "image/jpg"));
                }
            }
            return httppost;
        }
        // Form mode: every entry becomes a name-value pair in HashMap iteration order.
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        if (params != null) {
            for (String key : params.keySet()) {
                Object o = params.get(key);

                // Concatenating with "" turns numbers into their decimal text and a null value
                // into the text "null".
                nameValuePairs.add(new BasicNameValuePair(key, "" + o));
            }
            // 对请求参数进行编码
            UrlEncodedFormEntity entity;

            // Encodes the pairs as application/x-www-form-urlencoded using UTF-8.
            try {
                entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                httpPost.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is wrapped as an
                // unchecked exception instead of being declared.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return httpPost;
    }

}
