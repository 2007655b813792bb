/*
 * Downloads an APK from apkUrl on a new thread into a temp file under external storage, and
 * reports to mHandler with DOWN_UPDATE for every chunk, DOWN_OVER at the end and DOWN_ERROR on
 * failure. On completion the temp file is renamed to the versioned name from getSaveFile. Callers
 * construct the object, call downloadApk, read getProgress on each update, then call installApk
 * once DOWN_OVER arrives; intercept(true) stops the loop.
 */
package com.syrovel.chevy.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.syrovel.chevy.App;
import com.syrovel.chevy.core.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class APKUtil {

	private String version;
	private String apkUrl; 
	private Handler mHandler;
	
	private Thread downLoadThread;
	/**
	 * Volatile because it is set from the caller's thread and read by the download thread.
	 */
	private volatile boolean interceptFlag = false;
	private int progress;// 下载进度
	
	/* 存贮文件的位置 */
	private static final String savePath = Environment.getExternalStorageDirectory() + "/MyChevy3.2/";
	private static final String saveFileNameTemp = savePath + "mychevey_latest_version" +".apk.temp";
	/**
	 * 下载进行线程,用以获取进度 
	 * */
	private Runnable mdownApkRunnable = new Runnable() {
		public void run() {
			try {
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				File tempFile = new File(saveFileNameTemp);
				tempFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(tempFile);
				int count = 0;
				byte[] buf = new byte[40];
				for (;;) {
					int numread = is.read(buf);
					// Math.max keeps the final -1 read from lowering the count.
					count += Math.max(numread, 0);
					// Percentage so far, e.g. 1000 of 4000 bytes gives 25.
					progress = (int) (((float) count / length) * 100);
					//发送当前进度
					mHandler.sendEmptyMessage(Constants.DOWN_UPDATE);
					// End of stream is checked before writing, so the final read writes nothing
					// and triggers the rename.
					if (numread <= 0) {
						//下载完成，移到目标文件并发送完成消息
						tempFile.exists();
						tempFile.length();
						File aim = getSaveFile();
						tempFile.renameTo(aim);
						mHandler.sendEmptyMessage(Constants.DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
					fos.flush();
					// Checked after each chunk. Stopping here skips the rename and DOWN_OVER,
					// leaving the temp file in place.
					if (interceptFlag) {
						break;
					}
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Constants.DOWN_ERROR);
			}
		}
	};

	public APKUtil(String version, String apkUrl, Handler mHandler){
		this.version = version;
		this.apkUrl = apkUrl;
		this.mHandler = mHandler;
	}
	
	public boolean sdCardExist(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public void intercept(boolean interceptFlag){
		this.interceptFlag = interceptFlag;
	}
	
	/**
	 * 下载文件
	 * */
	public void downloadApk() {
		// Each call starts another thread running the same runnable.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();

	}

	/**
	 * 安装一个APK文件
	 * */
	public boolean installApk() {
		File apkfile = getSaveFile();
		// The versioned file only exists after a download completes, so this returns false before
		// then.
		if (!apkfile.exists()) {
			return false;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Android requires NEW_TASK when startActivity is called from a context that is not an
		// Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		App.INSTANCE.startActivity(i);
		return true;
	}

	public File getSaveFile(){
		StringBuilder sb = new StringBuilder();
		// For example, version "3.2.1" gives savePath + "xs_3.2.1.apk".
		sb.append(savePath).append("xs_").append(version).append(".apk");
		return new File(sb.toString());
	}
	
	public int getProgress() {
		return progress;
	}

}
