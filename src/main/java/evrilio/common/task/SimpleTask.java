package evrilio.common.task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a single task: it holds the whiteboard and the state flags that the run() of the
 * concrete task reads and sets.
 */
public abstract class SimpleTask implements Task {
	/**
	 * The whiteboard on which the messages are written; null until the task is handed to a dialog
	 * or a group.
	 */
	protected Whiteboard whiteboard;
	/**
	 * Set by stop(); run() checks it between its steps and returns.
	 */
	protected final AtomicBoolean stopped;
	/**
	 * Set by run() when it ends.
	 */
	protected volatile boolean finished;
	/**
	 * Set by run() when it fails.
	 */
	protected volatile boolean onError;
	/**
	 * True if stop() marks the task finished at once, for the tasks whose run() returns on a stop
	 * without setting finished; false if run() sets finished itself on every path.
	 */
	private final boolean finishedOnStop;

	/**
	 * Constructor.
	 *
	 * @param finishedOnStop True if stopping the task marks it finished at once.
	 */
	public SimpleTask(final boolean finishedOnStop) {
		this.whiteboard = null;
		this.stopped = new AtomicBoolean(false);
		this.finished = false;
		this.onError = false;
		this.finishedOnStop = finishedOnStop;
	}

	@Override
	public Task setWhiteboard(final Whiteboard whiteboard) {
		// Returns this so the call can be chained.
		this.whiteboard = whiteboard;
		return this;
	}

	@Override
	public boolean isFinished() {
		return this.finished;
	}

	@Override
	public boolean isOnError() {
		return this.onError;
	}

	@Override
	public void stop() {
		this.stopped.set(true);
		// With finishedOnStop false, isFinished() stays false until run() sets it, so a poller
		// waits for run() to end.
		if (this.finishedOnStop) {
			this.finished = true;
		}
	}
}
