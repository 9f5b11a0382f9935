package rs.lib.i;

/** An event that a signal hands to its listeners. */
public class b_2 {
}
