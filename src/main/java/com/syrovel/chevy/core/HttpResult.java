/*
 * Parses a server JSON reply into a result. createWith turns blank text, malformed JSON or a
 * non-numeric code into a timeout result with code 0. Otherwise the constructor reads the code
 * from R, or from r when R is blank. A success keeps the m text as the payload. Any other code
 * leaves the payload null and uses m, or the getReasonByCode table when m is blank, as returnMsg.
 */
package com.syrovel.chevy.core;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpResult {

	/**
	 * A server code of 0 looks the same as a real timeout, because isTimeout only compares the
	 * code.
	 */
	public static final int TimeOutCode = 0;
	public static final String TIMEOUT_TEXT = "网络超时,请稍后再试";
	public final Object payload;
	public String returnMsg;
	public final int returnCode;

	public boolean isTimeout() {
		return returnCode == TimeOutCode;
	}

	private HttpResult(JSONObject payload) {
		if (payload == null) {
			returnCode = TimeOutCode;
			returnMsg = TIMEOUT_TEXT;
			this.payload = null;
		} else {
			String r="";
			if(StringUtils.isNotBlank(payload.optString("R"))){
				r=payload.optString("R");
			}else{
				r=payload.optString("r");
			}
			// If neither R nor r is present, r stays empty and valueOf throws
			// NumberFormatException; createWith catches it and returns a timeout result.
			returnCode = Integer.valueOf(r);

			if (isSuccess()) {
				this.payload = payload.optString("m");
			} else {

				this.payload = null;
				returnMsg = payload.optString("m");
				if (StringUtils.isBlank(returnMsg)) {
					returnMsg = getReasonByCode();
				}
			}
		}
	}

	public static HttpResult createWith(String payloadString) {
		HttpResult result = null;

		if (StringUtils.isBlank(payloadString)) {
			result = new HttpResult(null);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(payloadString);
				result = new HttpResult(jsonObject);

			} catch (JSONException | NumberFormatException e) {
				result = new HttpResult(null);
			}
		}
		return result;
	}

	public boolean isSuccess() {
		// For example, 1000 and 5300 succeed, while 1001 and 1501 fail. A code of 0 fails because
		// it must also be positive.
		return returnCode > 0 && returnCode % 100 == 0;
	}

	public String getReasonByCode() {
		return returnCode == TimeOutCode ? "网络超时,操作失败"

		: 1000 == returnCode ? "获取天气数据成功" : 1001 == returnCode ? "获取天气失败"

		: 1100 == returnCode ? "获取广告信息成功" : 1101 == returnCode
				|| 1102 == returnCode ? "获取广告失败"

		: 1201 == returnCode ? "用户名已存在!" : 1202 == returnCode ? "邮箱已被注册!"
				: 1203 == returnCode ? "手机已被注册!"

				: 1401 == returnCode ? "修改用户失败!"

				: 1501 == returnCode ? "用户名不存在或密码错误" : 1503 == returnCode ? "微博未绑定!"

		: 1801 == returnCode ? "获取验证码失败"
				: 1802 == returnCode ? "手机号码不能为空"

				: 1901 == returnCode ? "获取失败"

				: 2001 == returnCode ? "获取广告失败" : 1701 == returnCode ? "邮箱不存在或者已被注册"
						: 1804 == returnCode ? "手机号码已占用"

						: 2704 == returnCode ? "该服务站已被收藏" : 2601 == returnCode ? "车架号已被使用过!"

		: 2603 == returnCode ? "车架号不正确!" : 3301 == returnCode ? "添加加油记录失败!"

				: 3401 == returnCode ? "添加消费记录失败!" : 2201 == returnCode ? "绑定失败!"

						: 3203 == returnCode ? "预约时间格式不正确" : 3007 == returnCode ? "您已经报名过了"

								: 2602 == returnCode ? "用户名不存在"

		: 3201 == returnCode ? "该时段不可预约" : 1301 == returnCode ? "上传失败"

		: 3701 == returnCode ? "取消预约失败"

		: 3702 == returnCode ? "预约保养中" : 3703 == returnCode ? "预约保养完成"

		: 1601 == returnCode || 1602 == returnCode ? "预约保养完成"
				: 5300 == returnCode ? "清除记录完成" : "未知错误";
	}

}
