package evrilio.common.task;

import javax.swing.text.Style;

/**
 * A text followed by a part that the task changes while it runs (a percentage for example),
 * through {@link Whiteboard#setVariableText(Key, String)} with the key of the text.
 */
public class VariableText extends Text {
	private final Key key;
	/**
	 * Volatile so that a value set while the task runs is seen by the thread that paints.
	 */
	private volatile String variableText;

	/**
	 * Constructor.
	 *
	 * @param text The fixed part of the text.
	 * @param style The style of the text.
	 * @param key The key under which the variable part is changed.
	 */
	public VariableText(final String text, final Style style, final Key key) {
		super(text, style);
		this.key = key;
		this.variableText = null;
	}

	/**
	 * @return The key of this text.
	 */
	public Key getKey() {
		return this.key;
	}

	/**
	 * Change the variable part of the text.
	 *
	 * @param variableText The new variable part.
	 */
	public void setVariableText(final String variableText) {
		this.variableText = variableText;
	}

	@Override
	public String getText() {
		final String variable = this.variableText;
		// Null means no variable part yet. Otherwise it follows after a space: "Copying" and "42%"
		// give "Copying 42%". The size changes with it, since it is measured from getText().
		return variable == null ? super.getText() : super.getText() + " " + variable;
	}

	/**
	 * The key under which a variable text is found on a whiteboard.
	 */
	public static interface Key {
	}

	/**
	 * A key known by its name.
	 */
	public static class DefaultKey implements Key {
		/**
		 * Without equals() or hashCode(), keys match by identity: the same instance must be used
		 * to write the text and to change it.
		 */
		private final String name;

		/**
		 * Constructor.
		 *
		 * @param name The name of the key.
		 */
		public DefaultKey(final String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}
}
