package evrilio.talren.gui.undo.component;

import evrilio.common.Formatter;
import evrilio.talren.business.family.PointOperator;

/**
 * Champ d'une coordonnée du point initial d'une famille, avec le greffon qui montre et édite la
 * variation et les exceptions de l'opérateur de point.
 */
@SuppressWarnings("serial")
public class FamilyBlankablePointField extends BlankableDoubleField {
	public FamilyBlankablePointField(final BlankableDoubleSource source, final double min, final double max,
		final double step, final Formatter formatter, final String editPresentationName, final PointOperator operator,
		final FamilyComponent.PointOperatorPlugin.Coordinate coordinate) {
		super(source, min, max, step, formatter, editPresentationName);
		// The plugin receives this field, so it is installed only after the super constructor has
		// built the field.
		installPlugin(new FamilyComponent.PointOperatorPlugin(operator, coordinate, this));
	}
}
