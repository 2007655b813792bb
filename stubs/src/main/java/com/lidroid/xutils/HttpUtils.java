/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: download(url, target, callback) fetches the
 * url with HttpURLConnection on a worker thread into the target file, then reports on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private final int timeout;

	public HttpUtils(int connTimeout) {
		this.timeout = connTimeout;
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("HttpUtils download") {
			@Override
			public void run() {
				final File file = new File(target);
				try {
					int status;
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeout);
					connection.setReadTimeout(timeout);
					try {
						status = connection.getResponseCode();
						if (status >= 300) {
							throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
						}
						File dir = file.getParentFile();
						if (dir != null) {
							dir.mkdirs();
						}
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) != -1;) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					final int code = status;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<File>(code, file));
						}
					});
				} catch (final Exception e) {
					file.delete();
					final HttpException error = new HttpException(e.getMessage(), e);
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, error.getMessage());
						}
					});
				}
			}
		}.start();
	}
}
