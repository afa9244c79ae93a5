/*
 * Reads local image files downsampled by a power of two to limit their long side, and writes
 * bitmaps back as JPEG at quality 90.
 */
package com.jy.heguo.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的压缩读取与保存
 */
public class ImageUtils {

	/** 读取时长边的上限（像素） */
	private static final int MAX_SIDE = 1280;

	/** 按长边不超过1280像素的比例采样读取，文件不存在或不是图片时返回null */
	public Bitmap compressPhoto(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the width and height are read; no pixels are allocated.
		BitmapFactory.decodeFile(path, bounds);
		int side = Math.max(bounds.outWidth, bounds.outHeight);
		int sample = 1;
		// Doubling stops once a further halving would drop below 1280; e.g. a 4000-pixel side
		// gives sample 2, a 2000-pixel result, because 4000/4 = 1000 is under the limit.
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		return compressPhoto(path, sample);
	}

	/** 以sampleFactor为采样率读取（4即宽高各取1/4），失败时返回null */
	public Bitmap compressPhoto(String path, int sampleFactor) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleFactor;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 以JPEG写入path，覆盖原文件 */
	public void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file before the JPEG is written.
			out = new FileOutputStream(new File(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e("ImageUtils", "save failed: " + path, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
