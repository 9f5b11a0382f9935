package rs.lib.t;

import rs.lib.i.b_2;

/** The event that a task's signals carry. */
public class e extends b_2 {
}
