package evrilio.talren.business.genetic;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Situation;

/**
 * Failure surface individual of the genetic search led on a situation: each generation keeps the
 * best surfaces and makes new ones from them.
 */
public abstract class GeneticSurface implements XMLExportablePrototype {

	/**
	 * Situation the surface belongs to
	 */
	private final Situation situation;

	/**
	 * Constructor
	 * 
	 * @param situation	situation of the genetic surface
	 */
	protected GeneticSurface(Situation situation) {
		// Final: a surface stays with one situation, and getClone() keeps that same situation.
		this.situation = situation;
	}

	/**
	 * @return situation of the genetic surface
	 */
	public Situation getSituation() {
		return situation;
	}

	/**
	 * @return a new surface of the same form, for the same situation
	 */
	public abstract GeneticSurface getClone();

}
