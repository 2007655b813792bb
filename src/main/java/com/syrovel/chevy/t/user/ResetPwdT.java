/*
 * Screen for changing the signed-in user's password. onClick checks the two fields in order and
 * starts the background task. The request pairs the password saved in shared preferences with the
 * new one. On success the saved password is replaced and the screen closes.
 */
package com.syrovel.chevy.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppService;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.BaseT;

import org.apache.commons.lang.StringUtils;

public class ResetPwdT extends BaseT
{
	@ViewInject(R.id.new_pwd_edit)
	private EditText newPwdEt;

	@ViewInject(R.id.confirm_pwd_edit)
	private EditText confirmPwdEt;

	@Override
	protected void initNaviHeadView()
	{
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "修改密码");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd);
		initNaviHeadView();
	}

	@Override
	@OnClick(2131230817)
	public void onClick(View v)
	{
		super.onClick(v);
		// Checks run in order and stop at the first failure with a toast. The new password must be
		// non-blank and pass AppService.passwordValid, where a non-null return is the message to
		// show. The confirmation must also be non-blank and equal to the new password.
		String newPwd = newPwdEt.getText().toString();
		if (StringUtils.isBlank(newPwd))
		{
			toast("请输入登录密码");
			return;
		}
		String tips = null;
		if ((tips = AppService.passwordValid(newPwd)) != null)
		{
			toast(tips);
			return;
		}
		String pwd = confirmPwdEt.getText().toString();
		if (StringUtils.isBlank(pwd))
		{
			toast("请输入确认密码");
			return;
		}
		if (!StringUtils.equals(pwd, newPwd))
		{
			toast("确认密码与登录密码不一致");
			return;
		}
		hideKb();
		doTask();
	}

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception
	{
		// The first argument is the stored password, or an empty string when none is saved. The
		// second is the confirm field, which onClick only reaches once it equals the new password.
		return HttpService.resetPwd(
				getSp(Constants.LAST_LOGIN_USER_PASSWORD, ""),
				confirmPwdEt.getText().toString());
	}

	@Override
	public void taskDone(int flag, HttpResult result)
	{
		if(result==null)
		{
			toast("访问失败，请稍后重试！");
		}else
		{
			if (result.isSuccess())
			{
				// Saving the confirmed password keeps the stored value current, so a later reset
				// sends it as the first argument.
				setSp(Constants.LAST_LOGIN_USER_PASSWORD, confirmPwdEt.getText().toString());
				toast("密码修改成功");
				goBack();
			}else
			{
				toast(result.returnMsg);
			}
			super.taskDone(flag, result);
		}
	}

}
