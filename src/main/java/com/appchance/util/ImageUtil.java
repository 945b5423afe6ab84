/*
 * Cuts a bitmap into a rounded square for avatars: a rounded rectangle is drawn as a mask and the
 * source's centre is painted through it.
 */
package com.appchance.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageUtil {

	/** The centred square of the bitmap, with rounded corners. */
	public static Bitmap getRoundedSquareBitmap(Bitmap bitmap) {
		// A 200x100 source gives size 100, left 50 and top 0, so the middle 100x100 is kept.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The corner radius is an eighth of the side, 12.5px for size 100.
		canvas.drawRoundRect(new RectF(0, 0, size, size), size / 8f, size / 8f, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
