package evrilio.talren.business.control;

import evrilio.common.Sequence;

/**
 * A set of {@link Control} objects filled by the {@link Controllable} objects of a project
 * (see {@link Controllable#getControls(ControlSet)}), that gives the failed ones and sums them up.
 * @see DefaultControlSet
 */
public interface ControlSet {
	/**
	 * Adds a control to this set.
	 * @param control the control to add
	 */
	void addControl(Control<?> control);

	/**
	 * Returns the controls of this set whose condition is not verified.
	 * @return the failed controls, in the order they were added
	 */
	Sequence<Control<?>> getFailedControls();

	/**
	 * Indicates if every control of this set is verified.
	 * @return true if no control failed
	 */
	boolean isPassed();

	/**
	 * Indicates if at least one failed control is an {@link ControlGravity#ERROR}.
	 * @return true if a failed control is an error
	 */
	boolean isInError();

	/**
	 * Returns an html text listing the failed controls grouped by gravity.
	 * @return the html text, or null if every control is verified
	 */
	String compileControlsToString();

	/**
	 * Returns the worst gravity of the failed controls.
	 * @return the worst gravity, or null if every control is verified
	 */
	ControlGravity getWorstGravity();
}
