package evrilio.common.task;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A task that runs other tasks one after the other, on its own thread, writing their messages on
 * its whiteboard. As in the {@link TaskDialog}, a task on error or a stop ends the list.
 */
public class TaskList implements Task {
	private final Task[] tasks;
	protected Whiteboard whiteboard;
	private final AtomicBoolean stopped;
	private volatile boolean finished;
	private volatile boolean onError;
	/**
	 * Index of the running task, -1 when none is running.
	 */
	private volatile int currentTaskIndex;

	/**
	 * Constructor.
	 *
	 * @param tasks The tasks to run in order.
	 */
	public TaskList(final Collection<? extends Task> tasks) {
		// The order of the collection fixes the order in which the tasks run.
		this(tasks.toArray(new Task[tasks.size()]));
	}

	/**
	 * Constructor.
	 *
	 * @param tasks The tasks to run in order.
	 */
	protected TaskList(final Task... tasks) {
		this.tasks = tasks;
		this.whiteboard = null;
		this.stopped = new AtomicBoolean(false);
		this.finished = false;
		this.onError = false;
		this.currentTaskIndex = -1;
	}

	/**
	 * @return The tasks, in their order.
	 */
	public Task[] getTasks() {
		return this.tasks;
	}

	@Override
	public Task setWhiteboard(final Whiteboard whiteboard) {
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
		// Read once into a local: runTasks() may reset it to -1 between the check and the use.
		final int index = this.currentTaskIndex;
		if (index != -1) {
			this.tasks[index].stop();
		}
		// Marked finished at once, even though the current sub-task may still be returning.
		this.finished = true;
	}

	@Override
	public void run() {
		runTasks(this.whiteboard);
		// Also reached after a stop or an error.
		this.finished = true;
	}

	/**
	 * Run the tasks one after the other, each writing on its own whiteboard above the given one.
	 *
	 * @param target The whiteboard or list on which the tasks write.
	 */
	protected void runTasks(final Whiteboard target) {
		// A stop is seen before the next task starts; the running task is stopped by stop()
		// itself.
		for (int i = 0; i < this.tasks.length && !this.stopped.get(); i++) {
			// A fresh whiteboard per task, so drying its ink fixes only that task's variable
			// texts.
			final Whiteboard subwhiteboard = new DefaultWhiteboard(target);
			this.tasks[i].setWhiteboard(subwhiteboard);
			// Set just before run() so that stop() and updateMessages() reach the running task.
			this.currentTaskIndex = i;
			// Called before and after run() so the messages show the starting and final state.
			this.tasks[i].updateMessages();
			this.tasks[i].run();
			this.tasks[i].updateMessages();
			this.currentTaskIndex = -1;
			subwhiteboard.dryInk();
			// An error ends the list and marks it on error; a stopped task does not.
			if (this.tasks[i].isOnError()) {
				this.onError = true;
				break;
			}
		}
	}

	@Override
	public void updateMessages() {
		final int index = this.currentTaskIndex;
		if (index != -1) {
			this.tasks[index].updateMessages();
		}
	}
}
