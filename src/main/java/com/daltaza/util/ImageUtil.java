/*
 * Loads images over HTTP on background threads. initConnection prepares a GET connection, and
 * setImage or setImage1 runs it on a new thread, decodes the body into a Bitmap and hands it back.
 * setImage returns it through a Handler message, and setImage1 through an ImageLoadListener. Both
 * methods write the stream and the latest bitmap into static fields, which every load shares.
 */
package com.daltaza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.daltaza.constant.CommonConstant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ImageUtil {
	public static Bitmap bitmap = null;
	private static InputStream is = null;

	public static void setImage(final HttpURLConnection conn,
			final Handler handler, final Message message) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only a 200 response is decoded; any other code, or an IOException, sends
						// nothing back to the caller.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							// The caller's Message is filled in and sent, so the Handler receives
							// the Bitmap in obj on its own thread.
							message.what = CommonConstant.LOADING_IMAGE_SUCCESS;
							message.obj = bitmap;
							handler.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The connection is closed after every attempt, whether it worked or not,
						// so a connection can serve only one call.
						conn.disconnect();
					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setImage1(final HttpURLConnection conn,
			final ImageView iv, final ImageLoadListener imageLoadListener) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							// The listener runs on the worker thread, so it has to post any
							// ImageView update to the UI thread itself.
							imageLoadListener.onLoadImage(iv, bitmap);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						conn.disconnect();
					}

				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param url_str
	 *            图片的链接
	 * @return 图片的连接
	 */
	public static HttpURLConnection initConnection(String url_str) {
		URL url = null;
		HttpURLConnection conn = null;
		try {
			url = new URL(url_str);
			conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 5 s to connect and 3 s to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(3000);
			conn.setRequestMethod("GET");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Exceptions are only printed, so the result is null when the URL is malformed or opening
		// the connection fails.
		return conn;

	}

	/**
	 * 自定义接口，主要提供当加载网络图片后，显示图片
	 */
	public interface ImageLoadListener {
		public void onLoadImage(ImageView iv, Bitmap bitmap);
	}

}
