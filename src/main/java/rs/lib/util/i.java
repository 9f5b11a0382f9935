package rs.lib.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class i {
	public static String a(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/** The largest power of two not above the value, and 1 below 1. */
	public static int a(int value) {
		return value < 1 ? 1 : Integer.highestOneBit(value);
	}
}
