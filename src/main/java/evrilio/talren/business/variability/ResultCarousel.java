package evrilio.talren.business.variability;

import Jama.Matrix;
import evrilio.common.Sequence;

/**
 * Résultats des calculs d'une itération d'étude par surface de réponse, vus depuis un paramètre
 * variable. Les lignes de <code>g</code> suivent l'ordre des calculs de l'itération : la ligne 0
 * pour toutes les moyennes, puis, pour le paramètre i, la ligne 2i+1 à la moyenne moins un écart
 * type et la ligne 2i+2 à la moyenne plus un écart type.
 *
 * @see GeneticAlgorithmHelper#generateDefaultValue
 */
public class ResultCarousel {

	/** Résultats (F - 1) des calculs de l'itération. */
	private final Matrix g;

	/** Paramètre variable concerné. */
	private final VariableParameter variableParameter;

	/** Rang du paramètre parmi les paramètres variables. */
	private final int index;

	/** Demande-t-on la valeur la plus défavorable du paramètre ? */
	private final boolean demandingMostUnfavorableValue;

	/**
	 * @param g Résultats (F - 1) des calculs de l'itération.
	 * @param variableParameters Paramètres variables, dans l'ordre de l'étude.
	 * @param index Rang du paramètre concerné.
	 */
	public ResultCarousel(Matrix g, Sequence<VariableParameter> variableParameters, int index) {
		// By default the most unfavourable value is not asked for.
		this(g, variableParameters, index, false);
	}

	/**
	 * @param g Résultats (F - 1) des calculs de l'itération.
	 * @param variableParameters Paramètres variables, dans l'ordre de l'étude.
	 * @param index Rang du paramètre concerné.
	 * @param demandingMostUnfavorableValue Demande-t-on la valeur la plus défavorable ?
	 */
	public ResultCarousel(Matrix g, Sequence<VariableParameter> variableParameters, int index,
			boolean demandingMostUnfavorableValue) {
		this.g = g;
		// index must be a valid rank in variableParameters, and g must have at least 2 * index + 3
		// rows.
		this.variableParameter = variableParameters.get(index);
		this.index = index;
		this.demandingMostUnfavorableValue = demandingMostUnfavorableValue;
	}

	/**
	 * @return Demande-t-on la valeur la plus défavorable du paramètre ?
	 */
	public boolean isDemandingMostUnfavorableValue() {
		return demandingMostUnfavorableValue;
	}

	/**
	 * Compare le résultat obtenu avec le paramètre à sa moyenne plus un écart type à celui obtenu
	 * à sa moyenne moins un écart type.
	 *
	 * @return Effet d'une hausse du paramètre sur le coefficient de sécurité.
	 */
	public Tendency getTendency() {
		// Only column 0 is read. For index 1, rows 3 (mean minus one deviation) and 4 (mean plus
		// one deviation) are compared.
		double lower = g.get(2 * index + 1, 0);
		double upper = g.get(2 * index + 2, 0);
		// Equality is exact, with no tolerance. Any difference at all gives a tendency.
		if (upper > lower) {
			return Tendency.FAVORABLE;
		} else if (upper < lower) {
			return Tendency.UNFAVORABLE;
		} else {
			return Tendency.NEUTRAL;
		}
	}

	/**
	 * @return Valeur du paramètre décalée d'un écart type depuis sa moyenne courante, du côté qui
	 * diminue le coefficient de sécurité ; la moyenne courante si le paramètre est sans effet.
	 */
	public double getNextUnfavorableValue() {
		// For mean 30 and standard deviation 3: FAVORABLE gives 27, UNFAVORABLE gives 33, and
		// NEUTRAL gives 30.
		switch (getTendency()) {
		case FAVORABLE:
			return variableParameter.getCurrentMean() - variableParameter.getCurrentStandardDeviation();
		case UNFAVORABLE:
			return variableParameter.getCurrentMean() + variableParameter.getCurrentStandardDeviation();
		default:
			return variableParameter.getCurrentMean();
		}
	}

}
