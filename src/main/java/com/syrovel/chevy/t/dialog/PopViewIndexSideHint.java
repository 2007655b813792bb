/*
 * Shows a full-screen, transparent hint overlay over the IndexT screen that closes when its single
 * button is tapped. Tapping it notifies the SideHintListener, stores true under
 * Constants.SP_SHOW_SIDEMNU through App.setSp, and then dismisses.
 */
package com.syrovel.chevy.t.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.t.IndexT;
import com.syrovel.chevy.util.DeviceInfo;

public class PopViewIndexSideHint extends PopupWindow implements View.OnClickListener {

	private SideHintListener mListener;

	private View view;

	@SuppressLint("InflateParams")
	public PopViewIndexSideHint(final IndexT context, SideHintListener listener) {
		super(context);
		mListener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.index_side_hint, null);

		// 设置弹出窗体的View
		this.setContentView(view);

		ImageView hintImg = (ImageView) view.findViewById(R.id.index_side_hint_img);
		FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The top margin equals the status bar height, so the full-screen image starts below the
		// status bar.
		paras.setMargins(0, DeviceInfo.getStatusBarHeight(context), 0, 0);
		hintImg.setLayoutParams(paras);

		// No touch listener is installed in this class, so this button is how it closes the
		// overlay.
		view.findViewById(R.id.index_side_hint_zhidaole_btn).setOnClickListener(this);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体不获取焦点
		this.setFocusable(false);
		// 实例化一个ColorDrawable颜色为全透明
		ColorDrawable dw = new ColorDrawable(0);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

	@Override
	public void onClick(View v) {
		// The listener is called without a null check, so a non-null listener must be supplied to
		// the constructor.
		mListener.onDismiss();
		App.setSp(Constants.SP_SHOW_SIDEMNU, true);
		dismiss();
	}

	public interface SideHintListener {

		public void onDismiss();

	}

}
