package evrilio.common;

/**
 * The progress of a long work, written by the worker and read by whoever shows it; the reader
 * may ask the worker to stop.
 */
public class ProgressMonitor {
	/**
	 * Volatile so the reader's thread sees the worker's writes without a lock; the two fields are
	 * not updated together.
	 */
	private volatile boolean stopped;
	private volatile double percentage;

	/**
	 * Create a monitor of a work not started.
	 */
	public ProgressMonitor() {
		this.stopped = false;
		this.percentage = 0;
	}

	/**
	 * The work has started.
	 */
	public void setStarted() {
		// A stop already asked for is kept.
		this.percentage = 0;
	}

	/**
	 * The work has ended.
	 *
	 * @return this monitor
	 */
	public ProgressMonitor setFinished() {
		this.percentage = 100;
		return this;
	}

	/**
	 * @param percentage How much of the work is done, from 0 to 100.
	 */
	public void setPercentage(final double percentage) {
		this.percentage = percentage;
	}

	/**
	 * @return How much of the work is done, from 0 to 100.
	 */
	public double getPercentage() {
		return this.percentage;
	}

	/**
	 * Ask the work to stop.
	 */
	public void setStopped() {
		this.stopped = true;
	}

	/**
	 * @return True if the work was asked to stop.
	 */
	public boolean isStopped() {
		return this.stopped;
	}
}
