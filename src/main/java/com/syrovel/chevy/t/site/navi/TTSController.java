/*
 * Lazily created singleton that wraps an Android TextToSpeech engine and speaks the texts that
 * arrive through onGetNavigationText. init builds the engine once, and onInit sets Chinese when
 * the engine reports success. destroy stops and shuts the engine down, then drops it so a later
 * init can start a fresh one. All other navigation callbacks do nothing.
 */
package com.syrovel.chevy.t.site.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

import java.util.Locale;

/**
 * 导航语音: speaks the guidance texts of the navigation. One instance for the app, holding the
 * application context; init starts the speech engine and destroy stops it.
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static TTSController ttsManager;

	private Context mContext;
	private TextToSpeech tts;

	private TTSController(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds no
		// activity.
		mContext = context.getApplicationContext();
	}

	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	public void init() {
		// Repeated init calls reuse the engine already created.
		if (tts == null) {
			tts = new TextToSpeech(mContext, this);
		}
	}

	public void destroy() {
		if (tts != null) {
			tts.stop();
			tts.shutdown();
			// Set to null so that onGetNavigationText stops speaking and the next init builds a
			// new engine.
			tts = null;
		}
	}

	@Override
	public void onInit(int status) {
		// tts is checked because destroy may run before the engine finishes starting.
		if (status == TextToSpeech.SUCCESS && tts != null) {
			tts.setLanguage(Locale.CHINA);
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// Nothing is spoken after destroy.
		if (tts != null) {
			// QUEUE_ADD plays each text after the ones still being spoken instead of cutting them
			// off.
			tts.speak(text, TextToSpeech.QUEUE_ADD, null);
		}
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo info) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
	}
}
