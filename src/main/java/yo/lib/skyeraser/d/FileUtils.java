package yo.lib.skyeraser.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import yo.lib.utils.IoUtils;

public class FileUtils {
	/** Writes the stream to the file name in dir and closes both; false when it can't. */
	public static boolean saveStream(InputStream in, File dir, String name) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			// a copy loop, as InputStream.transferTo is on Android only from API 33
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			IoUtils.closeSilently(in);
			IoUtils.closeSilently(out);
		}
	}
}
