package rs.lib.t;

import java.util.ArrayList;

import rs.lib.i.b_2;

/** A task made of child tasks: it is done when every child has finished, failed or not. */
public class a extends d {
	private final ArrayList<d> myChildren = new ArrayList<>();
	private int myUnfinishedCount;
	private boolean myIsStarted;

	public void add(d child) {
		myUnfinishedCount++;
		rs.lib.i.d listener = new rs.lib.i.d() {
			@Override
			public void onEvent(b_2 event) {
				myUnfinishedCount--;
				check();
			}
		};
		child.onFinishSignal.a(listener);
		child.onErrorSignal.a(listener);
		if (myIsStarted) {
			child.start();
		} else {
			myChildren.add(child);
		}
	}

	@Override
	protected void doStart() {
		myIsStarted = true;
		for (d child : myChildren) {
			child.start();
		}
		myChildren.clear();
		check();
	}

	private void check() {
		if (myIsStarted && myUnfinishedCount == 0) done();
	}
}
