package evrilio.talren.business.control;

import evrilio.common.Nameable;

/**
 * An interface that describe a condition to answer to check the validity of an object
 * A {@link Control} object contains is condition and serve several information on it :
 * i.e. and what object is interested by it.
 * @param <C> the {@link Controllable} type controlled by this instance
 * @see AbstractCachedControl
 */
public interface Control<C extends Controllable> {
	/**
	 * Returns the controlled {@link Controllable} object.
	 * @return the controlled {@link Controllable} object.
	 */
	C getControllable();

	/**
	 * Returns the {@link Nameable} second object controlled by this intance.
	 * @return the {@link Nameable} second object controlled by this intance or null.
	 */
	Nameable getSecondConcernedObject();

	/**
	 * Checks if the controlled condition is in verified.
	 * @return true if the controlled condition is in verified else false.
	 */
	boolean isPassed();

	/**
	 * Returns the {@link ControlGravity} associed to this instance.
	 * @return the {@link ControlGravity} to associate to this instance.
	 */
	ControlGravity getGravity();

	/**
	 * Returns the message to display in order to inform the condition state.
	 * If the condition is correct, this method can return null.
	 * @return a {@link String} describing the instance state.
	 */
	String getMessage();

	/**
	 * Returns the {@link ControlAction} to execute in order to solve the problem.
	 * If the condition is correct, a {@link NullControlAction} object can be returned.
	 * @return a {@link NullControlAction} describing an action to execute to finded solution to resolve condition error.
	 */
	ControlAction getAction();

	/**
	 * Returns <code>true</code> if <i>the condition can only be verified during calculation</i>, <code>false</code> otherwise.
	 * @return <code>true</code> if <i>the condition can only be verified during calculation</i>, <code>false</code> otherwise.
	 */
	default boolean isPotentiallyCritical() { return false; }
}
