package evrilio.talren.gui.undo.component;

import java.text.ParseException;

import evrilio.common.Formatter;

/**
 * Base for double fields whose value, min, max and step are stored only after a round trip through
 * the Formatter, so that comparisons with parsed user text are exact.
 */
@SuppressWarnings("serial")
public abstract  class AbstractDoubleField<S extends AbstractDoubleField.AbstractDoubleSource> extends Field<S> {
	//============================================================================================================================
	// ATTRIBUTS
	//============================================================================================================================
	/**
	 * Dernière valeur qui a été validée par l'utilisateur et/ou renvoyée par la source.
	 */
	protected double lastCommitedValue;
	
	/**
	 * Valeurs minimale et maximale. Ces valeurs ont été formatées par le Formatter.
	 */
	protected double min, max;
	
	/**
	 * Pas utilisé lors d'un déplacement avec la molette. Ce pas a été formaté par le Formatter.
	 */
	protected double step;
	
	/**
	 * Le Formatter utilisé pour transformer les nombres en texte entrable par l'utisateur, et réciproquement.
	 */
	protected Formatter formatter;
	
	//============================================================================================================================
	// CONSTRUCTORS
	//============================================================================================================================
	protected AbstractDoubleField(S source, double min, double max, double step, Formatter formatter, String editPresentationName){
		// The Field constructor runs first, so nothing here may rely on formatter before the null
		// check below.
		super(source, editPresentationName);
		if(formatter==null)
			throw new IllegalArgumentException("Formatter is null");
		this.formatter=formatter;
		// The source value is round-tripped through the formatter before validation; a value the
		// formatter cannot render or parse becomes NaN and is rejected just below.
		lastCommitedValue = formatValue(source.getValue());
		if(Double.isNaN(lastCommitedValue) || Double.isInfinite(lastCommitedValue))
			throw new IllegalArgumentException("Value given by the source is invalid ("+lastCommitedValue+")");
		// The parameter min is overwritten with its formatted form before being checked, so the
		// error message shows the formatted value, not the one passed in.
		min=formatValue(min);
		if(Double.isNaN(min) || Double.isInfinite(min))
			throw new IllegalArgumentException("Min value is invalid ("+min+")");
		// The source value must already lie in [min, max]; unlike commitEdit, construction does
		// not clamp.
		if(lastCommitedValue<min)
			throw new IllegalArgumentException("value given by the source is inferior to min value ("+lastCommitedValue+"<"+min+")");
		this.min=min;
		// Max is checked against the source value but never against min; a max below min is
		// accepted here.
		max=formatValue(max);
		if(Double.isNaN(max) || Double.isInfinite(max))
			throw new IllegalArgumentException("Max value is invalid ("+max+")");
		if(lastCommitedValue>max)
			throw new IllegalArgumentException("value given by the source is superior to max value ("+lastCommitedValue+">"+max+")");
		this.max=max;
		// Step is only required to be finite; zero or negative values pass.
		step = formatValue(step);
		if(Double.isNaN(step) || Double.isInfinite(step))
			throw new IllegalArgumentException("Step value is invalid ("+step+")");
		this.step=step;
	}
	
	//============================================================================================================================
	// METHODES
	//============================================================================================================================
	//--------------------------------------------
	// GETTERS
	//--------------------------------------------
	/**
	 * Renvoie la valeur minimale du champ.
	 */
	public double getMin(){
		return min;
	}
	
	/**
	 * Renvoie la valeur maximale du champ.
	 */
	public double getMax(){
		return max;
	}
	
	/**
	 * Renvoie le pas utilisé lors d'un déplacement avec la molette de la souris.
	 */
	public double getStep(){
		return step;
	}
	
	/**
	 * Renvoie le Formatter utilisé par le champ.
	 */
	public Formatter getFormatter(){
		return formatter;
	}
	
	//--------------------------------------------
	// SETTERS
	//--------------------------------------------
	/**
	 * Change le Formatter utilisé par le champ. Si la valeur du champ était valide auparavant, et qu'elle est toujours
	 * valide, alors elle sera reformatée avec la nouvelle syntaxe. Sinon, l'effet du changement de Formatteur sera visible
	 * au prochain updateValueFromSource().
	 * Les valeurs minimales, maximales et le pas du champ seront également toutes reformatées avec cette nouvelle syntaxe.
	 * Les FieldChangeListeners seront notifiés si la valeur du champ a changé, ou s'il a commité une valeur pas encore comittée.
	 * @param formatter le nouveau Formatter à utiliser
	 * @exception IllegalArgumentException si le Formatter fourni est null
	 */
	public abstract void setFormatter(Formatter formatter);
	
	//============================================================================================================================
	// METHODES DE FORMATAGE
	//============================================================================================================================
	/**
	 * Transforme la chaine donnée en nombre à virgule flottante. Les "e" de la chaine sont d'abord remplacés par des "E".
	 * Le nombre est ensuite transformé en objet par le Formatter. Si cet objet est un Double, il est
	 * alors renvoyé. Sinon, la valeur Double.NaN est renvoyée.
	 * @param value le nombre sous forme de texte
	 * @return le nombre à virgule flottante correspondant à la chaine donnée, ou Double.NaN si la chaine n'a pas su être
	 * analysée par le Formatter
	 */
	protected double formatValue(String value){
		// Lowercase exponents are turned into uppercase before parsing, so "1e3" is read like
		// "1E3".
		value = value.replace("e", "E");
		Object object;
		try{object=formatter.stringToValue(value);}
		catch(ParseException pe){
			return Double.NaN;
		}
		// Only a Double result counts; any other type the formatter returns, such as a Long,
		// yields NaN.
		if(object instanceof Double)
			return (Double)object;
		return Double.NaN;
	}
	
	/**
	 * Transforme le nombre donné en chaine de caractères prête à être injectée dans le champ par le Formatter.
	 * @param value le nombre à virgule flottante qui va être utilisé comme source
	 * @return le nombre donné, formaté par le Formatter ; ou "NaN" si le nombre n'a pas pu être formaté par le Formatter
	 */
	protected String formatValueAsString(double value){
		// "NaN" is what the field shows when the value cannot be formatted.
		try {return formatter.valueToString(value);}
		catch(ParseException pe){return "NaN";}
	}
	
	/**
	 * Reformate le nombre donné avec le Formatter. Si le résultat ne peut être analysé par le Formatter, la valeur
	 * Double.NaN est renvoyée.
	 * Cette méthode utilise de fait le Formatter de manière croisée : elle transforme d'abord le nombre en chaine, puis
	 * analyse à nouveau cette chaine en nombre.
	 * @param value le nombre à reformater
	 * @return la valeur du nombre reformaté, ou Double.NaN si la chaine n'a pas su être analysée par le Formatter
	 */
	protected double formatValue(double value){
		// Round trip value to text to value. With a two-decimal formatter, 1.2345 comes back as
		// 1.23, so the result can differ from the input and is NaN if either direction fails.
		try {return formatValue(formatter.valueToString(value));}
		catch(ParseException pe){return Double.NaN;}
	}

	/**
	 * A source exposes the edited value as a double; getValue is read at construction and on every
	 * updateValueFromSource.
	 */
	public static interface AbstractDoubleSource extends Field.Source {
		public double getValue();
		public void setValue(final double value);
	}
	
}
