/*
 * Keeps a process-wide TMCApi and its Context in static fields. It also issues the TMC check
 * request as an asynchronous GET whose outcome goes to the supplied handler.
 */
package com.solritro.TMC;

import android.content.Context;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solritro.API.TMCApi;
import com.solritro.LOG.LOG;
import com.solritro.chevrolet.http.AsyncHttpResponseHandler;
import com.solritro.chevrolet.http.RequestParams;

public class TMC {

	/**
	 * The system property chevy.tmc.check overrides the check URL; otherwise the default shown
	 * here is used.
	 */
	private static final String URL_TMC_CHECK = System.getProperty("chevy.tmc.check", "http://tmc.example/r/check?");

	private static Context mContext;

	private static TMCApi tmc_api;

	public TMC(Context context, GeoPoint geoPoint) {
		// Each new TMC overwrites the static TMCApi.point, the shared context and the shared
		// TMCApi, so the latest instance is what getShareTMCService returns to every caller.
		TMCApi.point = geoPoint;
		mContext = context;
		tmc_api = new TMCApi(mContext);
	}



	public static TMCApi getShareTMCService() {
		// If no TMC has been constructed yet, mContext is still null and the TMCApi is built with
		// null.
		if (tmc_api == null) {
			tmc_api = new TMCApi(mContext);
		}
		return tmc_api;
	}

	/**
	 * tmc 校验请求
	 */
	public void Tmc_Check(String pm, String serialNum,
			AsyncHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("provider", "navivendor");
		params.put("pwd", "YOUR_PASSWORD");
		params.put("pm", pm);
		params.put("serialNum", serialNum);
		params.put("sim", "12345679812");
		// 参数中含有密码，不写入日志
		LOG.d("URL_TMC_CHECK:"+URL_TMC_CHECK);
		// Returns at once, and the response arrives later through responseHandler. The params are
		// sent along with the GET to the check URL.
		HttpClientUtils.getInstance().getAsyncHttpClient()
				.get(URL_TMC_CHECK, params, responseHandler);
	}

}
