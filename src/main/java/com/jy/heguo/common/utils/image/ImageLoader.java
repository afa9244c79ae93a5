/*
 * Loads URL images into ImageViews through three levels. The memory cache, keyed by the SHA1 of
 * the URL, is checked on the calling thread. On a pool of three worker threads, the disk file for
 * the same key is tried next, then an HTTP GET whose decoded bitmap is saved to disk. A loaded
 * bitmap is put into memory and posted to the main thread. The imageViews map keeps the last URL
 * asked for each view, and the worker checks it before and after loading so that a result for a
 * recycled view is dropped.
 */
package com.jy.heguo.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.jy.heguo.common.utils.Sha1Util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：内存缓存（键为地址的SHA1）→ 磁盘缓存（ImageFileCache）→ HTTP下载，下载在后台线程进行
 */
public class ImageLoader {

	private static ImageLoader instance;

	/** 内存缓存，键为 Sha1Util.SHA1(url) */
	public MemoryCache memoryCache = new MemoryCache();

	private final ImageFileCache fileCache = new ImageFileCache();
	/** 每个ImageView最后请求的地址，列表行复用时旧的结果不会覆盖新的 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	/**
	 * @param placeholderResId 加载完成前显示的图片，0为不设置（保留ImageView当前的图片）
	 */
	public void DisplayImage(String url, ImageView imageView, int placeholderResId) {
		// The URL is recorded before any early return, so a null or empty URL also marks the view,
		// and a pending load for its previous URL then discards its result.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0) {
			if (placeholderResId != 0) {
				imageView.setImageResource(placeholderResId);
			}
			return;
		}
		String key = Sha1Util.SHA1(url);
		Bitmap bitmap = memoryCache.get(key);
		// A memory hit is shown at once, with no placeholder and no background work.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (placeholderResId != 0) {
			imageView.setImageResource(placeholderResId);
		}
		executor.submit(new PhotoLoader(url, key, imageView));
	}

	private Bitmap getBitmap(String url, String key) {
		// A disk file that fails to decode falls through to a new download, which overwrites it.
		File file = fileCache.getFile(key);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setInstanceFollowRedirects(true);
			// Any status other than 200 yields null, and nothing is cached.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				fileCache.saveBitmap(bitmap, key);
			}
			return bitmap;
		} catch (Exception e) {
			Log.e("ImageLoader", "load failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * True when the view has no entry or has since been asked for another URL, which means this
	 * load is out of date.
	 */
	private boolean isReused(ImageView imageView, String url) {
		String latest = imageViews.get(imageView);
		return latest == null || !latest.equals(url);
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final String key;
		private final ImageView imageView;

		PhotoLoader(String url, String key, ImageView imageView) {
			this.url = url;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Checked before the network work so a row that was already recycled costs nothing,
			// and checked again on the main thread because the view may be reassigned during the
			// download.
			if (isReused(imageView, url)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url, key);
			if (bitmap == null) {
				return;
			}
			// The bitmap is cached even if the view no longer wants it, so a later request for the
			// same URL hits memory.
			memoryCache.put(key, bitmap);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isReused(imageView, url)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
