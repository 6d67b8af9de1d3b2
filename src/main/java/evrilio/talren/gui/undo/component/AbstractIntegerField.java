package evrilio.talren.gui.undo.component;

/**
 * Base des champs a valeur entiere. La valeur est lue en base 10 ; un texte illisible est signale
 * par Integer.MAX_VALUE.
 */
@SuppressWarnings("serial")
public abstract class AbstractIntegerField<S extends AbstractIntegerField.AbstractIntegerSource> extends Field<S> {
	//============================================================================================================================
	// ATTRIBUTS
	//============================================================================================================================
	/**
	 * Dernière valeur qui a été validée par l'utilisateur et/ou renvoyée par la source.
	 */
	protected int lastCommitedValue;

	/**
	 * Valeurs minimale et maximale.
	 */
	protected final int min, max;

	//============================================================================================================================
	// CONSTRUCTEURS
	//============================================================================================================================
	protected AbstractIntegerField(S source, int min, int max, String editPresentationName) {
		super(source, editPresentationName);
		this.min = min;
		this.max = max;
		// La valeur de la source est ramenée dans l'intervalle, comme lors d'un updateValueFromSource().
		int value = source.getValue();
		// For min 0 and max 10, a source value of 15 gives 10 and -3 gives 0; the source itself is
		// not written.
		if (value < min)
			value = min;
		if (value > max)
			value = max;
		// From here on the committed value always lies between min and max.
		lastCommitedValue = value;
	}

	//============================================================================================================================
	// METHODES
	//============================================================================================================================
	/**
	 * Renvoie la valeur minimale du champ.
	 */
	public int getMin() {
		return min;
	}

	/**
	 * Renvoie la valeur maximale du champ.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * Transforme la chaine donnée en entier.
	 * @param value le nombre sous forme de texte
	 * @return l'entier lu, ou Integer.MAX_VALUE si la chaine n'a pas pu être analysée
	 */
	protected int formatValue(String value) {
		try {
			// Spaces around the number are accepted, so " 42 " gives 42, while "4.2" or "" gives
			// Integer.MAX_VALUE; a null value throws NullPointerException.
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException nfe) {
			// An out-of-range number such as "3000000000" also gives Integer.MAX_VALUE, as does a
			// typed "2147483647".
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Source d'une valeur entière.
	 */
	public static interface AbstractIntegerSource extends Field.Source {
		/**
		 * The value read from the source may lie outside min and max; the field brings it back
		 * into the interval.
		 */
		public int getValue();
		public void setValue(final int value);
	}
}
