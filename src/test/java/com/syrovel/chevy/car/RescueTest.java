/*
 * Drives the roadside-rescue flow under Robolectric and checks each step by the screen or intent
 * it produces. A user is seeded and a location fix is set before RescueT launches, so the screen
 * shows the located address and the policy data. Taps then lead to the nearby-dealer list and its
 * call, to the dealer search, to navigation and to the camera. The CarRun helpers do the work.
 * backend runs once for the class, while the AppProcess rule wraps every test. MediaProvider must
 * be registered before the camera button is tapped.
 */
package com.syrovel.chevy.car;

import static com.syrovel.chevy.car.CarRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.car.RescueCarmeraT;
import com.syrovel.chevy.t.car.RescueSiteLT;
import com.syrovel.chevy.t.car.RescueT;
import com.syrovel.chevy.t.site.NaviIndexT;
import com.syrovel.chevy.t.site.SiteLT;
import com.syrovel.chevy.util.ImageUtil;

import stubs.server.Host;

@RunWith(RobolectricTestRunner.class)
public class RescueTest {

	@Rule
	public final AppProcess process = new AppProcess();

	/**
	 * Runs once before any test in the class, so every test shares one backend; per-test state is
	 * left to the AppProcess rule.
	 */
	@BeforeClass
	public static void start() {
		backend();
	}

	/**
	 * Stand-in for the device's media provider: Android hands a camera request's file to it
	 * (MediaStore.scanFile) before the camera app starts; it answers with a content address.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the method and arguments and always returns the same content Uri under
		 * Intent.EXTRA_STREAM, so every file handed over gets one fixed address.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		/**
		 * The other operations answer null or 0, so any query or write through this provider finds
		 * nothing and changes nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void locatedRescueCallsTheOwnDealerOpensNearbyDealersAndTakesPhotos() throws Exception {
		seedUser();
		// The fix must be set before the idle and the launch so that RescueT reads it when it is
		// created; the address asserted below is this fix's street address with a suffix appended.
		LocationManagerProxy.setFix(new AMapLocation(31.23, 121.47, "上海市", "上海市", "黄浦区", "上海市黄浦区人民大道200号"));
		Host.idle(300);
		RescueT rescue = launch(RescueT.class, new Intent());
		// The texts list is passed as the failure message, so a failed check prints everything the
		// screen shows.
		assertTrue(texts(rescue).toString(), texts(rescue).containsAll(Arrays.asList("上海市黄浦区人民大道200号(附近)", "2",
				"平安保险", "PA0001")));

		tap(rescue, R.id.rescue_phone_layout);
		RescueSiteLT sites = next(rescue, RescueSiteLT.class);
		assertTrue(texts(sites).toString(), texts(sites).containsAll(Arrays.asList("[保养]上海浦东经销商", "5.5km", "2")));
		// The call goes through a confirmation dialog: only its button makes sites start an
		// ACTION_CALL intent with the dealer's tel: number.
		tapText(sites.getWindow().getDecorView(), "呼叫救援");
		tapText(dialog(AlertDialog.class), "呼叫");
		Intent call = shadowOf(sites).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02150000001", call.getDataString());

		// getNextStartedActivity takes the intent off the queue, so each check below sees only the
		// intent started by the tap just before it.
		tap(rescue, R.id.rescue_dealer_layout);
		Intent dealers = shadowOf(rescue).getNextStartedActivity();
		assertEquals(SiteLT.class.getName(), dealers.getComponent().getClassName());
		// The city extra is the fix's city with its trailing 市 dropped.
		assertEquals("上海", dealers.getStringExtra("city"));
		tap(rescue, R.id.resuce_location_txt);
		assertEquals(NaviIndexT.class.getName(), shadowOf(rescue).getNextStartedActivity().getComponent().getClassName());

		tap(rescue, R.id.rescue_camera_layout);
		RescueCarmeraT camera = next(rescue, RescueCarmeraT.class);
		// Registered after the camera screen opens but before the capture tap, which is the moment
		// the provider is consulted.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		tap(camera, R.id.rescue_camera_btn);
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture request has already made one file in the rescue directory before any result
		// comes back; the count of 1 assumes that directory starts empty in this test.
		File[] shots = ImageUtil.getDir("rescue").listFiles();
		assertEquals(1, shots.length);
		// The result carries no data intent, yet the image becomes visible, so the screen shows
		// the file it made itself.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals("照片已保存", toast());
		assertEquals(View.VISIBLE, camera.findViewById(R.id.rescue_camera_img).getVisibility());
	}
}
