/*
 * Checks WebViewT for the page types chosen by its WEBVIEW_TYPE extra, and checks its file
 * chooser. open builds the screen from an intent carrying one string extra and runs setup; loaded
 * reads the URL the WebView shadow last loaded. Pages are served by BackendStub at root. The
 * chooser test registers Media as the media store, so the app's scan, insert and path queries get
 * fixed answers, and writes real JPEG files for the app to compress.
 */
package com.syrovel.chevy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.WebViewT;
import com.syrovel.chevy.util.ImageUtil;

import stubs.server.BackendStub;
import stubs.server.Host;

/** WebViewT: a link page with its share.json, plugin and club pages, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

	@Rule
	public final AppProcess process = new AppProcess();

	private static String root;

	@BeforeClass
	public static void backend() {
		// start returns the API base URL; stripping api/v30/ leaves the server root that page
		// paths are added to.
		root = BackendStub.start().replace("api/v30/", "");
	}

	private static WebViewT open(int type, String key, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewT.class)
				.putExtra(WebViewT.WEBVIEW_TYPE, type).putExtra(key, value);
		return Robolectric.buildActivity(WebViewT.class, intent).setup().get();
	}

	private static String loaded(Activity web) {
		// The URL last passed to the WebView, as the shadow records it.
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void linkPageOffersTheShareOfItsShareJson() throws Exception {
		App.setUserInfo(HttpService.login("13800138000", "123456").payload);
		WebViewT web = open(2, "link", root + "page/summer");
		assertEquals(root + "page/summer", loaded(web));
		// Polls up to 300 × 50 ms, because the share button only becomes visible after the page's
		// share data arrives.
		for (int i = 0; i < 300 && web.findViewById(R.id.navi_right_layout).getVisibility() != View.VISIBLE; i++)
			Host.idle(50);
		assertEquals(View.VISIBLE, web.findViewById(R.id.navi_right_layout).getVisibility());

		web.findViewById(R.id.navi_right_layout).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.item_popupwindows_wechat_moments).performClick();
		assertEquals("请稍等，分享中...", ShadowToast.getTextOfLatestToast());
		// the link shared is the page's timeline link, for this user
		Method params = web.getClass().getDeclaredMethod("getWechatMomentsShareParams");
		params.setAccessible(true);
		cn.sharesdk.wechat.moments.WechatMoments.ShareParams sp = (cn.sharesdk.wechat.moments.WechatMoments.ShareParams) params.invoke(web);
		// The shared link is the page URL with userid appended for the logged-in user.
		assertEquals(root + "page/summer?userid=" + App.getUserId(), sp.url);
		assertEquals("夏季保养季", sp.title);
	}

	@Test
	public void pluginAndClubPagesCarryTheUser() throws Exception {
		App.setUserInfo(HttpService.login("13800138000", "123456").payload);
		// The query the app adds for the user; the plugin page also gets &rand= and 14 digits
		// after it.
		String user = "userid=" + App.getUserId() + "&idpuserid=" + App.getIdpUserId();
		WebViewT plugin = open(3, "plugin", new JSONObject().put("pluginname", "保养手册").put("linkurl", root + "page/manual").toString());
		// Pattern.quote keeps the dots and question mark of the URL literal, so only the trailing
		// 14 digits may vary.
		assertTrue(loaded(plugin), loaded(plugin).matches(java.util.regex.Pattern.quote(root + "page/manual?" + user + "&rand=") + "\\d{14}"));
		assertTrue(Host.texts(plugin.getWindow().getDecorView()).contains("保养手册"));
		// Type 0 does not use the extra; the club page takes only the user query.
		WebViewT club = open(0, "x", "");
		assertEquals("http://www.uclub-host.example/uclub/index.html?" + user, loaded(club));
	}

	/** The device's media store, as far as the chooser uses it: scan, insert, and the path of a picked file. */
	public static class Media extends ContentProvider {
		/**
		 * The path every query returns; the test sets it before a gallery pick, and it is null
		 * until then.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every call gets the same image item URI, whatever the method.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * MatrixCursor.addRow needs one value per column, so this answers queries that ask for
		 * exactly one column.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given URI, so any insert looks successful.
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a blank 40×30 bitmap as a JPEG at quality 90, giving the app a decodable image at
	 * path.
	 */
	private static void jpeg(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void fileChooserHandsThePageTheCameraPhotoOrTheCompressedPick() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		WebViewT web = open(2, "link", root + "page/summer");
		WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.webview)).getWebChromeClient();
		// openFileChooser with this signature is called through reflection on the app's client
		// class.
		Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
		choose.setAccessible(true);
		// Starts as Uri.EMPTY, not null, so a later null shows the callback was called with null.
		final Uri[] got = { Uri.EMPTY };
		ValueCallback<Uri> callback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				got[0] = value;
			}
		};

		// the choice dismissed by a tap outside it: the page hears that nothing was picked
		choose.invoke(chrome, callback, "image/*");
		// An ACTION_OUTSIDE event on the dialog stands for the tap outside it.
		ShadowAlertDialog.getLatestAlertDialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		Host.idle(0);
		assertNull(got[0]);

		choose.invoke(chrome, callback, "image/*");
		// Item 0 starts the camera; item 1, used below, opens the gallery chooser.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(web).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes the file the app named (the device hands it over as a media store item)
		File photo = ImageUtil.getDir("cameracache").listFiles()[0];
		assertTrue(photo.getName().startsWith("temp_"));
		jpeg(photo.getPath());
		shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
		// The page gets the compressed copy in webview/temp_compress.jpg, not the camera file.
		assertEquals(Uri.fromFile(ImageUtil.getFileInDir("webview", "temp_compress.jpg")), got[0]);

		// from the gallery: a jpg is compressed for the page, anything else is refused
		File compressed = ImageUtil.getFileInDir("webview", "temp_compress.jpg");
		// Deleted, so the final non-empty check proves the gallery pick wrote it again.
		compressed.delete();
		Media.picked = new File(ImageUtil.getDir("cameracache"), "picked.jpg").getPath();
		jpeg(Media.picked);
		// The first pick is a JPEG on disk; the second is a .bmp path that is never written; both
		// come back as the same media item.
		for (String picked : new String[] { Media.picked, Media.picked.replace(".jpg", ".bmp") }) {
			Media.picked = picked;
			choose.invoke(chrome, callback, "image/*");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent gallery = shadowOf(web).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
			shadowOf(web).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		}
		// The refused second pick reports null to the page, after the first pick's URI.
		assertNull(got[0]);
		assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());
		assertTrue(compressed.length() > 0);
	}
}
