/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal, not served by any registry): download() streams
 * a URL over HttpURLConnection (which honours the JVM proxy setting) into a file on a worker thread
 * and reports progress, then success or failure, to an AjaxCallBack on the UI thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(target);
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					if (code != 200) {
						conn.disconnect();
						throw new IOException("HTTP " + code);
					}
					final long count = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long current = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						current += len;
						final long done = current;
						handler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(count < 0 ? done : count, done);
							}
						});
					}
					os.close();
					is.close();
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
