package evrilio.talren.business.control;

/**
 * The only difference with {@link DefaultControlSet} is that once an added
 * control is an error and is not satisfied, an {@link ErrorAddedException} is
 * thrown (after the control has been added).
 */
public class OptimizedControlSet extends DefaultControlSet {
	@Override
	public void addControl(Control<?> addedControl) {
		// A failing error is still added before the throw, so the set keeps it and callers can
		// read it after catching the exception.
		if (addedControl.getGravity() == ControlGravity.ERROR && !addedControl.isPassed()) {
			super.addControl(addedControl);

			throw new ErrorAddedException();
		}

		super.addControl(addedControl);
	}

	/**
	 * Thrown when an {@link #addControl(Control) added control} is not satisfied
	 * and is an error.
	 */
	public static class ErrorAddedException extends IllegalArgumentException {
	}
}
