/*
 * Tests the photo texture task made by PhotoLandscapeTextureLoadTask.Builder, which reads
 * photo.jpg and mask.png from a zip given by file URI. The cases cover scaling to the display,
 * turning the photo by its EXIF orientation, fitting the mask to the photo and using the photo
 * alone when there is no mask. Error cases check the message or type and that the texture got
 * nothing. Cancelling checks that there is a single finish. Each test checks that the a_2.n thread
 * counter is back where it began.
 */
package yo.lib.stage.landscape.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yo.lib.stage.landscape.LandscapeFiles.assertColor;
import static yo.lib.stage.landscape.LandscapeFiles.bitmap;
import static yo.lib.stage.landscape.LandscapeFiles.compress;
import static yo.lib.stage.landscape.LandscapeFiles.idleUntil;
import static yo.lib.stage.landscape.LandscapeFiles.run;
import static yo.lib.stage.landscape.LandscapeFiles.zip;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.a_2;
import rs.lib.p_2;
import rs.lib.t.d;

import yo.lib.stage.landscape.LandscapeInfo;

@RunWith(RobolectricTestRunner.class)
public class PhotoLandscapeTextureLoadTaskTest {
	@Rule
	public TemporaryFolder myTemp = new TemporaryFolder();
	/**
	 * One texture per test instance; loops that run several tasks reuse it, so a null check after
	 * a later run also shows that no earlier run in the loop filled it.
	 */
	private final rs.lib.q.a_2 myTexture = new rs.lib.q.a_2();
	private int myThreadsBefore;

	@Before
	public void setUp() {
		p_2.a(RuntimeEnvironment.getApplication());
		myThreadsBefore = a_2.n;
	}

	@After
	public void threadCounterIsBalanced() {
		assertEquals(myThreadsBefore, a_2.n);
	}

	private d task(File file) {
		return new PhotoLandscapeTextureLoadTask.Builder(myTexture, new LandscapeInfo(Uri.fromFile(file).toString())).create();
	}

	private Bitmap load(File file) {
		d task = task(file);
		run(task);
		assertNull(task.getError());
		// The texture keeps a copy of what it is given, so this is the composed bitmap, or null if
		// nothing was handed over.
		return myTexture.b();
	}

	@Test
	public void composesPhotoAndMaskAtTheDisplaysSampleSize() throws Exception {
		// 1000 is over twice the display's longer side, 470
		Bitmap texture = load(zip(myTemp.newFile(), 1000, 200, Color.GREEN));

		// Halving is expected, so 1000x200 gives 500x100; the mask is brought to the same size, so
		// its opaque top half still clears row 10.
		assertEquals(500, texture.getWidth());
		assertEquals(100, texture.getHeight());
		assertEquals(0, Color.alpha(texture.getPixel(250, 10)));
		assertColor(Color.GREEN, texture.getPixel(250, 90));
	}

