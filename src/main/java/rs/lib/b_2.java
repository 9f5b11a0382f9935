package rs.lib;

import android.util.DisplayMetrics;

public class b_2 {
	private static DisplayMetrics a() {
		return p_2.b().e().getResources().getDisplayMetrics();
	}

	/** The display's width in pixels. */
	public static int c() {
		return a().widthPixels;
	}

	/** The display's height in pixels. */
	public static int d() {
		return a().heightPixels;
	}
}
