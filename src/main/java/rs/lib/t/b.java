package rs.lib.t;

import android.os.Handler;
import android.os.Looper;

/** Hands work back to the thread, with a Looper, that made it. */
public class b {
	private final Handler myHandler = new Handler(Looper.myLooper());

	public void c(Runnable r) {
		myHandler.post(r);
	}

	/** Whether the thread is gone, so nothing should be posted. */
	public boolean f() {
		return !myHandler.getLooper().getThread().isAlive();
	}
}
