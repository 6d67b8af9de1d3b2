package evrilio.talren.business.control;

/**
 * An action that a {@link Control} offers to help the user solve the problem that it found
 * (for instance, selecting the object at fault).
 * @see Control#getAction()
 * @see NullControlAction
 */
public interface ControlAction {
	/**
	 * Executes the action.
	 */
	void doAction();
}
