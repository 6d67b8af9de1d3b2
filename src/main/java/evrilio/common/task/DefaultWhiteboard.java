package evrilio.common.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A whiteboard that writes in a {@link List} (the list of a dialog, or a {@link Box}) or on
 * another whiteboard, and keeps the variable texts written through it until the ink dries.
 */
public class DefaultWhiteboard implements Whiteboard {
	private final List list;
	private final Whiteboard whiteboard;
	/**
	 * Holds only the variable texts written through this whiteboard, keyed by their key.
	 */
	private final Map<VariableText.Key, VariableText> wetTexts;

	/**
	 * Create a whiteboard writing in a list.
	 *
	 * @param list The list.
	 */
	public DefaultWhiteboard(final List list) {
		this.list = list;
		this.whiteboard = null;
		this.wetTexts = new ConcurrentHashMap<VariableText.Key, VariableText>();
	}

	/**
	 * Create a whiteboard writing on another whiteboard.
	 *
	 * @param whiteboard The other whiteboard.
	 */
	public DefaultWhiteboard(final Whiteboard whiteboard) {
		this.list = null;
		this.whiteboard = whiteboard;
		this.wetTexts = new ConcurrentHashMap<VariableText.Key, VariableText>();
	}

	@Override
	public void addContent(final Content content) {
		if (content instanceof VariableText) {
			// Registered here even when forwarding to another whiteboard, so each level keeps its
			// own map. A second text with the same key replaces the first, and only the newest one
			// can then be changed.
			this.wetTexts.put(((VariableText) content).getKey(), (VariableText) content);
		}
		if (this.list != null) {
			this.list.addContent(content);
		} else {
			this.whiteboard.addContent(content);
		}
	}

	@Override
	public void setVariableText(final VariableText.Key key, final String value) {
		final VariableText variableText = this.wetTexts.get(key);
		// Unknown keys and keys whose ink has dried are ignored.
		if (variableText != null) {
			variableText.setVariableText(value);
		}
	}

	@Override
	public void dryInk() {
		// The texts stay in the list; only their variable part can no longer be changed.
		this.wetTexts.clear();
	}
}
