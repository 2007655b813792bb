/*
 * Builds ad carousel pages for a ViewPager from a list of JSON ad records. Each page shows either
 * an autoplaying video or a still or GIF image, chosen by the host AdsT from the record's
 * "picurl". Images are read from a local file cache, downloaded into it when absent, and then
 * drawn by AppService.displayAd. A tap on an image and the first tap on a playing video both go
 * through adClick to the host's adTapHandle, so the host decides what an ad tap opens.
 */
package com.syrovel.chevy.t.adapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.ViewHolder;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class AdAdapter extends BasePagerAdapter implements View.OnClickListener {

	/**
	 * Host screen; it supplies the ad type for each URL and handles ad taps.
	 */
	private AdsT baseT;
	/**
	 * Backing list, read by index in instantiateItem; a null list gives zero pages.
	 */
	public List<JSONObject> datas;
	/**
	 * One downloader shared by every page, built with a 15 000 ms timeout.
	 */
	private HttpUtils httpUtils = new HttpUtils(1000 * 15);

	public AdAdapter(AdsT t, List<JSONObject> datas) {
		super(t);
		this.baseT = t;
		this.datas = datas;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mInflater.inflate(R.layout.ad_cell, null);
		final GifImageView mAdImageView = (GifImageView) ViewHolder.get(
				convertView, R.id.ad_img);
		final VideoView mAdVideoView = (VideoView) ViewHolder.get(convertView,
				R.id.ad_video_view);// 广告视频轮番栏
		final JSONObject each = datas.get(position);
		final String url = each.optString("picurl");

		// The type decides which of the cell's two views is visible. Still and GIF images both use
		// the GifImageView, and the GIF case is passed on to displayAd as a flag.
		final int adType = baseT.adType(url);
		boolean isVideo = (adType == Constants.AD_TYPE_VIDEO);
		mAdImageView.setVisibility(isVideo ? View.GONE : View.VISIBLE);
		mAdVideoView.setVisibility(isVideo ? View.VISIBLE : View.GONE);

		if (isVideo) {
			mAdVideoView.setVideoURI(Uri.parse(url));
			mAdVideoView.setMediaController(null);
			mAdVideoView.requestFocus();
			// Playback starts only after the player reports it is prepared, so start is never
			// called before the media is loaded.
			mAdVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(
								MediaPlayer mediaPlayer) {
							mAdVideoView.start();
						}
					});

			mAdVideoView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN acts. A tap on a playing video pauses it and opens the ad;
					// a tap on a paused one continues it from where it stopped. Returning false
					// leaves the event unconsumed.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mAdVideoView.isPlaying()) {
							mAdVideoView.pause();
							adClick(each);
						} else {
							mAdVideoView.start();
						}
					}
					return false;
				}
			});

			mAdVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
		} else {
			// The record is stored in the view tag so the adapter-wide onClick can tell which ad
			// was tapped.
			mAdImageView.setOnClickListener(this);
			mAdImageView.setTag(each);

			// The cache path is derived from the remote URL, so the same URL maps to the same file
			// each time a page is built.
			final String localUrl = AppService.getFilePath(url);
			File adFile = new File(localUrl);

			// A zero-length file counts as missing and is downloaded again.
			if (adFile != null && adFile.exists() && adFile.length() > 0) {
				AppService.displayAd(mAdImageView, adType == Constants.AD_TYPE_GIF, localUrl);
			} else {
				// The download writes straight to the cache path, and the success callback shows
				// that same file, so the next build of this page hits the cache.
				httpUtils.download(url, localUrl,
						new RequestCallBack<File>() {
							@Override
							public void onSuccess(
									ResponseInfo<File> res) {
								AppService.displayAd(mAdImageView,
										adType == Constants.AD_TYPE_GIF, localUrl);
							}

							@Override
							public void onFailure(
									HttpException exception,
									String message) {
							}
						});

			}
		}

		((ViewPager) container).addView(convertView, 0);

		return convertView;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	/**
	 * Shared entry point for image clicks and video taps; it always passes false to adTapHandle.
	 */
	public void adClick(JSONObject data) {
		baseT.adTapHandle(data, false);
	}

	@Override
	public void onClick(View v) {
		adClick((JSONObject) v.getTag());
	}

}
