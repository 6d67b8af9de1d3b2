package evrilio.common.task;

/**
 * The place where a {@link Task} writes its messages.
 */
public interface Whiteboard {
	/**
	 * Write a content (a text, or a box holding other contents) after the ones already written.
	 *
	 * @param content The content.
	 */
	public void addContent(Content content);

	/**
	 * Change the variable part of the {@link VariableText} written with the given key, as long as
	 * the ink is not dry.
	 *
	 * @param key The key of the variable text.
	 * @param value The new variable part.
	 */
	public void setVariableText(VariableText.Key key, String value);

	/**
	 * Fix the variable texts written so far: they can no longer be changed.
	 */
	public void dryInk();
}
