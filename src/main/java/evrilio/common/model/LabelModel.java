package evrilio.common.model;

/**
 * The source of the text of a label, read each time the label is shown.
 */
public interface LabelModel {
	/**
	 * @return The text of the label.
	 */
	public String getText();
}
