/*
 * Lets the user take a photo or pick one from a gallery app through a bottom popup, then passes a
 * local file path on. Camera and album results both end in toNext, which either opens
 * CommonImageActivity for cropping or gives the path to toImageCropper. tempImagePath carries the
 * file between these steps: it is set to the camera output before launch, replaced by the chosen
 * path in toNext, and read again when the crop result arrives. Album content URIs are resolved to
 * a readable file path, and the content is copied into the app cache when no such path is
 * available.
 */
package com.jy.heguo.common.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jy.heguo.R;
import com.jy.heguo.activity.CommonImageActivity;
import com.jy.heguo.common.utils.Sha1Util;
import com.jy.heguo.common.utils.image.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 选择图片来源（拍照 / 相册 / 取消）。结果由Activity的onActivityResult按请求码转交：
 * 3001 拍照，3002 相册，3003 裁剪。
 * 不裁剪时，拍照或选图返回后以本地文件路径调用 toImageCropper(path)；
 * 裁剪时打开CommonImageActivity，裁剪成功后调用 setImage(bitmap)。
 */
public class PictureActionSheet {

	/**
	 * These are the request codes given to startActivityForResult, so the host's onActivityResult
	 * must compare against the same values.
	 */
	private static final int REQUEST_CAMERA = 3001;
	private static final int REQUEST_ALBUM = 3002;
	private static final int REQUEST_CROPPER = 3003;

	private Activity activity;
	private boolean crop;
	private PopupWindow popupWindow;
	private IResultImageSetListener imgSetListener;
	/** 拍照的输出文件，或最近一次交给裁剪的文件 */
	private String tempImagePath;

	/**
	 * @param crop 是否先裁剪
	 * @param imageWidth 裁剪宽度（未使用）
	 * @param imageHeight 裁剪高度（未使用）
	 */
	public PictureActionSheet(Activity activity, boolean crop, float imageWidth, float imageHeight) {
		this.activity = activity;
		this.crop = crop;

		View popView = View.inflate(activity, R.layout.common_picture_action_sheet, null);
		popView.findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showCamera();
			}
		});
		popView.findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showAlbum();
			}
		});
		popView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void setResultImageSetListener(IResultImageSetListener listener) {
		imgSetListener = listener;
	}

	/** 在屏幕底部弹出 */
	public void show(Activity activity, View parentView) {
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/** 打开相机，照片写入应用目录下的新文件 */
	public void showCamera() {
		// getExternalFilesDir returns null when external storage is unavailable, so a folder under
		// the internal files directory is used instead.
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(activity.getFilesDir(), "pictures");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String imgName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
		File file = new File(dir, imgName);
		// The path is kept before launch because the camera app writes to EXTRA_OUTPUT and returns
		// no path; onActivityResultWithCamera looks for this file.
		tempImagePath = file.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 打开相册 */
	public void showAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** 拍照返回：照片文件存在时继续处理，取消拍照则什么也不做 */
	public void onActivityResultWithCamera() {
		// The result code is not consulted; only whether the file exists decides whether
		// processing goes on.
		if (tempImagePath != null && new File(tempImagePath).exists()) {
			toNext(tempImagePath);
		}
	}

	/** 相册返回：把选中的Uri解析为本地文件路径后继续处理 */
	public void onActivityResultWithAlbuma(Intent data) {
		if (data == null || data.getData() == null) {
			return;
		}
		String path = uri2Path(data.getData());
		if (path != null) {
			toNext(path);
		}
	}

	/** 裁剪返回：成功时把裁剪后的图片交给setImage */
	public void onActivityResultWithCropper(Intent data) {
		// The bitmap is decoded again from tempImagePath, the path last sent to the crop screen,
		// and downsampled by ImageUtils; a missing or undecodable file passes null to setImage.
		if (data != null && data.getBooleanExtra("isSuccess", false) && tempImagePath != null) {
			Bitmap bitmap = new ImageUtils().compressPhoto(tempImagePath);
			if (imgSetListener != null) {
				imgSetListener.setImage(bitmap);
			}
		}
	}

	private void toNext(String path) {
		// Overwriting the field here means a later crop result reads the chosen album file rather
		// than an older camera file.
		tempImagePath = path;
		if (crop) {
			Intent intent = new Intent(activity, CommonImageActivity.class);
			intent.putExtra("imagePath", path);
			activity.startActivityForResult(intent, REQUEST_CROPPER);
		} else if (imgSetListener != null) {
			imgSetListener.toImageCropper(path);
		}
	}

	/** file:// 或无scheme直接取路径；content:// 先查文件路径，查不到或不可读时把内容复制到缓存文件 */
	private String uri2Path(Uri uri) {
		String scheme = uri.getScheme();
		// A URI with no scheme or with the file scheme is used directly as a filesystem path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		// Any other scheme, such as http, gives null, and the selection is ignored.
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = null;
		ContentResolver cr = activity.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// The index check covers a provider that lacks the DATA column; a thrown query
				// error is logged, and both cases fall through to copying.
				if (index > -1) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			Log.e("PictureActionSheet", "query failed: " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// A path that exists but cannot be read also falls back to copying the content stream.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		return copyToCache(cr, uri);
	}

	private String copyToCache(ContentResolver cr, Uri uri) {
		// The cache file is named by the SHA1 of the URI string, so picking the same URI again
		// overwrites the earlier copy instead of adding a file.
		File file = new File(activity.getCacheDir(), Sha1Util.SHA1(uri.toString()) + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = cr.openInputStream(uri);
			if (in == null) {
				// A provider can return a null stream, and then no file is created.
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e("PictureActionSheet", "copy failed: " + uri, e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * setImage：裁剪成功后的图片；toImageCropper：待处理的本地图片文件路径
	 */
	public interface IResultImageSetListener {
		public void setImage(Bitmap bitmap);

		public void toImageCropper(String imagePath);
	}
}
