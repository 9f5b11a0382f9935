package rs.lib.i;

/** A listener of a signal. */
public interface d {
	void onEvent(b_2 event);
}
