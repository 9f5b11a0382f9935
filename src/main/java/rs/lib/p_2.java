package rs.lib;

import android.content.Context;

/**
 * Holds the Android Context, which the library's caller hands in once with a(Context).
 */
public class p_2 {
	private static p_2 ourInstance;
	private final Context myContext;

	private p_2(Context context) {
		myContext = context;
	}

	public static void a(Context context) {
		ourInstance = new p_2(context);
	}

	public static p_2 b() {
		return ourInstance;
	}

	public Context e() {
		return myContext;
	}
}
