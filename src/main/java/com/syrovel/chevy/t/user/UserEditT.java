/*
 * Registration form built on UserEditBaseT. The user enters a name and a password twice, picks a
 * gender, then a city and a dealer through child screens whose results return with code 200. The
 * mobile number is prefilled from the launching intent. On submit the fields are validated in
 * screen order, copied into gUser and sent by the base class as a registration request. A cropped
 * avatar is uploaded separately, and its URL joins gUser.
 */
package com.syrovel.chevy.t.user;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.t.sub.CityLT;
import com.syrovel.chevy.t.sub.DealerPickT;
import com.syrovel.chevy.util.AndroidUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class UserEditT extends UserEditBaseT
{

	private final int REQUEST_CODE_PICK_CITY = 300;

	private final int REQUEST_CODE_PICK_DEALER = 301;

	@ViewInject(R.id.username_edit)
	private EditText userNameEt;

	@ViewInject(R.id.mobile_edit)
	private EditText mobileEt;

	@ViewInject(R.id.password_edit)
	private EditText passWordEt;

	@ViewInject(R.id.password_agin_edit)
	private EditText passWordAginEt;

	@ViewInject(R.id.city_txt)
	private TextView cityTxt;

	@ViewInject(R.id.dealer_txt)
	private TextView dealerTxt;

	/**
	 * False means male. It drives the highlighted label, the check mark, the default avatar and
	 * the sex value 0 or 1.
	 */
	private boolean girlMode;

	/**
	 * Dealer returned by DealerPickT, kept as JSON so dealerid and dealername can be read. It is
	 * passed back when the picker is reopened.
	 */
	private JSONObject dealer;

	@Override
	protected void initNaviHeadView()
	{
		super.initNaviHeadView();
		hideViewId(R.id.navi_left_img, true);
		addTextViewByIdAndStr(R.id.navi_left_txt, "取消");
		addTextViewByIdAndStr(R.id.navi_title_txt, "注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit);
		initNaviHeadView();
		// Runs after setContentView so the injected views and avatarImg exist, and draws the
		// initial male state.
		genderTap();
		mobileEt.setText(getIntentString("mobile"));
	}

	@Override
	@OnClick({ R.id.girl_layout, R.id.boy_layout, R.id.city_txt,
			R.id.dealer_txt, R.id.btn_ok })
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.boy_layout:
			// Redraws only when the gender actually changes. The girl branch below does the same.
			if (girlMode)
			{
				girlMode = false;
				genderTap();
			}
			break;
		case R.id.girl_layout:
			if (!girlMode)
			{
				girlMode = true;
				genderTap();
			}
			break;
		case R.id.city_txt:
			open(CityLT.class, REQUEST_CODE_PICK_CITY, "city", cityTxt.getText().toString());
			break;
		case R.id.dealer_txt:
			// The dealer picker is given the chosen city, so a city must be picked first.
			if (StringUtils.isBlank(cityTxt.getText().toString()))
			{
				toast("请选择购车城市");
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("city", cityTxt.getText().toString());
			map.put("dealer", dealer);
			open(DealerPickT.class, REQUEST_CODE_PICK_DEALER, map);
			break;
		case R.id.btn_ok:
			String userNameStr = userNameEt.getText().toString();
			if (StringUtils.isBlank(userNameStr))
			{
				toast("请输入姓名");
				return;
			}
			String pwd = passWordEt.getText().toString();
			if (StringUtils.isBlank(pwd))
			{
				toast("请输入密码");
				return;
			}
			String tips = null;
			if ((tips = AppService.passwordValid(pwd)) != null)
			{
				toast(tips);
				return;
			}
			pwd = passWordAginEt.getText().toString();
			if (StringUtils.isBlank(pwd))
			{
				toast("请输入确认密码");
				return;
			}
			if (!StringUtils.equals(pwd, passWordEt.getText().toString()))
			{
				toast("两次输入密码不一致");
				return;
			}
			String location = cityTxt.getText().toString();
			if (StringUtils.isBlank(location))
			{
				toast("请选择购车城市");
				return;
			}
			// An empty JSON object counts as no dealer chosen.
			if (dealer == null || dealer.length() == 0)
			{
				toast("请选择经销商");
				return;
			}
			hideKb();
			try
			{
				if (gUser == null)
					gUser = new JSONObject();
				gUser.put("mobile", mobileEt.getText().toString());
				gUser.put("fullName", userNameEt.getText().toString());
				// The confirmation field is sent. After the checks above it equals the password
				// field.
				gUser.put("password", passWordAginEt.getText().toString());
				gUser.put("sex", girlMode ? 1 : 0);
				gUser.put("city", cityTxt.getText().toString());
				gUser.put("dealerid", dealer.optString("dealerid"));
				// Because this is UserEditT, the base class sends the registration request under
				// FLAG_REG.
				updateUser2server();
			} catch (Exception f)
			{
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers report success with 200 rather than RESULT_OK. The base class has already
		// handled RESULT_OK camera, gallery and crop results in super.
		if (resultCode == 200)
		{
			switch (requestCode)
			{
			case REQUEST_CODE_PICK_CITY:
				// The label shows App.gCity after App.pickCity, so it displays whatever App stores
				// rather than the raw extra.
				App.pickCity(data.getStringExtra("city"));
				cityTxt.setText(App.gCity);
				break;
			case REQUEST_CODE_PICK_DEALER:
				// A missing or unparsable extra depends on AppUtil.toJsonObject, and dealerTxt
				// then shows the empty optString result.
				dealer = AppUtil.toJsonObject(data.getStringExtra("dealer"));
				dealerTxt.setText(dealer.optString("dealername"));
				break;
			}
		}
	}

	private void genderTap()
	{
		TextView tvM = (TextView) findViewById(R.id.boy_txt);
		TextView tvF = (TextView) findViewById(R.id.girl_txt);
		ColorStateList yellow = AndroidUtil.getColorStateList(R.color.yellow);
		ColorStateList darkGray = AndroidUtil.getColorStateList(R.color.dark_gray);
		tvF.setTextColor(girlMode ? yellow : darkGray);
		tvM.setTextColor(girlMode ? darkGray : yellow);
		showViewById(girlMode ? R.id.girl_check_img : R.id.boy_check_img);
		hideViewId(girlMode ? R.id.boy_check_img : R.id.girl_check_img, false);
		// A chosen avatar is never replaced by the gender default image.
		if (avatorFile == null)
			avatarImg.setImageResource(girlMode ? R.drawable.user_girl
					: R.drawable.user_boy);
	}

}
