package evrilio.talren.business.variability;

import java.util.Random;

/**
 * Paramètres qui aident à la construction de l'algorithme génétique qui cherche le point de
 * conception d'une étude par surface de réponse.
 *
 * @see ParameterDescriptor#getGeneticAlgorithmHelper()
 */
public interface GeneticAlgorithmHelper {

	/**
	 * @param random Générateur aléatoire.
	 * @return Nouvelle valeur tirée au hasard dans le domaine usuel du paramètre.
	 */
	double generateNewValue(Random random);

	/**
	 * @param value Valeur testée.
	 * @return La valeur est-elle acceptable pour ce paramètre ?
	 */
	boolean isValueCorrect(double value);

	/**
	 * @param random Générateur aléatoire.
	 * @param resultCarousel Résultats des calculs de l'itération, pour ce paramètre.
	 * @return Valeur prise quand l'algorithme ne trouve pas de solution.
	 */
	double generateDefaultValue(Random random, ResultCarousel resultCarousel);

}
