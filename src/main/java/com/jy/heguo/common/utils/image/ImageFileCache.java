/*
 * Stores bitmaps as JPEG files in a fixed folder under external storage, each named by a key plus
 * ".cach", and can report or empty that folder. ImageLoader asks getFile for the path of a key
 * before downloading and calls saveBitmap after a download succeeds. The directory path is
 * recomputed on every call. getCacheSize and clearCache only touch plain files directly inside
 * that folder.
 */
package com.jy.heguo.common.utils.image;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片的磁盘缓存，文件为 getDirectory()/名称.cach
 */
public class ImageFileCache {

	private static final String CACHE_SUFFIX = ".cach";

	public ImageFileCache() {
		this(false);
	}

	/**
	 * @param manageOnly true时只用于统计或清理，不创建缓存目录
	 */
	public ImageFileCache(boolean manageOnly) {
		if (!manageOnly) {
			File dir = new File(getDirectory());
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/** 以JPEG写入 getDirectory()/name.cach，已有则覆盖 */
	public void saveBitmap(Bitmap bitmap, String name) {
		// A null bitmap writes nothing and leaves any existing file untouched.
		if (bitmap == null) {
			return;
		}
		// The directory is checked again because it may have been removed since construction, or
		// never made in manage-only mode.
		File dir = new File(getDirectory());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, name + CACHE_SUFFIX);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality is 90 of 100, and JPEG keeps no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e("ImageFileCache", "save failed: " + file, e);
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

	/** 缓存名为name的文件，不一定存在 */
	File getFile(String name) {
		return new File(getDirectory(), name + CACHE_SUFFIX);
	}

	public String getDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/heguo/imgcache";
	}

	/** 缓存大小，如 "0.0KB"、"356.2KB"、"1.2MB" */
	public String getCacheSize() {
		long total = 0;
		File[] files = new File(getDirectory()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					total += file.length();
				}
			}
		}
		// Below 1 MiB the size is shown in KB; e.g. 364,749 bytes gives 356.2KB, and an empty or
		// missing folder gives 0.0KB.
		if (total < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", total / 1024.0);
		}
		return String.format(Locale.US, "%.1fMB", total / (1024.0 * 1024.0));
	}

	/** 删除缓存目录下的所有文件 */
	public void clearCache() {
		File[] files = new File(getDirectory()).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
