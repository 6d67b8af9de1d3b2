package evrilio.common.task;

/**
 * What is done when the user selects a {@link Box} in the dialog: its panel is shown in the
 * information area, then the action is run.
 */
public interface BoxSelectionAction {
	/**
	 * @return A new panel to show in the information area of the dialog.
	 */
	public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel();

	/**
	 * The action done after the panel is shown.
	 */
	public void action();
}
