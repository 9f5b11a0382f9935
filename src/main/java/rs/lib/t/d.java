/*
 * start binds a new thread controller to the calling thread's Looper, then runs the doInit and
 * doStart hooks. Subclasses end through done, errorFinish or cancel, and all three lead to finish.
 * finish lets doFinish see the event before the listeners do.
 */
package rs.lib.t;

import rs.lib.i.c;

/** A task: started once, it finishes once, on onErrorSignal when it has an error, else on onFinishSignal. */
public class d {
	public final c onFinishSignal = new c();
	public final c onErrorSignal = new c();
	protected String myName;
	protected b myThreadController;
	protected boolean myIsCancelled;
	protected Exception myError;
	private boolean myIsFinished;

	public void start() {
		myThreadController = new b();
		doInit();
		doStart();
	}

	protected void doInit() {
	}

	protected void doStart() {
	}

	public void cancel() {
		// Cancel sets no error, so its listeners hear onFinishSignal, not onErrorSignal.
		myIsCancelled = true;
		finish();
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	public Exception getError() {
		return myError;
	}

	public void errorFinish(Exception error) {
		myError = error;
		finish();
	}

	public void done() {
		finish();
	}

	public void finish() {
		if (myIsFinished) return;
		myIsFinished = true;
		e event = new e();
		doFinish(event);
		(myError != null ? onErrorSignal : onFinishSignal).b(event);
	}

	protected void doFinish(e event) {
	}
}
