/*
 * Shared base for the profile and registration screens. A tap on the avatar offers camera or
 * gallery, the chosen image is copied to a local file and sent to the crop screen, and the cropped
 * result is written to disk and uploaded. Uploads, profile updates and registration all run
 * through doTask under one of three flags, and taskDone reacts by flag. The JSON object gUser
 * collects the fields to send. Subclasses must call setContentView with a layout containing
 * avatar_img and root_view.
 */
package com.syrovel.chevy.t.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.core.ReceiverHandler;
import com.syrovel.chevy.t.BaseT;
import com.syrovel.chevy.t.dialog.PopViewPhoto;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.widgets.crop.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEditBaseT extends BaseT
{

	/**
	 * Flags that tell the three requests apart in doTask and taskDone. Any other flag falls
	 * through to super.doTask.
	 */
	protected final int FLAG_UPLOAD_IMG = 10;

	protected final int FLAG_UPDATE_USER = 11;

	protected final int FLAG_REG = 12;

	protected ImageView avatarImg;

	/**
	 * Output file handed to the camera app, read back in onActivityResult when the CAMERA result
	 * arrives.
	 */
	private File cameraImageSavedFile;

	protected JSONObject gUser;

	/**
	 * Cropped avatar on disk. It stays null until a crop succeeds, and UserEditT only shows a
	 * gender default avatar while it is null.
	 */
	protected File avatorFile;

	/**
	 * Set when the upload request is made, before its result is known.
	 */
	protected boolean haveAvatar;

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		avatarImg = (ImageView) findViewById(R.id.avatar_img);
		avatarImg.setOnClickListener(this);
		// Only the profile screen starts from the cached user. Registration starts with gUser null
		// and creates it on demand.
		if (this instanceof UserInfoT)
		{
			gUser = App.getUserInfo();
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.avatar_img:
			pickPhoto();
			break;
		}
	}

	protected void pickPhoto()
	{
		View rootView = findViewById(R.id.root_view);
		PopViewPhoto pop = new PopViewPhoto(INSTANCE, editPhotoCallBackListener);
		pop.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Requests a circle crop at a 1:1 aspect, scaled to 180 by 180, and returns through
	 * onActivityResult with the CROP code. A null or absent file ends the flow silently.
	 */
	private void cropPhoto(File imgFile)
	{
		if (imgFile == null || !imgFile.exists())
		{
			return;
		}
		Intent intent = new Intent(UserEditBaseT.this, CropImage.class);
		Bundle extras = new Bundle();
		extras.putString("circleCrop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.setDataAndType(Uri.fromFile(imgFile), "image/jpeg");
		intent.putExtras(extras);
		startActivityForResult(intent, Constants.CROP);
	}

	private PopViewPhoto.CallBackListener editPhotoCallBackListener = new PopViewPhoto.CallBackListener()
	{
		@Override
		public void callBack(PopViewPhoto.TypeEnum type)
		{
			if (type == PopViewPhoto.TypeEnum.CAMERA)
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File appCacheFolder = ImageUtil.getDir("cameracache");
				if (!appCacheFolder.exists())
					appCacheFolder.mkdirs();
				File saveFile = new File(appCacheFolder, "temp_"
						+ System.currentTimeMillis() + ".jpg");
				Uri uri = Uri.fromFile(saveFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// Kept in a field because the camera app reports back to onActivityResult, not to
				// this callback.
				cameraImageSavedFile = saveFile;
				startActivityForResult(intent, Constants.CAMERA);
			} else
			{
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "选择照片浏览程序"), Constants.GALLERY);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{

			File imgFile=null;
			try
			{
				if (requestCode == Constants.CAMERA)
				{
					// If the camera wrote the file, it is reloaded through getMaxSizeBitmap.
					// Otherwise the bitmap in the "data" extra is used and saved under a new
					// timestamp name.
					if (cameraImageSavedFile != null && cameraImageSavedFile.exists()) 
						imgFile=cameraImageSavedFile;
					Bitmap imgBitmap = imgFile==null?(Bitmap) data.getExtras().get("data"):ImageUtil.getMaxSizeBitmap(imgFile, 0);
					imgFile=ImageUtil.saveToLocal(imgFile==null?System.currentTimeMillis()+".jpg":imgFile.getName(), imgBitmap);
				} else if (requestCode == Constants.GALLERY || requestCode == Constants.CAMERA_CORP)
				{
					// Gallery and CAMERA_CORP results arrive as a content URI, so the stream is
					// copied to a new local file before cropping.
					Uri selectedImage = data.getData();
					InputStream is = getContentResolver().openInputStream(selectedImage);
					imgFile =ImageUtil.createImgByInputStream(System.currentTimeMillis()+".jpg", is);	
				} else if (requestCode == Constants.CROP)
				{
					// The crop screen returns the bitmap itself. It is stored as a quality-100
					// JPEG under images and becomes avatorFile for the upload.
					final Bitmap newBitmap = data.getParcelableExtra("data");
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					baos.close();
					avatorFile = ImageUtil.getFileInDir("images", System.currentTimeMillis()+".jpg");
					FileUtils.writeByteArrayToFile(avatorFile, baos.toByteArray());
					if (newBitmap != null)
					{
						Handler mHandler = new Handler();
						// Setting the preview and starting the upload are posted to the handler
						// rather than run inline.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								avatarImg.setImageBitmap(newBitmap);
								doTask(FLAG_UPLOAD_IMG);
							}
						});
					}
					// Returning here skips the cropPhoto call below, which would otherwise send
					// the cropped image to be cropped again.
					return;
				}
				
			} catch (Exception e)
			{
				// After a failure imgFile may still be null, and cropPhoto then does nothing.
				ALog.e(e);
				toast("照片读取失败，请重新选择");
			}
			cropPhoto(imgFile);
		}
	}

	protected void updateUser2server()
	{
		// Profile screens save through executeWeb, and registration through doTask(FLAG_REG). Any
		// other subclass sends nothing.
		if (this instanceof UserInfoT)
		{
			executeWeb(FLAG_UPDATE_USER, null);
		} else if (this instanceof UserEditT)
		{
			doTask(FLAG_REG);
		}
	}

	@Override
	public HttpResult doTask(int flag, Object... args) throws Exception
	{
		if (flag == FLAG_UPLOAD_IMG)
		{
			haveAvatar = true;
			return HttpService.uploadImg(avatorFile);
		} else if (flag == FLAG_UPDATE_USER)
		{
			return HttpService.updateUserInfo(gUser);
		} else if (flag == FLAG_REG)
		{
			return HttpService.reg(gUser);
		}
		return super.doTask(flag, args);
	}

	@Override
	public void taskDone(int flag, HttpResult result)
	{
		super.taskDone(flag, result);
		if(result==null)
		{
			toast("访问失败，请稍后重试！");
		}else  if (result.isSuccess())
		{
			if (flag == FLAG_UPLOAD_IMG)
			{
				// The upload reply's payload is a JSON string. optString gives an empty avatarurl
				// when the key is missing.
				String payload = (String) result.payload;
				JSONObject avatarJson = AppUtil.toJsonObject(payload);
				String avatarUrl = avatarJson.optString("avatarurl");
				try
				{
					if (gUser == null)
						gUser = new JSONObject();
					gUser.put("avatarurl",
							avatarUrl);
				} catch (JSONException e)
				{
				}
				// On the profile screen the new avatar URL is saved to the profile at once.
				// Registration keeps it in gUser until the form is submitted.
				if (this instanceof UserInfoT)
				{
					updateUser2server();
					handleUserRefresh();
				}

			}  else if (flag == FLAG_UPDATE_USER)
			{
				// The cached user is replaced only after the server accepts the update.
				App.setUserInfo(gUser);
				handleUserRefresh();
			} else if (flag == FLAG_REG)
			{
				toast("注册成功");
				// Reports a successful registration to the opening screen with code 200 before
				// closing.
				setResult(200);
				goBack();
			}
		} else
		{
			toast(result.returnMsg);
		}
	}

	protected void handleUserRefresh()
	{
		// Posts RECEIVER_HANDLER_WHAT_SIDEMUNE with a null payload after an avatar or profile
		// change.
		ReceiverHandler.handleMessage(Constants.RECEIVER_HANDLER_WHAT_SIDEMUNE, null);
	}

}
