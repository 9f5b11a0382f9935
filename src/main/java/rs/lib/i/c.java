package rs.lib.i;

import java.util.ArrayList;

/** A signal: hands each event to its listeners in the order they were added. */
public class c {
	private final ArrayList<d> myListeners = new ArrayList<>();

	public void a(d listener) {
		myListeners.add(listener);
	}

	public void b(b_2 event) {
		for (d listener : myListeners) {
			listener.onEvent(event);
		}
	}
}
