/*
 * Finds the app's storage folders, decodes local images scaled down by powers of two, and saves
 * bitmaps or streams under the "images" folder. Every decode path goes through decode, so the size
 * limits in MAX_WIDTH_BIG and MAX_HEIGHT_BIG apply to them all. These limits are public and can be
 * changed at run time. Failures are logged and returned as null.
 */
package com.syrovel.chevy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.syrovel.chevy.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

	/** 图片解码的最大宽高, SplashT 设为屏幕大小 */
	public static int MAX_WIDTH_BIG = 720;
	public static int MAX_HEIGHT_BIG = 1280;

	/**
	 * 应用目录下的子目录: 有SD卡时为 SD卡/MyChevy3.2/name, 否则在应用自己的目录下; 不存在则创建
	 */
	public static File getDir(String name) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "MyChevy3.2/" + name);
			// If external storage is mounted but the folder can't be created, dir is reset to null
			// so the internal files folder is used instead.
			if (!dir.exists() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = new File(App.INSTANCE.getFilesDir(), name);
			dir.mkdirs();
		}
		return dir;
	}

	public static File getFileInDir(String dir, String name) {
		return new File(getDir(dir), name);
	}

	/**
	 * 按最大宽高采样解码本地图片, 失败返回null
	 */
	public static Bitmap loadImageFromLocal(String path) {
		return decode(path, MAX_WIDTH_BIG, MAX_HEIGHT_BIG);
	}

	/**
	 * @param maxSize 最长边, 0 时按 MAX_WIDTH_BIG/MAX_HEIGHT_BIG
	 */
	public static Bitmap getMaxSizeBitmap(File file, int maxSize) {
		if (file == null) {
			return null;
		}
		// Only a positive maxSize is passed on as the limit. Zero or a negative value falls back
		// to the shared limits.
		if (maxSize > 0) {
			return decode(file.getAbsolutePath(), maxSize, maxSize);
		}
		return decode(file.getAbsolutePath(), MAX_WIDTH_BIG, MAX_HEIGHT_BIG);
	}

	static Bitmap decode(String path, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample size while half the current size still reaches either limit. A
			// 3000x4000 image with limits 720x1280 goes 1 → 2 → 4 and stops because 375 and 500
			// are under the limits. It decodes at 750x1000, so the result can exceed a limit by
			// less than a factor of two.
			while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
				sample *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds, so this second pass decodes real
			// pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			ALog.e("decode failed:" + path + " " + e);
		}
		return null;
	}

	/**
	 * 保存到 images 目录, 失败返回null
	 */
	public static File saveToLocal(String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = getFileInDir("images", fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// Writes at full JPEG quality and replaces any file with the same name.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			return file;
		} catch (Exception e) {
			ALog.e(e);
		} finally {
			close(os);
		}
		return null;
	}

	/**
	 * 把输入流(如相册图片)存到 images 目录, 失败返回null
	 */
	public static File createImgByInputStream(String fileName, InputStream is) {
		File file = getFileInDir("images", fileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1. A null stream ends up in the catch and
			// yields null.
			for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
				os.write(buffer, 0, n);
			}
			return file;
		} catch (Exception e) {
			ALog.e(e);
		} finally {
			close(os);
			// The caller's input stream is closed here as well, whether the copy succeeds or
			// fails.
			close(is);
		}
		return null;
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			ALog.e(e);
		}
	}
}
