package evrilio.common.task;

/**
 * A piece of work run on its own thread by a {@link TaskDialog}, which writes its messages on a
 * {@link Whiteboard} and is polled until it is finished.
 */
public interface Task extends Runnable {
	/**
	 * Set the whiteboard on which the task writes its messages.
	 *
	 * @param whiteboard The whiteboard.
	 *
	 * @return This task.
	 */
	public Task setWhiteboard(Whiteboard whiteboard);

	/**
	 * @return True once the task has ended, normally, on error or because it was stopped.
	 */
	public boolean isFinished();

	/**
	 * @return True if the task encountered a problem; the tasks after it are then not run.
	 */
	public boolean isOnError();

	/**
	 * Ask the task to end as soon as possible.
	 */
	public void stop();

	/**
	 * Refresh the messages that change while the task runs (such as a percentage).
	 */
	public void updateMessages();
}