	@Test
	public void photoIsTurnedByItsExifOrientation() throws Exception {
		// red on top, to be turned clockwise to the right
		File jpg = myTemp.newFile();
		Files.write(jpg.toPath(), compress(bitmap(200, 100, Color.BLUE, Color.RED), CompressFormat.JPEG));
		ExifInterface exif = new ExifInterface(jpg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		// Only the EXIF tag changes; the pixels stay 200x100 with red on top, so the task must
		// read the tag to turn them.
		exif.saveAttributes();
		// The mask is 100x200, the photo's size after the turn, and fully transparent, so it
		// clears nothing.
		byte[] mask = compress(bitmap(100, 200, Color.TRANSPARENT, Color.TRANSPARENT), CompressFormat.PNG);

		Bitmap texture = load(zip(myTemp.newFile(), Files.readAllBytes(jpg.toPath()), mask));

		assertEquals(100, texture.getWidth());
		assertEquals(200, texture.getHeight());
		// Turned 90 degrees clockwise, the top rows become the right columns: x 80 of 100 is in
		// the red half, x 20 in the blue.
		assertColor(Color.RED, texture.getPixel(80, 100));
		assertColor(Color.BLUE, texture.getPixel(20, 100));
	}

	@Test
	public void maskIsBroughtToThePhotosSize() throws Exception {
		byte[] photo = compress(bitmap(200, 100, Color.GREEN, Color.GREEN), CompressFormat.JPEG);
		// One mask at half the photo's width and one at twice it; both must be scaled to 200x100
		// so that their halves line up with the photo's.
		for (int maskWidth : new int[] {100, 400}) {
			byte[] mask = compress(bitmap(maskWidth, maskWidth / 2, Color.TRANSPARENT, Color.BLACK), CompressFormat.PNG);

			Bitmap texture = load(zip(myTemp.newFile(), photo, mask));

			assertEquals(200, texture.getWidth());
			// Row 10 lies in the mask's opaque top half after scaling, so it is cleared; row 90
			// keeps the photo.
			assertEquals(0, Color.alpha(texture.getPixel(150, 10)));
			assertColor(Color.GREEN, texture.getPixel(150, 90));
		}
	}

	@Test
	public void withoutAMaskTheTextureIsThePhoto() throws Exception {
		// zip leaves out the null mask, so the archive holds only photo.jpg; unlike
		// LandscapeInfoLoadTask, which would reject it, this task is expected to succeed.
		Bitmap texture = load(zip(myTemp.newFile(), compress(bitmap(200, 100, Color.GREEN, Color.GREEN), CompressFormat.JPEG), null));

		assertEquals(200, texture.getWidth());
		// Row 10 would be cleared by a mask like the others, but here it keeps the photo's colour.
		assertColor(Color.GREEN, texture.getPixel(150, 10));
	}

	@Test
	public void toNearestPower2RoundsAsDocumented() {
		// 0 gives 1; 5 rounds down to 4 or up to 8 depending on the flag; 4, already a power of
		// two, stays 4 when rounding up.
		assertEquals(1, PhotoLandscapeTextureLoadTask.toNearestPower2(0, true));
		assertEquals(4, PhotoLandscapeTextureLoadTask.toNearestPower2(5, false));
		assertEquals(8, PhotoLandscapeTextureLoadTask.toNearestPower2(5, true));
		assertEquals(4, PhotoLandscapeTextureLoadTask.toNearestPower2(4, true));
	}

	@Test
	public void missingFileOrEntryEndsWithError() throws Exception {
		File missing = new File(myTemp.getRoot(), "missing.zip");
		d task = task(missing);
		run(task);
		// The expected message names the file URI of the missing zip.
		assertEquals("file NOT found " + Uri.fromFile(missing), task.getError().getMessage());
		assertNull(myTexture.b());

		byte[] photo = compress(bitmap(200, 100, Color.GREEN, Color.GREEN), CompressFormat.JPEG);
		// The first zip holds mask.png with JPEG bytes but no photo.jpg; the second has a mask.png
		// that is not an image. Both must end with an IOException.
		for (File file : new File[] {zip(myTemp.newFile(), null, photo), zip(myTemp.newFile(), photo, "not an image".getBytes())}) {
			task = task(file);
			run(task);
			assertTrue(task.getError() instanceof IOException);
			assertNull(myTexture.b());
		}
	}

	@Test
	public void cancelledTaskGivesTheTextureNothing() throws Exception {
		d task = task(zip(myTemp.newFile(), 200, 100, Color.GREEN));
		int[] finishes = {0};
		// Counts finishes only; cancel sets no error, so it fires onFinishSignal.
		task.onFinishSignal.a(event -> finishes[0]++);
		task.start();
		task.cancel();
		// Waits for the worker threads to end rather than for a signal, since cancel already fired
		// the only finish.
		idleUntil(() -> a_2.n == myThreadsBefore);
		assertTrue(task.isCancelled());
		// A later done or errorFinish from the task's own work is dropped by the myIsFinished
		// check in d.finish.
		assertEquals("finishes once", 1, finishes[0]);
		assertNull(myTexture.b());
	}
}
