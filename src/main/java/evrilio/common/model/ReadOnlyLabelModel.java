package evrilio.common.model;

/**
 * A label model whose text is only computed, never typed by the user.
 */
public abstract class ReadOnlyLabelModel implements LabelModel {
}
