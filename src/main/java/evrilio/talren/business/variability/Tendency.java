package evrilio.talren.business.variability;

/**
 * Effet d'une hausse d'un paramètre variable sur le coefficient de sécurité.
 *
 * @see ResultCarousel#getTendency()
 */
public enum Tendency {

	/** Une hausse du paramètre augmente le coefficient de sécurité. */
	FAVORABLE,

	/** Une hausse du paramètre diminue le coefficient de sécurité. */
	UNFAVORABLE,

	/** Le paramètre ne change pas le coefficient de sécurité. */
	NEUTRAL

}
