/*
 * Produces a rounded-corner copy of a bitmap. It draws an opaque rounded rectangle on a
 * transparent ARGB canvas, then paints the source with SRC_IN, which keeps source pixels only
 * where that shape was drawn.
 */
package com.jy.heguo.common.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片处理
 */
public class ImageHelper {

	/** 返回四角为半径radius（像素）圆角的新图，角外透明 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The canvas starts fully transparent, so pixels outside the rounded corners stay
		// transparent in the result.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
