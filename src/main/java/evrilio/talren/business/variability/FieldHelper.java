package evrilio.talren.business.variability;

import evrilio.common.Formatter;

/**
 * Paramètres qui aident à la construction du champ Swing de saisie d'un paramètre variable.
 *
 * @see ParameterDescriptor#getFieldHelper()
 */
public interface FieldHelper {

	/**
	 * @return Le champ peut-il être laissé vide ?
	 */
	boolean isBlankableField();

	/**
	 * @return Valeur minimale acceptée par le champ.
	 */
	double getFieldMin();

	/**
	 * @return Valeur maximale acceptée par le champ.
	 */
	double getFieldMax();

	/**
	 * @return Pas d'incrémentation du champ.
	 */
	double getFieldStep();

	/**
	 * @return Format d'affichage de la valeur.
	 */
	Formatter getFieldFormatter();

	/**
	 * @return Nom de la modification, pour l'annulation.
	 */
	String getFieldEditPresentationName();

}
