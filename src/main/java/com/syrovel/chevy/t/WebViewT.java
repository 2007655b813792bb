/*
 * Shows a web page in a WebView, picking its URL and title from the intent's WEBVIEW_TYPE in init,
 * and offers a share button when share data exists. Share data comes either straight from the ad
 * JSON in the intent, or from the page's share.json fetched in doTask and checked in taskDone; the
 * share getters then read the shared field shareData. File-upload requests from the page store a
 * ValueCallback in mUploadMessage. Every path after that (dialog dismissal, camera or gallery
 * result) must answer it once with a Uri or null and then clear it.
 */
package com.syrovel.chevy.t;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.syrovel.chevy.App;
import com.syrovel.chevy.R;
import com.syrovel.chevy.core.AppUtil;
import com.syrovel.chevy.core.Constants;
import com.syrovel.chevy.core.HttpResult;
import com.syrovel.chevy.core.HttpService;
import com.syrovel.chevy.t.sub.ShareT;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.FileUtils;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.util.ToastUtil;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class WebViewT extends ShareT {

	/**
	 * Only the UCLUB type gets its own page name; every other type reports the same fixed label.
	 */
	@Override
	public String getPageName() {
		switch (this.getIntentInt(WEBVIEW_TYPE)) {
			case Constants.WEBVIEW_TYPE_UCLUB:
				return "UCLUB";				
		}

		return "广告页";
	}
	
	/**
	 * Parsed intent JSON for the AD and PLUGIN types; stays null for UCLUB and LINK, and goBack
	 * reads its adtype.
	 */
	private JSONObject ad;
	
	/**
	 * Set either in loadShareJson or by doTask; the share button is shown only when it holds at
	 * least one key, and the share getters assume it is non-null.
	 */
	private JSONObject shareData;
	
	/**
	 * With an ad, builds share data locally and shows the button at once; content, timeline link
	 * and title must be non-blank, while the image URL may be blank.
	 */
	private void loadShareJson(String url){
		if(this.ad != null){
			String externalcontent = ad.optString("externalcontent");
			String externalimgurl = ad.optString("externalimgurl");
			String externaltimelinelink = ad.optString("externaltimelinelink");
			String externaltitle = ad.optString("externaltitle");
			
			if(StringUtils.isBlank(externalcontent) ||
					StringUtils.isBlank(externaltimelinelink) ||
					StringUtils.isBlank(externaltitle)){
				return;
			}
			
			shareData = new JSONObject();
			try{
				shareData.put("imageUrl", externalimgurl);
				shareData.put("tContent", externalcontent);
				shareData.put("timeLineLink", externaltimelinelink);
				shareData.put("tTitle", externaltitle);
			}catch(Exception e){
				ALog.e(e);
			}
			
			if(shareData != null && shareData.length() > 0){
				this.showViewById(R.id.navi_right_layout);
				this.setImageResByResId(R.id.navi_right_img, R.drawable.navi_share);
			}
		} else {
			// A link page carries its own share.json (doTask)
			executeWeb(0, null, url);
		}
	}
	
	@Override
	public HttpResult doTask(int flag, Object... params) throws Exception {
		String url = (String) params[0];
		String shareUrl = String.format("%s%sshare.json", url, url.substring(url.length() - 1).equals("/")
				? "" : "/");
		
		shareData = HttpService.getWebviewShare(shareUrl);
		return null;
	}
	
	@Override
	public void taskDone(int flag, HttpResult result) {
		// Runs after doTask, so the button appears only once the fetched share data is non-empty.
		super.taskDone(flag, result);
		if(shareData != null && shareData.length() > 0){
			this.showViewById(R.id.navi_right_layout);
			this.setImageResByResId(R.id.navi_right_img, R.drawable.navi_share);
		}
	}
	
	/**
	 * The "{userid}" placeholder is filled only for a logged-in user; otherwise the link is shared
	 * with the placeholder still in it.
	 */
	private String getShareLink(){
		String link = shareData.optString("timeLineLink");
		if(isLogin() && link.contains("{userid}")){
			link = link.replace("{userid}", String.valueOf(App.getUserId()));
		}
		return link;
	}
	
	/**
	 * Logs one event labelled "<id>_<platform>", e.g. "7_微信好友"; share data built from an ad has no
	 * "id" key, so its label starts with the underscore.
	 */
	private void addShareUms(String lable){
		UmsAgent.onEvent(this, "ad_share_android", String.format("%s_%s", shareData.optString("id"), lable), 1);
	}

	@Override
	protected WechatMoments.ShareParams getWechatMomentsShareParams() {
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = this.shareData.optString("tTitle");
		sp.imageUrl = this.shareData.optString("imageUrl");
		sp.text = this.shareData.optString("tContent");
		sp.url = this.getShareLink();
		sp.shareType = Platform.SHARE_WEBPAGE;
		this.addShareUms("微信朋友圈");
		return sp;
	}
	
	@Override
	protected Wechat.ShareParams getWechatShareParams() {
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = this.shareData.optString("tTitle");
		sp.imageUrl = this.shareData.optString("imageUrl");
		sp.text = this.shareData.optString("tContent");
		sp.url = this.getShareLink();
		sp.shareType = Platform.SHARE_WEBPAGE;
		this.addShareUms("微信好友");
		return sp;
	}

	@Override
	protected SinaWeibo.ShareParams getSinaShareParams() {
		// Weibo gets no separate title or image, only a single text of the title and the share
		// link joined by a space.
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.text = String.format("%s %s", this.shareData.optString("tTitle"),
				this.getShareLink());
		this.addShareUms("新浪微博");
		return sp;
	}

	/**
	 * Must run before initNaviHeadView, which shows the title chosen here.
	 */
	private void init() {
		switch (this.getIntentInt(WEBVIEW_TYPE)) {
			case Constants.WEBVIEW_TYPE_UCLUB:
				this.title = "UCLUB";
				this.url = String.format("http://www.uclub-host.example/uclub/index.html?userid=%d&idpuserid=%s",
						App.getUserId(), App.getIdpUserId());
				break;
			case Constants.WEBVIEW_TYPE_AD:
				this.ad = AppUtil.toJsonObject(this.getIntentString("data"));
				this.title = this.ad.optString("title");
				this.url = this.ad.optString("redirecturl");
				// For ads, share data is prepared from the URL before any user ids are appended,
				// and only when that URL is non-blank.
				if(StringUtils.isNotBlank(this.url)){
					loadShareJson(this.url);
				}
				boolean needLogin = 1 == this.ad.optInt("needlogin");
				if(needLogin && StringUtils.isNotBlank(this.url)){
					if(StringUtils.contains(this.url, "?")){
						this.url = String.format("%s&userid=%d&idpuserid=%s", this.url, App.getUserId(),
								App.getIdpUserId());
					}else{
						this.url = String.format("%s?userid=%d&idpuserid=%s", this.url, App.getUserId(),
								App.getIdpUserId());
					}
				}
				break;
			case Constants.WEBVIEW_TYPE_LINK:
				this.title = "广告";
				this.url = this.getIntentString("link");
				// Here ad is null, so loadShareJson always fetches share.json for the link.
				loadShareJson(this.url);
				break;
			case Constants.WEBVIEW_TYPE_PLUGIN:
				this.ad = AppUtil.toJsonObject(this.getIntentString("plugin"));
				this.title = this.ad.optString("pluginname");
				this.url = this.ad.optString("linkurl");	
				// The 14-digit local time stamp in "rand" makes each plugin load use a distinct
				// URL.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String ts = sdf.format(new Date());
				if(StringUtils.contains(this.url, "?")){
					this.url = String.format("%s&userid=%d&idpuserid=%s&rand=%s", this.url, App.getUserId(),
							App.getIdpUserId(), ts);
				}else{
					this.url = String.format("%s?userid=%d&idpuserid=%s&rand=%s", this.url, App.getUserId(),
							App.getIdpUserId(), ts);
				}
				break;
		}
		ALog.e("webview url:" + this.url);
	}
	
	@Override
	public boolean shouldIgnoreCheckRateState() {
		return true;
	}
	
	@Override
	public void onNaviLeftClick(View v) {
		this.goBack();
	}
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		this.pickShare();
	}
	
	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		this.addTextViewByIdAndStr(R.id.navi_title_txt, title);
	}

	/**
	 * Target page, filled by init; a blank value or the literal text "null" closes the screen in
	 * onCreate.
	 */
	private String url;

	private String title;

	/**
	 * Pending upload callback from the page; non-null means the page is waiting for a file.
	 */
	private ValueCallback<Uri> mUploadMessage;
	
	private File saveFile;
	
	/**
	 * Shared output path for compressed images; set when a picker option is chosen, and read after
	 * the camera or gallery returns.
	 */
	private String compressPath;

	private static final int FILECHOOSER_RESULTCODE = 101;
	
	private static final int REQ_CAMERA = 102;
	
	private static final int REQ_CHOOSE = 103;
	
	/**
	 * First the raw camera file, then replaced by the compressed copy in afterOpenCamera.
	 */
	private Uri cameraUri;
	
	public static final String WEBVIEW_TYPE = "WEBVIEW_TYPE_INTENT";

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview);
		this.init();
		// Returns before any view setup, so an ad without a redirect URL never loads a page.
		if (StringUtils.isBlank(this.url) || "null".equals(url)) {
			this.goBack();
			return;
		}
		this.initNaviHeadView();
		this.rootView = this.findViewById(R.id.root_view);
		
		WebView webView = (WebView) this.findViewById(R.id.webview);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setBuiltInZoomControls(true);	// 显示放大缩小
		webSetting.setSupportZoom(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setDefaultFontSize(15);
		
		webView.loadUrl(this.url);
		webView.requestFocus();
		// The openFileChooser methods below are not overrides; the one-, two- and three-argument
		// forms all end up storing the callback and showing the picker dialog.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				WebViewT.this.mUploadMessage = uploadMsg;
				pickImage();
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageFinished(WebView view, String url) {
					// Hides the loading bar once any page load finishes.
					WebViewT.this.hideViewId(R.id.load_bar, true);
					super.onPageFinished(view, url);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.uclub_hint_ok_txt){
			this.goBack();
		}
	}
	
	private void pickImage() {
		String items[] = { "相机拍照", "已有照片" };
		AlertDialog.Builder builder = new AlertDialog.Builder(WebViewT.this);
		builder.setTitle("选择照片上传方式");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int which) {
				if (which == 0) {
					openCamera();
				} else if (which == 1) {
					choseImage();
				}
				
				// The activities started above return their results later, so this path is already
				// set when onActivityResult compresses the image.
				compressPath = new StringBuilder(ImageUtil.getDir("webview").getAbsolutePath())
						.append(File.separator).append("temp_compress.jpg").toString();
				
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Answering null tells the page the upload was cancelled; clearing the field stops
				// a second answer from the other dismissal listeners.
				if(WebViewT.this.mUploadMessage != null){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		});
				
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				if(keyCode == KeyEvent.KEYCODE_BACK && mUploadMessage != null){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
				
				// Returning false lets the back key still dismiss the dialog; onCancel then finds
				// the callback already cleared.
				return false;
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if(WebViewT.this.mUploadMessage != null){
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}
		});
		
		builder.setCancelable(true);
		builder.create();
		builder.show();
	}
	
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File mychevyFolder = ImageUtil.getDir("cameracache");
 		if (!mychevyFolder.exists()) {
 			mychevyFolder.mkdirs();
 		}
		// The millisecond time in the name keeps separate photos from overwriting each other.
		saveFile = new File(mychevyFolder, "temp_" + System.currentTimeMillis() + ".jpg");
 		cameraUri = Uri.fromFile(saveFile);
 		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
 		this.startActivityForResult(intent, REQ_CAMERA);
	}
	
	private void choseImage() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
 		innerIntent.setType("image/*"); 
 		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
 		this.startActivityForResult(wrapperIntent, REQ_CHOOSE);
	}
	
	private void afterOpenCamera() {
 		if (saveFile != null) {
 			ContentValues values = new ContentValues();
 			values.put("_data", saveFile.getAbsolutePath());
 			values.put("mime_type", "image/jpeg");
 			// Registers the full-size photo in the media store before sending only a compressed
 			// copy to the page.
 			this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
 			File compressFile = FileUtils.compressFile(saveFile.getPath(), compressPath);
 			cameraUri = Uri.fromFile(compressFile);
 		}
 	}
	
	private Uri afterChoseImage(Intent data) {
		 Uri uri = null;
		 String[] proj = { MediaStore.Images.Media.DATA };  
 		 // Looks up the file path behind the chosen content Uri through its DATA column.
 		 Cursor cursor = this.managedQuery(data.getData(), proj, null, null, null);  
 		 if(cursor == null){  
 			 ToastUtil.centerToast(INSTANCE, "上传的图片仅支持png或jpg格式");
 		 }else{  
 			 int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
 			 cursor.moveToFirst();  
 			 String path = cursor.getString(column_index);
 			 // Only paths ending in ".png", ".PNG", ".jpg" or ".JPG" pass, so ".Jpg" or ".jpeg"
 			 // are rejected and null is returned.
 			 if (path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"))) {
 				uri = Uri.fromFile(FileUtils.compressFile(path, this.compressPath));
 			 }else {
 				ToastUtil.centerToast(INSTANCE, "上传的图片仅支持png或jpg格式");
 			 }  
 		 } 
 		 
 		 return uri;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Uri uri = null;
		 // The Uri stays null for a cancelled result, for other request codes, or when nothing is
		 // waiting, so the page receives a cancel.
		 if(mUploadMessage != null && resultCode == Activity.RESULT_OK){
			 if (requestCode == REQ_CAMERA) {
 	 			this.afterOpenCamera();
 	 			uri = cameraUri;
 	 		}else if (requestCode == REQ_CHOOSE) { 
 	 			uri = this.afterChoseImage(intent);
 	 		}   
		 }
		 
		 if(this.mUploadMessage != null){
			 this.mUploadMessage.onReceiveValue(uri);
		 }
		 // Cleared on every result so a later chooser request starts fresh.
		 mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void goBack() {
		// Coming from the splash screen or from a loading-type ad, leaving opens IndexT instead of
		// returning to the previous screen.
		if(this.getIntentBoolean("fromSplash") || (this.ad != null
				&& this.ad.optInt("adtype") == Constants.AD_TYPE_LOADING)){
			this.open(IndexT.class, true);
		}else{
			super.goBack();
		}
	}
	
}
