package evrilio.talren.business.control;

import evrilio.common.Nameable;

/**
 * This interface represents each an object than we can control to have informations on it.
 * These informations can be that the local modification is correct, that code execution can continue or else.
 * The {@link Controllable} objects are registered in a {@link ControlSet} to do their controls :
 * A control contains another object informations to indicates which objects it controls, a {@link ControlGravity} details its importance level, a message details than the controlled state.
 * @see ControlSet
 * @see Control
 */
public interface Controllable extends Nameable {
	/**
	 * Put the controls of this object into the given set
	 * @param controls the set receiving the controls
	 * @return same set but with more controls
	 */
	ControlSet getControls(ControlSet controls);
}
