package rs.lib.q;

import rs.lib.t.d;

/** A task that loads a texture. */
public class b_2 extends d {
	protected final rs.lib.q.a_2 myBaseTexture;

	public b_2(rs.lib.q.a_2 texture) {
		myBaseTexture = texture;
	}

	public static abstract class a_2 {
		public abstract b_2 create();
	}
}
