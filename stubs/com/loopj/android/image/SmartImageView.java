/*
 * Stand-in for loopj's SmartImageView (android-smart-image-view, not served by any registry):
 * an ImageView whose setImageUrl(String) fetches the image in the background over HttpURLConnection
 * (which honours the JVM proxy setting) and shows it on the UI thread.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	// The last requested URL: a late answer for an earlier URL (a recycled list row) is dropped.
	private volatile String currentUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(final String url) {
		currentUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(currentUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			Bitmap bitmap = null;
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
