/*
 * ImageView that clips its drawing to a rounded rectangle when the radius is positive.
 */
package com.jy.heguo.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setRectAdius设置的半径（像素）裁剪四角
 */
public class RoundImageView extends ImageView {

	private int radius;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置圆角半径（像素），0为直角 */
	public void setRectAdius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The clip is set before super.onDraw, so the image is drawn inside it. The path is
		// rebuilt from the current size on each draw, and reusing the clipPath and rect fields
		// avoids allocating per frame.
		if (radius > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
