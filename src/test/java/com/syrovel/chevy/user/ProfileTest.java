/*
 * Robolectric test that edits the profile on UserInfoT and logs out, checking each change both in
 * App's user info and on the backend stub. Name, gender and dealer changes go through a dialog, a
 * popup and the dealer picker. The avatar goes through a gallery pick, the crop screen and an
 * upload. Each change is sent in the background, so the test waits on App's user info before it
 * reads the server.
 */
package com.syrovel.chevy.user;

import static com.syrovel.chevy.user.Users.answer;
import static com.syrovel.chevy.user.Users.start;
import static com.syrovel.chevy.user.Users.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.AppProcess;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.t.user.UserInfoT;
import com.syrovel.chevy.widgets.crop.CropImage;

import stubs.server.BackendStub;
import stubs.server.Host;

/** The profile (name, gender, dealer, avatar from the gallery, logout). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Rule
	public final AppProcess process = new AppProcess();

	@BeforeClass
	public static void backend() {
		BackendStub.start();
	}

	private static View popupItem(int id) {
		// Both the gender and the avatar choices appear in the latest popup window, so items are
		// looked up in its content view.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	@Test
	public void editProfileThenLogOut() throws Exception {
		// Logged in with no dealer set, so the profile can later take one from the picker.
		String mobile = Users.loggedIn("上海", "");
		App.tryFetchDatas(102);
		// The picker needs the dealer list, and SH002 is its second Shanghai row.
		Users.until(() -> AppService.getDealerById("SH002").length() > 0);
		UserInfoT info = start(UserInfoT.class, new Intent());
		assertTrue(texts(info).contains("测试, 性别, 男, 城市, 上海, 经销商, 修改密码"));

		info.findViewById(R.id.username_txt).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.input_edit)).setText("王五");
		input.findViewById(R.id.confirm_txt).performClick();
		Users.until(() -> "王五".equals(App.getUserInfo().optString("fullname")));
		info.findViewById(R.id.gender_txt).performClick();
		popupItem(R.id.item_popupwindows_girl).performClick();
		Users.until(() -> "女".equals(App.getUserInfo().optString("sex")));

		info.findViewById(R.id.dealer_txt).performClick();
		Intent asked = shadowOf(info).getNextStartedActivity();
		DealerPickT pick = start(DealerPickT.class, asked);
		ListView dealers = (ListView) pick.findViewById(R.id.listview);
		shadowOf(dealers).populateItems();
		// Position 1 is SH002, as the wait below confirms.
		shadowOf(dealers).performItemClick(1);
		answer(info, asked, pick);
		Users.until(() -> "SH002".equals(App.getUserInfo().optString("dealerid")));
		assertTrue(texts(info).contains("王五, 性别, 女, 城市, 上海, 经销商, 上海徐汇经销商"));
		JSONObject server = Users.onServer(mobile, Users.PASSWORD);
		assertEquals("王五", server.getString("fullname"));
		assertEquals("女", server.getString("sex"));
		assertEquals("SH002", server.getString("dealerid"));

		// avatar: gallery -> crop -> upload -> profile update (the camera's file:// output can't run here)
		info.findViewById(R.id.avatar_img).performClick();
		popupItem(R.id.item_popupwindows_photo).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		// A solid 300 by 200 JPEG is served at a content URI, so the app reads it through the
		// content resolver like a gallery image.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(jpeg.toByteArray()));
		// A RESULT_OK with the picked URI makes the profile start the crop screen.
		shadowOf(info).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropAsked = shadowOf(info).getNextStartedActivity();
		CropImage crop = start(CropImage.class, cropAsked);
		ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		answer(info, cropAsked, crop);
		// The upload and profile update finish asynchronously; the URL must then match on the
		// server and locally.
		Users.until(() -> App.getUserInfo().optString("avatarurl").length() > 0);
		String avatar = Users.onServer(mobile, Users.PASSWORD).getString("avatarurl");
		assertTrue(avatar, avatar.endsWith(".jpg"));
		assertEquals(avatar, App.getUserInfo().getString("avatarurl"));

		info.findViewById(R.id.logout_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(300);
		assertFalse(App.isLogin());
		assertTrue(info.isFinishing());
	}
}
