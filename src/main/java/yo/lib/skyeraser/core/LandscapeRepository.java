package yo.lib.skyeraser.core;

import android.content.Context;

import java.io.File;

/** The app's landscape storage: a folder under the Context's files dir. */
public class LandscapeRepository {
	private final File myDir;

	public LandscapeRepository(Context context) {
		myDir = new File(context.getFilesDir(), "landscapes");
	}

	/** A file in the folder that doesn't exist yet, named from the prefix and the first free number. */
	public File newFile(String prefix, int digits) {
		for (int n = 1; ; n++) {
			File file = new File(myDir, prefix + String.format("%0" + digits + "d", n));
			if (!file.exists()) return file;
		}
	}
}
