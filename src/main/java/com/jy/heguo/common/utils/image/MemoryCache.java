/*
 * Holds bitmaps in an access-ordered LinkedHashMap, so iteration starts at the least recently used
 * entry. It tracks their total byte size and evicts from that end once the total exceeds one
 * eighth of the VM's maximum heap. Every method is synchronized because ImageLoader reads on the
 * caller's thread and writes from worker threads.
 */
package com.jy.heguo.common.utils.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageLoader的内存缓存，键为图片地址的SHA1，超出上限时先移除最久未用的
 */
public class MemoryCache {

	private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private final long limit;
	private long size;

	MemoryCache() {
		limit = Runtime.getRuntime().maxMemory() / 8;
	}

	synchronized Bitmap get(String key) {
		return cache.get(key);
	}

	synchronized void put(String key, Bitmap bitmap) {
		Bitmap old = cache.put(key, bitmap);
		if (old != null) {
			size -= sizeOf(old);
		}
		size += sizeOf(bitmap);
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		while (size > limit && it.hasNext()) {
			Map.Entry<String, Bitmap> entry = it.next();
			// The entry just inserted is skipped, so one bitmap larger than the whole limit is
			// kept while every other entry is evicted.
			if (entry.getKey().equals(key)) {
				continue;
			}
			size -= sizeOf(entry.getValue());
			it.remove();
		}
	}

	/** 移除一张图片，key为图片地址的SHA1 */
	public synchronized void clearCacheByKey(String key) {
		Bitmap old = cache.remove(key);
		if (old != null) {
			size -= sizeOf(old);
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
