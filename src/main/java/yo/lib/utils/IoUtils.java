package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
	/** Closes it; null and an IOException are passed over. */
	public static void closeSilently(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			// passed over
		}
	}
}
