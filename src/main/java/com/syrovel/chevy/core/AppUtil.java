/*
 * Static helpers that turn strings and maps into org.json objects and back without throwing, look
 * up drawable ids by name, and store downloaded bytes in the image cache directory. Parse and put
 * failures are logged through ALog and swallowed, so callers always receive a non-null object or
 * map.
 */
package com.syrovel.chevy.core;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.syrovel.chevy.App;
import com.syrovel.chevy.util.ALog;
import com.syrovel.chevy.util.ImageUtil;
import com.syrovel.chevy.util.RFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtil {

	/**
	 * 字符串转JSONObject; null, 空串或非法JSON都返回空对象, 不返回null
	 */
	public static JSONObject toJsonObject(String json) {
		if (StringUtils.isNotBlank(json)) {
			try {
				return new JSONObject(json);
			} catch (Exception e) {
				ALog.e(e);
			}
		}
		return new JSONObject();
	}

	/**
	 * Map转JSONObject, 值原样放入(如缓存中的JSONArray)
	 */
	public static JSONObject toJsonObject(Map<String, Object> map) {
		JSONObject result = new JSONObject();
		if (map != null) {
			for (Map.Entry<String, Object> each : map.entrySet()) {
				try {
					// A key whose put fails is logged and skipped while the other entries are
					// still copied; a null value leaves its key out.
					result.put(each.getKey(), each.getValue());
				} catch (Exception e) {
					ALog.e(e);
				}
			}
		}
		return result;
	}

	/**
	 * 字符串转JSONArray; null, 空串或非法JSON都返回空数组, 不返回null
	 */
	public static JSONArray toJsonArray(String json) {
		if (StringUtils.isNotBlank(json)) {
			try {
				return new JSONArray(json);
			} catch (Exception e) {
				ALog.e(e);
			}
		}
		return new JSONArray();
	}

	/**
	 * JSONObject转可修改的Map, 嵌套的数组仍是JSONArray
	 */
	public static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> result = new HashMap<String, Object>();
		if (json != null) {
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// opt returns the stored value as it is, so nested objects also stay JSONObject.
				result.put(key, json.opt(key));
			}
		}
		return result;
	}

	/**
	 * 按名称取drawable资源id, 找不到返回0
	 */
	public static int getResourceId(String drawableName) {
		return RFileUtil.getInstance(App.INSTANCE).getDrawableValue(drawableName);
	}

	/**
	 * 下载的数据按图片缓存的文件名(url的md5)存入cache目录, 读取时用同样的文件名
	 */
	public static File getFile4Byte(String url, byte[] data) {
		// The file name depends only on the url, so a second download of the same url overwrites
		// the earlier file.
		File file = ImageUtil.getFileInDir("cache", new Md5FileNameGenerator().generate(url));
		FileOutputStream os = null;
		try {
			// Creates the cache directory on first use. Write errors are only logged and the File
			// is returned even when nothing was written, so callers check its length.
			file.getParentFile().mkdirs();
			os = new FileOutputStream(file, false);
			os.write(data);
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
		return file;
	}
}
