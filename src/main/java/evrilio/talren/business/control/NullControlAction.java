package evrilio.talren.business.control;

/**
 * The {@link ControlAction} of the controls that offer no action: it does nothing.
 */
public class NullControlAction implements ControlAction {
	/**
	 * Constructor
	 */
	public NullControlAction() {
	}

	/*
	 * (non-Javadoc)
	 * @see ControlAction#doAction()
	 */
	@Override
	public void doAction() {
		// Nothing to do.
	}
}
