/*
 * An ImageView that remembers the last bitmap passed to setImageBitmap and cuts the centered
 * square from it on request.
 */
package com.jy.heguo.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪图片：getCroppedImage返回所显示图片居中的正方形部分
 */
public class CropImageView extends ImageView {

	private Bitmap bitmap;

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Only this path updates the field; images set by resource or drawable leave it unchanged.
		bitmap = bm;
		super.setImageBitmap(bm);
	}

	/** 居中的正方形，边长为宽高中较小者；未设置图片时返回null */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For a 400x300 image the side is 300, and the square starts at x 50, y 0.
		int x = (bitmap.getWidth() - side) / 2;
		int y = (bitmap.getHeight() - side) / 2;
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}
}
