package rs.lib;

import android.util.Log;

public class a_2 {
	/** Worker threads running. */
	public static int n;
	/** Worker threads started. */
	public static int o;

	public static void a(String message) {
		Log.d("rs", message);
	}
}
