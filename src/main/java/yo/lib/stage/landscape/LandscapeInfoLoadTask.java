/*
 * The check runs synchronously inside doStart and ends the task before start returns.
 */
package yo.lib.stage.landscape;

import android.net.Uri;

import java.io.IOException;
import java.util.zip.ZipFile;

import rs.lib.t.d;

/** Reads a landscape file's info: the file must be a zip holding photo.jpg and mask.png. */
public class LandscapeInfoLoadTask extends d {
	private final Uri myUri;
	private LandscapeInfo myResult;

	public LandscapeInfoLoadTask(Uri uri) {
		myUri = uri;
		myName = "LandscapeInfoLoadTask, uri:" + uri;
	}

	@Override
	protected void doStart() {
		// Only the URI's path is read, so a URI with no local file fails here.
		try (ZipFile zip = new ZipFile(myUri.getPath())) {
			if (zip.getEntry("photo.jpg") == null || zip.getEntry("mask.png") == null) {
				throw new IOException("Not a landscape file, uri=" + myUri);
			}
		} catch (IOException e) {
			// A missing file or a file that is not a zip also raises an IOException, so it ends
			// here.
			errorFinish(e);
			return;
		}
		myResult = new LandscapeInfo(myUri.toString());
		done();
	}

	public LandscapeInfo getResult() {
		return myResult;
	}
}
