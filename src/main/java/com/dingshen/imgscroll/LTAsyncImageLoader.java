/*
 * Downloads images over HTTP, each request on a new background thread, and delivers every result
 * on the main thread through ImageCallback. loadDrawable first looks in imageCache, a per-instance
 * map keyed by the exact URL string. On a miss it calls loadImageFromUrl and stores only non-null
 * bitmaps, then posts the callback. A failure therefore reaches the caller as null and is not
 * cached, so a later call with the same URL downloads again.
 */
package com.dingshen.imgscroll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class LTAsyncImageLoader {
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	/**
	 * Several loader threads can read and write this map at once, so every access synchronizes on
	 * the map itself; entries are never removed.
	 */
	private final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	/**
	 * Bound to the main looper, so callbacks posted from worker threads run on the thread that may
	 * touch views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);

		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	// 后台线程下载图片，按地址缓存，在主线程回调（失败时回调null）
	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap;
				// The lock covers only the map access and not the download. Two requests for the
				// same uncached URL can both download, and the later put replaces the earlier
				// bitmap.
				synchronized (imageCache) {
					bitmap = imageCache.get(imageUrl);
				}
				if (bitmap == null) {
					bitmap = loadImageFromUrl(imageUrl);
					if (bitmap != null) {
						synchronized (imageCache) {
							imageCache.put(imageUrl, bitmap);
						}
					}
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(result, imageUrl);
					}
				});
			}
		}.start();
	}

	/**
	 * Returns a bitmap only for a 200 response whose bytes BitmapFactory can decode; any other
	 * status, any exception or undecodable data gives null.
	 */
	private Bitmap loadImageFromUrl(String url) {
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
