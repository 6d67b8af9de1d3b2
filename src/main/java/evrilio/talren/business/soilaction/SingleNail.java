package evrilio.talren.business.soilaction;

import evrilio.common.Sequence;

/**
 * Common interface for single nails.
 */
public interface SingleNail extends SingleReinforcement {

	/**
	 * Gets the length of the nail.
	 * 
	 * @return Length
	 */
	public double getLength();

	/**
	 * Gets the option "tr is precalculated".
	 * If true, tr is given.
	 * If false, tr will be estimated during the calculation.
	 * 
	 * @return <code>true</code> if Tr is precalculated
	 */
	public boolean isTrPrecalculated();

	/**
	 * Gets the diameter of nail metal (without grouting mortar).
	 * 
	 * @return The diameter
	 */
	public double getBarDiameter();

	/**
	 * Gets the elastic limit.
	 *
	 * @return The limit
	 */
	public double getElasticalLimit();

	/**
	 * Gets the origin used for taking the lateral friction value.
	 * 
	 * @return the qs origin
	 */
	public QsOrigin getQsOrigin();

	/**
	 * Gets the option "calculate rsc with qs".
	 * 
	 * @return <code>true</code> if the rsc is calculated using the qs
	 */
	public boolean isRscCalculatedWithQs();

	/**
	 * Gets the equivalent radius for calculation of resistance of the nail.
	 * 
	 * @return The equivalent radius
	 */
	public double getEquivalentRadius();

	/**
	 * Gets the value (rsc) of allowed tensile stress in steel/concrete.
	 * 
	 * @return The rsc value
	 * @see #getEquivalentRadius()
	 */
	public double getRsc();

	/**
	 * Gets the calculation rule of the tensile resistance of the nail.
	 * 
	 * @return The calculation rule
	 */
	public NailCalculationRule getCalculationRule();

	/**
	 * Gets the checked box "Shear variable".
	 *
	 * @return <code>true</code> if the shear is variable
	 */
	public boolean isVariableShear();

	/**
	 * Gets the imposed shear of the nail.
	 * 
	 * @return Imposed shear
	 */
	public double getImposedShear();

	/**
	 * Gets the list of shear value points of the nail.
	 * 
	 * @return Shear value points list
	 */
	public Sequence<VariableShearValue> getVariableShearValues();
	
	/**
	 * Gets one shear value point of the nail.
	 * 
	 * @param index Point index
	 * @return Shear value point
	 */
	public VariableShearValue getVariableShearValue(
			int index);
	
	/**
	 * Gets the number of shear value points of the nail.
	 * 
	 * @return Shear value points count
	 */
	public int getVariableShearValueCount();

	/**
	 * Gives the calculation mode of the tensile resistance of the nail.
	 * 
	 * @return The calculation mode
	 */
	public CalculationMode getTensileCalculationMode();

	/**
	 * Returns the plasticization moment calculated from mechanical parameters.
	 * 
	 * @return The plasticization moment
	 */
	public double getPlasticizationMoment();

	/**
	 * Returns the nail stiffness (E*I) calculated from mechanical parameters.
	 * 
	 * @return The nail stiffness
	 */
	public double getEi();
	
	/**
	 * Gets the calculation mode of the shear resistance of the nail.
	 * 
	 * @return The calculation mode
	 */
	public CalculationMode getShearCalculationMode();

	/**
	 * Returns the critical angle calculated from mechanical parameters.
	 * 
	 * @return The critical angle
	 */
	public double getCriticalAngle();

}
