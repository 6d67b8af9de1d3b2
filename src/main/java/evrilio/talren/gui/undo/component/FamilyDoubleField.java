package evrilio.talren.gui.undo.component;

import evrilio.common.Formatter;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.variability.ParameterDescriptor;

/**
 * Champ réel d'une famille : il édite la valeur initiale de l'opérateur, et porte le greffon qui
 * montre et édite la variation et les exceptions de cet opérateur.
 */
@SuppressWarnings("serial")
public class FamilyDoubleField extends DoubleField {
	public FamilyDoubleField(final DoubleSource source, final ParameterDescriptor<?> parameterDescriptor,
		final DoubleOperator operator) {
		super(source, parameterDescriptor);
		// Both constructors install the same plugin after the field is built; a new constructor
		// must do the same, or the field loses the editing of the operator's variation and
		// exceptions.
		installPlugin(new FamilyComponent.DoubleOperatorPlugin(operator, this));
	}

	public FamilyDoubleField(final DoubleSource source, final double min, final double max, final double step,
		final Formatter formatter, final String editPresentationName, final DoubleOperator operator) {
		super(source, min, max, step, formatter, editPresentationName);
		installPlugin(new FamilyComponent.DoubleOperatorPlugin(operator, this));
	}
}
