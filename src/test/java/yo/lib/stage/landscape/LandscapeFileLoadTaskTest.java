/*
 * Tests opening a landscape from a URI. A file URI of a valid zip should give a PhotoLandscape
 * whose texture is the photo with the mask applied. A content URI should first be copied under the
 * files dir and then opened. A file that is not a landscape should fall back to SkyLandscape, and
 * a content URI that can't be opened should end with an error. Each test sets the library's
 * Context and checks that the a_2.n thread counter ends where it began.
 */
package yo.lib.stage.landscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yo.lib.stage.landscape.LandscapeFiles.assertColor;
import static yo.lib.stage.landscape.LandscapeFiles.run;
import static yo.lib.stage.landscape.LandscapeFiles.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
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

import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.photo.PhotoLandscape;

@RunWith(RobolectricTestRunner.class)
public class LandscapeFileLoadTaskTest {
	@Rule
	public TemporaryFolder myTemp = new TemporaryFolder();
	private Context myContext;
	private int myThreadsBefore;

	@Before
	public void setUp() {
		myContext = RuntimeEnvironment.getApplication();
		// rs.lib code such as b_2's display metrics reads the Context through p_2, so it is set
		// before any task starts.
		p_2.a(myContext);
		myThreadsBefore = a_2.n;
	}

	@After
	public void threadCounterIsBalanced() {
		// A task that leaves a worker thread running changes a_2.n and fails here.
		assertEquals(myThreadsBefore, a_2.n);
	}

	private LandscapeFileLoadTask load(Uri uri) {
		LandscapeFileLoadTask task = new LandscapeFileLoadTask(new YoStage(), uri);
		run(task);
		return task;
	}

	private Uri content(byte[] bytes) {
		// The URI ends in the byte count, so two calls with bytes of equal length register a fresh
		// stream under the same URI.
		Uri uri = Uri.parse("content://landscapes/" + bytes.length);
		shadowOf(myContext.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
		return uri;
	}

	private static Bitmap texture(LandscapeFileLoadTask task) {
		// Valid only when the task made a PhotoLandscape; otherwise the cast throws.
		return ((PhotoLandscape) task.landscape).getTexture().b();
	}

	@Test
	public void opensFileIntoPhotoLandscapeWithComposedTexture() throws Exception {
		LandscapeFileLoadTask task = load(Uri.fromFile(zip(myTemp.newFile(), 200, 100, Color.RED)));

		assertNull(task.getError());
		Bitmap texture = texture(task);
		assertEquals(200, texture.getWidth());
		assertEquals(100, texture.getHeight());
		// The mask's bottom half is transparent, so the photo shows there as red; its top half is
		// opaque, and there the texture's alpha is expected to be 0.
		assertColor(Color.RED, texture.getPixel(100, 90));
		assertEquals(0, Color.alpha(texture.getPixel(100, 10)));
	}

	@Test
	public void importsContentUriAndOpensTheCopy() throws Exception {
		byte[] bytes = Files.readAllBytes(zip(myTemp.newFile(), 200, 100, Color.BLUE).toPath());

		LandscapeFileLoadTask task = load(content(bytes));

		assertNull(task.getError());
		assertColor(Color.BLUE, texture(task).getPixel(100, 90));
		// LandscapeRepository.newFile gives this name for prefix landscape and 4 digits when no
		// file exists yet, so this is the first copy.
		File copy = new File(myContext.getFilesDir(), "landscapes/landscape0001");
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void fileThatIsNotALandscapeGivesSkyLandscape() throws Exception {
		File file = myTemp.newFile();
		Files.write(file.toPath(), "not a zip".getBytes());

		LandscapeFileLoadTask task = load(Uri.fromFile(file));

		// The failed info check is expected to give no error, only a SkyLandscape in its place.
		assertNull(task.getError());
		assertTrue(task.landscape instanceof SkyLandscape);
	}

	@Test
	public void contentThatCannotBeOpenedEndsWithInfoNotLoaded() {
		Uri uri = Uri.parse("content://landscapes/denied");
		// The supplier throws when the stream is opened, so the content is never read.
		shadowOf(myContext.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			throw new SecurityException("denied");
		});

		LandscapeFileLoadTask task = load(uri);

		// Unlike a file that is not a landscape, this ends the whole task with an error and no
		// landscape.
		assertEquals("info NOT loaded", task.getError().getMessage());
		assertNull(task.landscape);
	}

	@Test
	public void importTaskCopiesOnlyContentUris() throws Exception {
		LandscapeImportTask fileImport = new LandscapeImportTask(Uri.parse("file:///sdcard/a.zip"));
		run(fileImport);
		// A file URI is not copied: the error names the scheme and there is no result URI.
		assertEquals("Unknown uri scheme file", fileImport.getError().getMessage());
		assertNull(fileImport.getResultUri());

		byte[] bytes = {1, 2, 3};
		run(new LandscapeImportTask(content(bytes)));
		// The same bytes under the same URI again; the first copy took 0001, so this one is
		// expected at 0002 without overwriting it.
		LandscapeImportTask second = new LandscapeImportTask(content(bytes));
		run(second);
		File copy = new File(myContext.getFilesDir(), "landscapes/landscape0002");
		assertEquals(Uri.fromFile(copy), second.getResultUri());
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
	}
}
