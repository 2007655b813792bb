/*
 * Base screen for ad carousels: adsSetup binds the ad list for one ad type to that type's pager
 * and, when there is more than one page, rotates it automatically. One Timer drives every rotating
 * slot by posting to a Handler that moves the pager. onPause and onResume toggle a flag that stops
 * those posts, and onDestroy cancels the timer. Helpers also classify an ad URL by extension and
 * download the first loading-screen image into the cache directory when no cached copy exists.
 */
package com.syrovel.chevy.t.sub;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.mode.AdMode;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.adapter.AdAdapter;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

public class AdsT extends BaseT {
	private boolean adSwitchInterrupt;
	/** Rotates every ad slot of this screen; cancelled when the screen is destroyed. */
	private Timer adTimer;
	/**
	 * Pager, adapter, indicator and paging state for each ad type; adsSetup does nothing for a
	 * type with no entry here.
	 */
	protected Map<Integer, AdMode> ads = new HashMap<Integer, AdMode>();

	public void adsSetup(int adType, String... paras) {

		final AdMode ad = ads.get(adType);

		if (ad != null) {
			List<JSONObject> adDatas = null;
			if (adType == Constants.AD_TYPE_DEALER_DT_IMAGE) {
				// The dealer-detail image type needs an extra key, so callers must pass at least
				// one para for it.
				adDatas = AppService.getAd4Type(adType, paras[0]);
			} else {
				adDatas = AppService.getAd4Type(adType);
			}
			ad.adAdapter = new AdAdapter(this, adDatas);
			ad.viewPager.setAdapter(ad.adAdapter);
			ad.count = ad.adAdapter.getCount();
			if (ad.count > 1) {
				// Timer threads must not touch views, so page changes are posted to this Handler,
				// which runs on the looper of the thread that called adsSetup.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							ALog.d("ad page::" + ad.count + "----" + ad.currentPage);
							if (ad.currentPage != ad.viewPager.getCurrentItem()) {
								ad.viewPager.setCurrentItem(ad.currentPage, true);
							}
							// Move first, then advance and wrap: with count 3, currentPage steps
							// 0, 1, 2, 0.
							ad.currentPage++;
							if (ad.currentPage == ad.count) {
								ad.currentPage = 0;
							}
						}
					}
				};
				final TimerTask adTask = new TimerTask() {
					@Override
					public void run() {
						if (!adSwitchInterrupt) {
							// Each tick that is not paused posts one page change, and that change
							// arrives one further interval later.
							handler.sendEmptyMessageDelayed(1, Constants.AD_PAGE_SWTICH_INSTERVAL);
						}
					}
				};
				if (adTimer == null) {
					adTimer = new Timer();
				}
				// Each call adds another task to the same timer, so several ad slots rotate on one
				// background thread.
				adTimer.schedule(adTask, Constants.AD_PAGE_SWTICH_INSTERVAL, Constants.AD_PAGE_SWTICH_INSTERVAL);
				if (ad.indicator != null) {
					ad.indicator.setViewPager(ad.viewPager);
					ad.indicator.setVisibility(View.VISIBLE);
				}
			} else {
				if (ad.indicator != null) {
					ad.indicator.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adSwitchInterrupt = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		adSwitchInterrupt = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adTimer != null) {
			adTimer.cancel();
		}
	}

	/**
	 * 根据广告url判断广告类型
	 * 
	 * @return 1:图片; 2:gif; 3:mp4;
	 */
	public int adType(String adUrl) {
		int type = Constants.AD_TYPE_IMG;
		// ".gif" is tested first, so a URL containing both ".gif" and ".mp4" counts as a GIF; a
		// blank URL stays an image.
		if (!StringUtils.isBlank(adUrl)) {
			if (adUrl.contains(".gif")) {
				type = Constants.AD_TYPE_GIF;
			} else if (adUrl.contains(".mp4")) {
				type = Constants.AD_TYPE_VIDEO;
			}
		}
		return type;
	}

	/**
	 * 加载动态广告
	 */
	protected void downloadLoadingAd() {
		if (AppService.haveAd4Type(Constants.AD_TYPE_LOADING)) {
			final List<JSONObject> loadingAds = AppService.getAd4Type(Constants.AD_TYPE_LOADING);
			JSONObject adData = null;
			if (loadingAds.size() > 0) {
				adData = loadingAds.get(0);
			}
			if (adData != null) {
				final String url = adData.optString("picurl");
				if (StringUtils.isNotBlank(url)) {
					try {
						// The cache name is the MD5-based name of the URL, so a non-empty cached
						// file skips the download; a failed download leaves nothing cached, and
						// the next call tries again.
						File file = ImageUtil.getFileInDir("cache", new Md5FileNameGenerator().generate(url));
						if (file == null || !file.exists() || file.length() <= 0) {
							AsyncHttpClient asyncHttp = new AsyncHttpClient();
							asyncHttp.setTimeout(30000);
							asyncHttp.get(url, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									AppUtil.getFile4Byte(url, responseBody);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
								}
							});
						}
					} catch (Exception e) {
						ALog.e(e);
					}
				}
			}
		}
	}

}
