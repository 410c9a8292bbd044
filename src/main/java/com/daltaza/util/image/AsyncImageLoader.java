/*
 * Loads bitmaps from URLs, with a static map of soft references shared by every loader instance.
 * All access to the map is synchronized on the map itself. A cache hit returns the bitmap at once.
 * A miss returns null and starts a thread that downloads, caches, and then posts the callback to
 * the main looper. Callers must handle both paths.
 */
package com.daltaza.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片;缓存为静态,各列表行新建的loader共用
 */
public class AsyncImageLoader {

	private static final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	/**
	 * 有缓存时直接返回图片;否则返回null,在后台下载,完成后在主线程回调
	 */
	public Bitmap loadImage(final ImageView imageView, final String url, final ImageDownloadedCallBack callBack) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			// The collector may clear a soft reference under memory pressure, and the image is
			// then downloaded again.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Two misses for the same URL start two downloads, and the later put replaces the earlier
		// entry.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download gives no callback, so the view keeps whatever it showed
				// before.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// This runs on the main thread with the same ImageView that was passed in,
						// and callBack must not be null.
						callBack.onImageDownloaded(imageView, bitmap);
					}
				});
			}
		}).start();
		return null;
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 5 seconds to connect and 10 seconds between reads.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, and that result is not cached.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageDownloadedCallBack {
		void onImageDownloaded(ImageView imageView, Bitmap bitmap);
	}
}
