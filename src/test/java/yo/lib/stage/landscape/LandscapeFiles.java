package yo.lib.stage.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.t.d;

/** Test input made on the spot, and a way to run a task on the main Looper until it ends. */
public final class LandscapeFiles {
	/** A bitmap of the colour, with its top half of the other colour. */
	public static Bitmap bitmap(int width, int height, int color, int topColor) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		for (int y = 0; y < height / 2; y++) {
			for (int x = 0; x < width; x++) b.setPixel(x, y, topColor);
		}
		return b;
	}

	public static byte[] compress(Bitmap b, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(format, 100, out);
		return out.toByteArray();
	}

	/** A zip of the entries given; a null one is left out. */
	public static File zip(File file, byte[] photoJpg, byte[] maskPng) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			if (photoJpg != null) {
				zip.putNextEntry(new ZipEntry("photo.jpg"));
				zip.write(photoJpg);
			}
			if (maskPng != null) {
				zip.putNextEntry(new ZipEntry("mask.png"));
				zip.write(maskPng);
			}
		}
		return file;
	}

	/** A landscape zip: a photo of the colour and a mask whose top half is opaque. */
	public static File zip(File file, int width, int height, int color) throws IOException {
		return zip(file, compress(bitmap(width, height, color, color), Bitmap.CompressFormat.JPEG),
				compress(bitmap(width, height, Color.TRANSPARENT, Color.BLACK), Bitmap.CompressFormat.PNG));
	}

	/** Starts the task and runs the main Looper until the task ends. */
	public static void run(d task) {
		boolean[] ended = {false};
		task.onFinishSignal.a(event -> ended[0] = true);
		task.onErrorSignal.a(event -> ended[0] = true);
		task.start();
		idleUntil(() -> ended[0]);
	}

	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texture's pixel is the colour, with room for JPEG's loss. */
	public static void assertColor(int expected, int actual) {
		int[] shifts = {24, 16, 8, 0};
		for (int shift : shifts) {
			assertEquals("colour " + Integer.toHexString(actual), expected >>> shift & 0xff, actual >>> shift & 0xff, 12);
		}
	}
}
