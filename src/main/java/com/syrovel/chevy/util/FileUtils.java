/*
 * Downsamples an image to the large decode limits and writes it as a JPEG. If decoding or writing
 * fails, the caller gets the untouched source file back.
 */
package com.syrovel.chevy.util;

import android.graphics.Bitmap;

import com.syrovel.chevy.core.Constants;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

	/**
	 * 图片按最大宽高采样后以 JPEG 压缩存到 destPath (压缩比例 Constants.IMAGE_COMPRESS); 失败时返回原图文件
	 */
	public static File compressFile(String srcPath, String destPath) {
		Bitmap bitmap = ImageUtil.decode(srcPath, ImageUtil.MAX_WIDTH_BIG, ImageUtil.MAX_HEIGHT_BIG);
		if (bitmap == null) {
			return new File(srcPath);
		}
		File dest = new File(destPath);
		FileOutputStream os = null;
		try {
			// Creates the destination folder first. Its result is ignored because the folder may
			// already exist.
			dest.getParentFile().mkdirs();
			os = new FileOutputStream(dest, false);
			// The quality is the inverse of the configured compression: a value of 30 would give
			// JPEG quality 70.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - Constants.IMAGE_COMPRESS, os);
			return dest;
		} catch (Exception e) {
			ALog.e(e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
				ALog.e(e);
			}
		}
		return new File(srcPath);
	}
}
