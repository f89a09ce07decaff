/*
 * Bitmap helpers with no shared state: decoding a picture file to fit a box, cutting a bitmap to
 * an oval, and drawing any Drawable into a bitmap. Only ratio is an instance method; the other two
 * are static.
 */
package com.fenledex.ddm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageFactory {

	/** The picture at imgPath scaled down to fit pixelW x pixelH; null when it can't be read. */
	public Bitmap ratio(String imgPath, int pixelW, int pixelH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode reads only the size into outWidth and outHeight, without loading
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// The sample size is the larger whole-number ratio, never below 1; for example 4000x3000
		// into 800x600 gives 5, so the second decode is far smaller and the exact fit is done
		// below.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth / pixelW, options.outHeight / pixelH));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
		if (bitmap == null) {
			return null;
		}
		// The scale never exceeds 1, so a bitmap already inside the box is returned as decoded;
		// 1000x750 into 800x600 gives 0.8 and so 800x600, and each side is kept at least one
		// pixel.
		float scale = Math.min(1f, Math.min((float) pixelW / bitmap.getWidth(), (float) pixelH / bitmap.getHeight()));
		return scale == 1f ? bitmap : Bitmap.createScaledBitmap(bitmap,
				Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** The bitmap cut to a circle (an ellipse for a non-square one). */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The oval is drawn first as a mask; SRC_IN then keeps the bitmap's pixels only where the
		// oval covers, so the corners stay transparent.
		canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// A BitmapDrawable already holds a bitmap, which is returned directly instead of being
		// redrawn.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1, so each side is raised to at least one
		// pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
