package rs.lib.util;

public class h {
	/** Memory still available to the process, in MB. */
	public static long a() {
		Runtime r = Runtime.getRuntime();
		return (r.maxMemory() - r.totalMemory() + r.freeMemory()) / (1024 * 1024);
	}
}
