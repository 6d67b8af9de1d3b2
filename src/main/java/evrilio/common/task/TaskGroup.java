package evrilio.common.task;

import java.awt.Color;

/**
 * A task that runs its sub-tasks in order inside a {@link Box} of its own, which the user can
 * select in the dialog to see the panel of the group.
 */
public abstract class TaskGroup extends TaskList {
	/**
	 * Constructor.
	 *
	 * @param tasks The sub-tasks to run in order.
	 */
	public TaskGroup(final Task... tasks) {
		super(tasks);
	}

	/**
	 * @return The color of the box of the group.
	 */
	public abstract Color getBoxColor();

	/**
	 * @return The action done when the box of the group is selected.
	 */
	protected abstract BoxSelectionAction getBoxSelectionAction();

	/**
	 * The sub-tasks write inside the box of the group, which is closed once they have ended.
	 */
	@Override
	protected void runTasks(final Whiteboard target) {
		final Box box = new Box(getBoxColor(), getBoxSelectionAction());
		// Added before the sub-tasks run, so the box shows at once and fills as they write.
		target.addContent(box);
		super.runTasks(new DefaultWhiteboard(box));
		// Reached once runTasks() returns, whether the sub-tasks ended normally, on error or on a
		// stop; the frame then becomes solid.
		box.setConsumed();
	}
}
