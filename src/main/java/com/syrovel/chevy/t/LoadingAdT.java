/*
 * Splash screen for the first loading ad. A cached GIF or image is shown for five seconds before
 * the index screen opens. A video plays from the cache, downloaded first if absent, and the index
 * screen opens when it ends. Tapping an ad that has a redirecturl hands it to adTapHandle, and
 * whenever nothing can be shown the index screen opens at once.
 */
package com.syrovel.chevy.t;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.sub.AdsT;
import com.syrovel.chevy.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingAdT extends AdsT {
	
	@ViewInject(R.id.splash_gif_ad_img)
    private GifImageView mImageView;
	
	@ViewInject(R.id.splash_video_ad_view)
	private VideoView mVideoView;
	
	/**
	 * Set once an ad is on screen; onClick reacts to taps only then.
	 */
	private boolean adMode;
	
	/**
	 * First loading ad, read later by the video touch listener and onClick.
	 */
	private JSONObject data;

	@Override
	public String getPageName() {
		return "Loading页";
	}

	@Override
	public boolean shouldIgnoreCheckRateStateEveyTime() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		
		mImageView.setImageResource(0);
		
		mImageView.setVisibility(View.GONE);
		
		// Stays AD_TYPE_IMG when there is no loading ad or no picurl; with no drawable or bitmap
		// loaded, that path ends in IndexT.
		int adType = Constants.AD_TYPE_IMG;
		GifDrawable drawable = null;
		Bitmap bitmap = null;
		
		File file;
		
		if (AppService.haveAd4Type(Constants.AD_TYPE_LOADING)) {
			
			List<JSONObject> ads = AppService.getAd4Type(Constants.AD_TYPE_LOADING);
			
			if (ads.size() > 0) {
				data = ads.get(0);
			}
			
			if (data == null) {
				alphaOpen(IndexT.class, true);
				return;
			}
			
			String url = data.optString("picurl");
			
			if (StringUtils.isNotBlank(url)) {
				adType = adType(url);
				if (adType != Constants.AD_TYPE_VIDEO) {
						// The cache file is named from the MD5-based name of picurl inside the
						// cache directory, the same lookup playAdVideo repeats.
						file = ImageUtil.getFileInDir("cache",
								new Md5FileNameGenerator().generate(data.optString("picurl")));
						if (file != null && file.exists() && file.length() > 0) {
								if (adType == Constants.AD_TYPE_GIF) {						
									// A GIF that fails to decode leaves drawable null, so the
									// screen falls through to IndexT.
									try {
										drawable = new GifDrawable(file);									
									} catch (IOException e) {
									}						
								}else{							
									bitmap = ImageUtil.loadImageFromLocal(file.getAbsolutePath());
								}
						} 
					} 
			}	
		}
		
		// data is non-null here, since the video type is only assigned after data was found.
		if (adType == Constants.AD_TYPE_VIDEO) {
			adMode = true;
			String adUrl = data.optString("picurl");
			String fileName = new Md5FileNameGenerator().generate(adUrl);
			file = ImageUtil.getFileInDir("cache", fileName);
			if (file != null && file.exists() && file.length() > 0) {
				playAdVideo(adUrl);				
			} else {			
				showDialog("加载中...");
				// Downloads with a 30-second timeout; on success the bytes go to
				// AppUtil.getFile4Byte and playAdVideo checks the cache again, on failure the
				// index screen opens.
				AsyncHttpClient http = new AsyncHttpClient();
			    http.setTimeout(30 * 1000);
				http.get(adUrl, new AsyncHttpResponseHandler() {
					
					@Override
    				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    	closeDialog();
                    	AppUtil.getFile4Byte(adUrl,responseBody);
                    	playAdVideo(adUrl);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                    		byte[] responseBody, Throwable error) {
                    	
                    	closeDialog();
						alphaOpen(IndexT.class, true);
                    }
				});
				
			}
			
		} else if (drawable == null && bitmap == null) {
			
			alphaOpen(IndexT.class, true);
			
		} else {
			adMode = true;
			
			mVideoView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			if (drawable != null) {
				mImageView.setImageDrawable(drawable);				
			}else{				
				mImageView.setImageBitmap(bitmap);
			}
			// Message 1 opens IndexT after 5000 ms unless a tap or onDestroy removes it first.
			sHandler.sendEmptyMessageDelayed(1, 5 * 1000L);
		}
		
	}
	
	private void playAdVideo(final String adUrl){
		
		// Checked again because this also runs after a download; a missing or empty file opens
		// IndexT.
		File file = ImageUtil.getFileInDir("cache",
				new Md5FileNameGenerator().generate(adUrl));
		
		if (file == null || !file.exists() || file.length() == 0) {
			alphaOpen(IndexT.class, true);
			return;
		}
		
		String adFilePath = file.getAbsolutePath();
		
		mVideoView.setVisibility(View.VISIBLE);
		mImageView.setVisibility(View.GONE);
		mVideoView.setVideoPath(adFilePath);
		
		// With no media controller no playback controls appear; playback starts once the video is
		// prepared.
		mVideoView.setMediaController(null);
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
				
			}
		});
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  // Only a press on a video whose ad has a redirecturl pauses it and hands the ad
				  // to adTapHandle; returning false leaves the touch unconsumed.
				  if (event.getAction() == MotionEvent.ACTION_DOWN
		        				&& StringUtils.isNotBlank(data.optString("redirecturl"))) {
						  mVideoView.pause();
						adTapHandle(data, true, true);
					}
				return false;
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				alphaOpen(IndexT.class, true);
			}
		});
		
	}
	
	
	 private Handler sHandler = new Handler(new Handler.Callback() {

	        @Override
	        public boolean handleMessage(Message msg) {
	        	
	        	 if (msg.what == 1) {// 延时跳转首页
	                 alphaOpen(IndexT.class, true);
	          }
	        	return false;
	        }
	    });
	
	
	

	@Override
	@OnClick( value = {R.id.splash_gif_ad_img})
	public void onClick(View view) {
		super.onClick(view);
		// Acts only on the image view, while an ad is shown and has a redirecturl; the pending
		// timed jump to IndexT is cancelled before the tap is handled.
		if (view.getId() == R.id.splash_gif_ad_img && adMode && data != null 
				&& StringUtils.isNotBlank(data.optString("redirecturl"))) {
			
			sHandler.removeMessages(1);
			
			adTapHandle(data, true, true);
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending message 1 so IndexT is not opened after this screen is gone.
		sHandler.removeMessages(1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	exit();
	    	
	    }
	    return false;
	}
	
}
