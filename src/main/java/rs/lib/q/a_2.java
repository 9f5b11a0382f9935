package rs.lib.q;

import android.graphics.Bitmap;

/**
 * Stand-in for the texture, which the real library uploads to its GL renderer (not rebuilt here):
 * it keeps a copy of the pixels that it is given.
 */
public class a_2 {
	private Bitmap myBitmap;

	public void a(Bitmap bitmap) {
		myBitmap = bitmap.copy(bitmap.getConfig(), false);
	}

	/** The pixels that the texture was given, or null. */
	public Bitmap b() {
		return myBitmap;
	}
}
