/*
 * Screen where each tap of the camera button creates a timestamped JPEG path under the "rescue"
 * image directory. It asks the camera app to write its picture there, and on return shows that
 * file through imageLoader. photoFile links the two steps: it is set before the camera starts and
 * checked when the result comes back.
 */
package com.syrovel.chevy.t.car;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syrovel.chevy.R;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.util.ImageUtil;

import java.io.File;

/**
 * 事故拍照: the shots to take at an accident, taken with the camera and kept on the phone; the
 * last one is shown.
 */
public class RescueCarmeraT extends BaseT {

	private static final int REQUEST_CODE_CAMERA = 1;

	@ViewInject(R.id.rescue_camera_img)
	private ImageView photoImg;

	private File photoFile;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, "事故拍照");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rescue_camera);
		initNaviHeadView();
	}

	@Override
	@OnClick(R.id.rescue_camera_btn)
	public void onClick(View v) {
		super.onClick(v);
		File dir = ImageUtil.getDir("rescue");
		// The directory is created on demand, since the camera app can only write into an existing
		// folder.
		if (!dir.exists())
			dir.mkdirs();
		// The millisecond timestamp gives every shot its own file name, so earlier photos stay on
		// the phone and are not overwritten.
		photoFile = new File(dir, "rescue_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file itself is checked, not just RESULT_OK, because the photo only counts as saved
		// if the camera app actually wrote to photoFile.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && photoFile != null
				&& photoFile.exists()) {
			photoImg.setVisibility(View.VISIBLE);
			imageLoader.displayImage(Uri.fromFile(photoFile).toString(), photoImg);
			toast("照片已保存");
		}
	}
}
