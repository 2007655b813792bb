/*
 * Calls app utilities directly. It covers an APK download that posts progress to a main-looper
 * Handler and then starts the installer, text drawn into a bitmap and checked pixel by pixel, and
 * resource ids looked up by name. The download runs off the main thread, so its loops both idle
 * the main looper and sleep real time.
 */
package com.syrovel.chevy.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.util.APKUtil;
import com.syrovel.chevy.util.DensityUtil;
import com.syrovel.chevy.util.DrawTextUtil;
import com.syrovel.chevy.util.RFileUtil;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The public calls nothing in the app makes, each called as its caller would. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	@Test
	public void apkDownloadsWithProgressThenGoesToTheInstaller() throws Exception {
		final List<Integer> messages = new ArrayList<Integer>();
		// Only msg.what is kept, and messages arrive only when the main looper is idled.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		// start() returns the backend's base URL, and its API path is replaced by the file's path.
		String url = BackendStub.start().replace("api/v30/", "media/mychevy-3.3.apk");
		APKUtil apk = new APKUtil("3.3", url, handler);
		apk.downloadApk();
		for (int i = 0; i < 50 && !messages.contains(Constants.DOWN_OVER); i++) {
			Host.idle(100);
			Thread.sleep(50);
		}
		assertTrue(messages.size() > 1);
		// The first message must be a progress update, the last DOWN_OVER, and progress must end
		// at 100.
		assertEquals(Constants.DOWN_UPDATE, (int) messages.get(0));
		assertEquals(Constants.DOWN_OVER, (int) messages.get(messages.size() - 1));
		assertEquals(100, apk.getProgress());
		File saved = apk.getSaveFile();
		// The file is named from the version passed in: xs_, then 3.3, then .apk.
		assertEquals("xs_3.3.apk", saved.getName());
		assertEquals("stand-in file mychevy-3.3.apk", FileUtils.readFileToString(saved, "UTF-8"));

		assertTrue(apk.installApk());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());

		// a download that fails ends in the failure message
		messages.clear();
		// A changed path makes the download fail, so only DOWN_ERROR arrives, with no progress
		// message before it.
		new APKUtil("3.4", url.replace("media/", "apk/"), handler).downloadApk();
		for (int i = 0; i < 50 && messages.isEmpty(); i++) {
			Host.idle(100);
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList(Constants.DOWN_ERROR), messages);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textIsDrawnIntoABitmapOfThePhotoWidth() {
		DrawTextUtil draw = new DrawTextUtil(RuntimeEnvironment.getApplication(), 480, 0);
		String text = "上海浦东经销商本周末举办车主开放日，欢迎到店参观试驾，另有夏季保养八折优惠。";
		Bitmap bitmap = draw.drawText(text, 16);
		// The bitmap is the given width of 480 less 30 dp of margin.
		assertEquals(480 - DensityUtil.dip2px(RuntimeEnvironment.getApplication(), 30), bitmap.getWidth());
		assertEquals(draw.getPicHight(text, 16), bitmap.getHeight());
		assertTrue(bitmap.getHeight() > 2 * draw.getPicHight("短", 16));
		assertEquals(bitmap, draw.getBitmap());
		int inked = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			// The top byte of each pixel is its alpha. The row at a sixth of the height lies
			// within the first line, so some pixels there must be inked.
			inked += bitmap.getPixel(x, bitmap.getHeight() / 6) >>> 24 != 0 ? 1 : 0;
		}
		assertTrue(inked > 0);

		// a short text with a line break has a row for each line
		Bitmap twoLines = draw.drawText("短\n短", 16);
		// The band from one line's height to two must hold ink, which shows the text after the
		// line break drew on its own row.
		int row = draw.getPicHight("短", 16);
		assertTrue(twoLines.getHeight() >= 2 * row);
		inked = 0;
		for (int x = 0; x < twoLines.getWidth(); x++) {
			for (int y = row; y < 2 * row; y++) {
				inked += twoLines.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
			}
		}
		assertTrue(inked > 0);
	}

	@Test
	public void resourceIdsAreFoundByName() {
		RFileUtil r = RFileUtil.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(R.drawable.gps_single, r.getDrawableValue("gps_single"));
		assertEquals(R.layout.site_list, r.getLayoutValue("site_list"));
		assertEquals(R.id.navi_title_txt, r.getIdValue("navi_title_txt"));
		assertEquals(R.raw.dealers, r.getRawValue("dealers"));
		assertEquals(R.style.AnimBottom, r.getStyleValue("AnimBottom"));
		// An unknown name gives 0, as Resources.getIdentifier does.
		assertEquals(0, r.getDrawableValue("no_such_picture"));
	}
}
