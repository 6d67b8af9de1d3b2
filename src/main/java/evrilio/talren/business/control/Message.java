package evrilio.talren.business.control;

/**
 * A message given while the calculation input is being written (see KernelCompilator and
 * TA2Encoder), with its text and its {@link ControlGravity}.
 */
public class Message {
	/** The text of the message. */
	private final String message;

	/** The gravity of the message. */
	private final ControlGravity gravity;

	/**
	 * Constructor
	 * @param message the text of the message
	 * @param gravity the gravity of the message
	 */
	public Message(final String message, final ControlGravity gravity) {
		// Both fields are final and set only here; neither is checked for null, so getGravity()
		// returns whatever was given, null included.
		this.message = message;
		this.gravity = gravity;
	}

	/**
	 * Returns the text of the message.
	 * @return the text of the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the gravity of the message.
	 * @return the gravity of the message
	 */
	public ControlGravity getGravity() {
		return gravity;
	}

}
