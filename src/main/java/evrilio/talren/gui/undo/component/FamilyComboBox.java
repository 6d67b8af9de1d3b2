package evrilio.talren.gui.undo.component;

import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.business.family.EnumOperator;

/**
 * Liste déroulante d'une famille : elle édite la valeur initiale de l'opérateur, et porte le greffon
 * qui montre et édite la variation et les exceptions de cet opérateur.
 *
 * @param <E> enum « Standard XML »
 */
@SuppressWarnings("serial")
public class FamilyComboBox<E extends Enum<E> & XMLExportableEnum<E>> extends UndoableEnumComboBox<E> {
	public FamilyComboBox(EnumSource<E> enumSource, Class<E> enumClass, String editPresentationName, EnumOperator<E> operator) {
		super(enumSource, enumClass, editPresentationName);
		// The plugin is installed once the combo box exists, because it is handed this component
		// along with the operator.
		installPlugin(new FamilyComponent.EnumOperatorPlugin<E>(operator, this));
	}
}
