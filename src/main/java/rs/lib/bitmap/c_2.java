package rs.lib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

public class c_2 {
	/**
	 * The bitmap turned clockwise by the degrees: the same bitmap for 0, else a new mutable one,
	 * and the old one is recycled.
	 */
	public static Bitmap a(Bitmap bitmap, int degrees) {
		if (degrees == 0) return bitmap;
		Matrix m = new Matrix();
		m.setRotate(degrees);
		RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(r);
		m.postTranslate(-r.left, -r.top);
		Bitmap turned = Bitmap.createBitmap(Math.round(r.width()), Math.round(r.height()), bitmap.getConfig());
		new Canvas(turned).drawBitmap(bitmap, m, null);
		bitmap.recycle();
		return turned;
	}
}
