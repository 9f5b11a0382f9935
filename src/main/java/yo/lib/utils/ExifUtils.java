/*
 * Maps the EXIF orientation of a JPEG stream to clockwise degrees, and throws when the EXIF data
 * can't be read.
 */
package yo.lib.utils;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifUtils {
	/** 0, 90, 180 or 270, the clockwise turn that the JPEG's EXIF orientation asks for. */
	public static int getRotation(InputStream in) throws IOException {
		switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// A missing tag reads as ORIENTATION_NORMAL; mirrored and transposed values also land
			// here and give 0.
			default:
				return 0;
		}
	}
}
