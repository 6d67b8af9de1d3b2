package evrilio.talren.business.soilaction;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * A nail held by a Reinforceable, which is its owner. It adds length, bar, grout and shear data to
 * the position, angle and spacing that RealReinforcement already provides. Every setter asks the
 * owner to mark the nail as modified before it stores a new value.
 */
public class RealNail extends RealReinforcement implements SingleNail, ConcreteNail, XMLExportable<RealNail, RealNail.RealNailImporter>,
		VariabilityProvider<RealNail, RealNail.RealNailRestorator> {

	private double length = 0;

	private boolean trPrecalculated = false;

	private double barDiameter = 0;

	private double elasticalLimit = 0;

	private QsOrigin qsOrigin;

	private boolean rscCalculatedWithQs;

	private double equivalentRadius;

	private double rsc;

	private NailCalculationRule calculationRule;

	private boolean variableShear;

	private double imposedShear;

	private final List2<VariableShearValue> variableShearValues;

	private CalculationMode tensileCalculationMode;

	private double plasticizationMoment;

	private double ei;

	private CalculationMode shearCalculationMode;

	private double criticalAngle;

	//#################################################################################
	//####################### CONSTRUCTORS ############################################
	//#################################################################################

	/**
	 * Constructs a new nail.
	 * 
	 * @param reinforceable Reinforceable owner of this nail (required, not null)
	 * @param name          Name of this nail (required, not null)
	 */
	public RealNail(final Reinforceable reinforceable, final String name) {
		super(reinforceable, name);
		// predefined Qs origin is taken from some other nail
		if (reinforceable != null && reinforceable.getConcreteReinforcementCount(ConcreteNail.class) > 0) {
			// take Qs origin from some other nail if it exists
			qsOrigin = reinforceable.getConcreteReinforcements(ConcreteNail.class).getFirst().getQsOrigin();
		} else {
			// use the default value if no other nail exists
			qsOrigin = QsOrigin.CURVES;
		}
		// These defaults apply to every new nail. Cloning and importing overwrite each of them
		// afterwards.
		rscCalculatedWithQs = true;
		equivalentRadius = 0;
		rsc = 0;
		calculationRule = NailCalculationRule.TCAL_CIMP;
		variableShear = false;
		imposedShear = 0;
		variableShearValues = new SmartList<>();
		// A new nail always starts with 11 variable shear values with indexes 0 to 10, each
		// created with 0 as its last constructor argument. Cloning and importing clear this list
		// before filling it, so these defaults never add to the copied entries.
		for (int i = 0; i < 11; i++) {
			variableShearValues.add(new StandardVariableShearValue(this, i, 0));
		}
		tensileCalculationMode = CalculationMode.EXTERNAL;
		plasticizationMoment = 0;
		ei = 0;
		shearCalculationMode = CalculationMode.EXTERNAL;
		// The critical angle is in degrees, so new nails start at 5 degrees.
		criticalAngle = 5;
	}

	//#################################################################################
	//####################### NAIL METHODS ############################################
	//#################################################################################

	/**
	 * Returns the coordinates of the tail point of this nail.<br>
	 * 
	 * The tail point of the nail is the point where the nail starts.
	 * 
	 * @return the coordinates of the tail point of this nail
	 * @see #getHeadPoint
	 */
	@Override
	public Point2D getTailPoint() {
		// The stored point is the head. The tail sits length metres back along the nail's
		// direction, and the angle is converted from degrees to radians first. For example, with
		// head (10, 5), length 4 and angle 30, the tail is (10 - 4*0.866, 5 - 4*0.5) = (6.536,
		// 3.0).
		return new Point2D.Double(point.getX() - length * Math.cos(angle / 180 * Math.PI),
				point.getY() - length * Math.sin(angle / 180 * Math.PI));
	}

	/**
	 * Returns the length of this nail in meters (0.00-inf)
	 *
	 * @return length of this nail in meters
	 */
	@Override
	public double getLength() {
		return length;
	}

	/**
	 * Sets the length of this nail in meters (0.00-inf)
	 *
	 * @param length length of this nail in meters
	 */
	public void setLength(final double length) {
		// The owner is notified only when the value actually changes. Because the comparison uses
		// !=, setting NaN always counts as a change.
		if (this.length != length) reinforceable.setAsModified(this);
		this.length = length;
	}

	/**
	 * This method returns <strong>false</strong> if the critical tensile is calculated during the execution of the calculations.
	 * Otherwise, it returns <strong>true</strong>.
	 * 
	 * @return <strong>false</strong> if the critical tensile is calculated during the execution of the calculations, <strong>true</strong>
	 *         otherwise
	 * @see #setTrPrecalculated
	 * @see SoilAction#tr
	 */
	@Override
	public boolean isTrPrecalculated() {
		return trPrecalculated;
	}

	/**
	 * Sets whether or not you want to calculate the critical tensile during the execution of the calculations.<br>
	 * 
	 * If you set this property to <strong>false</strong> the critical tensile will be calculated during the execution of the calculations.
	 * Otherwise, the critical tensile indicated to the nail will be taken.
	 * 
	 * @param trPrecalculated <strong>false</strong> if you want to calculate the critical tensile during the execution of the calculations,
	 *                        <strong>true</strong> otherwise
	 * @see #isTrPrecalculated
	 * @see SoilAction#setTr
	 */
	@Override
	public void setTrPrecalculated(final boolean trPrecalculated) {
		if (this.trPrecalculated != trPrecalculated) reinforceable.setAsModified(this);
		this.trPrecalculated = trPrecalculated;
	}

	/**
	 * Returns the nail diameter in meters (0.00-inf)
	 *
	 * @return Returns the nail diameter in meters
	 * @see #setBarDiameter
	 */
	@Override
	public double getBarDiameter() {
		return barDiameter;
	}

	/**
	 * Sets the nail diameter in meters (0.00-inf)
	 *
	 * @param barDiameter nail diameter in meters
	 * @see #getBarDiameter
	 */
	public void setBarDiameter(final double barDiameter) {
		if (this.barDiameter != barDiameter) reinforceable.setAsModified(this);
		this.barDiameter = barDiameter;
	}

	/**
	 * Returns the elastic limit of the bar in T/m2 (0.00-inf)
	 *
	 * @return elastic limit of the bar in T/m2
	 * @see #setElasticalLimit
	 */
	@Override
	public double getElasticalLimit() {
		return elasticalLimit;
	}

	/**
	 * Sets the elastic limit of the bar in T/m2 (0.00-inf)
	 *
	 * @param elasticalLimit bar elastic limit in T/m2
	 * @see #getElasticalLimit
	 */
	public void setElasticalLimit(final double elasticalLimit) {
		if (this.elasticalLimit != elasticalLimit) reinforceable.setAsModified(this);
		this.elasticalLimit = elasticalLimit;
	}

	/**
	 * Returns the origin of the calculation for the ultimate limit state of the Qs strength (CURVES, USE_OF_A_LAW)
	 *
	 * @return the origin of the calculation for the ultimate limit state of the Qs strength
	 * @see #setQsOrigin(QsOrigin)
	 */
	@Override
	public QsOrigin getQsOrigin() {
		return qsOrigin;
	}

	/**
	 * Sets the origin of the calculation for the ultimate limit state of the Qs strength (CURVES, USE_OF_A_LAW)
	 *
	 * @param qsOrigin origin of the calculation for the ultimate limit state of the Qs strength (required, not null)
	 * @see #getQsOrigin()
	 */
	@Override
	public void setQsOrigin(final QsOrigin qsOrigin) {
		// The null check runs before the change notification, so a rejected value leaves both the
		// nail and the owner's modified state untouched.
		if (qsOrigin == null) throw new IllegalArgumentException("Qs origin must be not null");
		if (this.qsOrigin != qsOrigin) reinforceable.setAsModified(this);
		this.qsOrigin = qsOrigin;
	}

	/**
	 * Returns whether or not use the Qs of the Nail Definition tab for the calculation of the resistance to structural rupture of the grout
	 * ultimate limit state.<br>
	 * 
	 * If the value is false, it means that the resistance to structural rupture of the grout is directly specified.
	 * 
	 * @return whether or not use the Qs of the Nail Definition tab for the calculation of the resistance to structural rupture of the grout
	 *         ultimate limit state
	 * @see #setRscCalculatedWithQs
	 */
	@Override
	public boolean isRscCalculatedWithQs() {
		return rscCalculatedWithQs;
	}

	/**
	 * Sets whether or not use the Qs of the Nail Definition tab for the calculation of the resistance to structural rupture of the grout
	 * ultimate limit state.<br>
	 * 
	 * If you set this property to false, it means that the resistance to structural rupture of the grout is directly specified
	 *
	 * @param rscCalculatedWithQs if you want to use the Qs of the Nail Definition tab for the calculation of the resistance to structural
	 *                            rupture of the grout ultimate limit state
	 * @see #isRscCalculatedWithQs
	 */
	@Override
	public void setRscCalculatedWithQs(final boolean rscCalculatedWithQs) {
		if (this.rscCalculatedWithQs != rscCalculatedWithQs) reinforceable.setAsModified(this);
		this.rscCalculatedWithQs = rscCalculatedWithQs;
	}

	/**
	 * Returns the <i>re</i> used to calculate Rsc by methodlet.<br>
	 * 
	 * This value is used for the calculation of the resistance to structural rupture of the grout ultimate limit state.
	 *
	 * @return the <i>re</i> used to calculate Rsc by methodlet
	 */
	@Override
	public double getEquivalentRadius() {
		return equivalentRadius;
	}

	/**
	 * Sets the <i>re</i> used to calculate Rsc by methodlet.<br>
	 * 
	 * This value is used for the calculation of the resistance to structural rupture of the grout ultimate limit state.
	 *
	 * @param equivalentRadius the <i>re</i> used to calculate Rsc by methodlet
	 */
	public void setEquivalentRadius(final double equivalentRadius) {
		if (this.equivalentRadius != equivalentRadius) reinforceable.setAsModified(this);
		this.equivalentRadius = equivalentRadius;
	}

	/**
	 * Returns the resistance to structural rupture of the grout in T/m value, considering equivalent radius given and the grout of the nail
	 * definition tab.
	 * 
	 * @return the resistance to structural rupture of the grout in T/m value, considering equivalent radius given and the grout of the nail
	 *         definition tab
	 * @see #setRsc
	 */
	@Override
	public double getRsc() {
		return rsc;
	}

	/**
	 * Sets the resistance to structural rupture of the grout in T/m value, considering equivalent radius given and the grout of the nail
	 * definition tab.
	 *
	 * @param rsc the resistance to structural rupture of the grout in T/m value, considering equivalent radius given and the grout of the
	 *            nail definition tab
	 * @see #getRsc
	 */
	public void setRsc(final double rsc) {
		if (this.rsc != rsc) reinforceable.setAsModified(this);
		this.rsc = rsc;
	}

	/**
	 * Returns the calculation rule selected (CProf_PendageInf, TCal_PendageSup, TCal_CImp or MEL).
	 *
	 * @return the calculation rule selected
	 * @see #setCalculationRule(NailCalculationRule)
	 */
	@Override
	public NailCalculationRule getCalculationRule() {
		return calculationRule;
	}

	/**
	 * Sets the calculation rule selected (CProf_PendageInf, TCal_PendageSup, TCal_CImp or MEL).
	 * @param   calculationRule calculation rule selected (required, not null)
	 * @see #getCalculationRule()
	 */
	@Override
	public void setCalculationRule(final NailCalculationRule calculationRule) {
		// As with the Qs origin, a null value is rejected before anything is marked or stored.
		if (calculationRule == null) throw new IllegalArgumentException("Calculation rule must be not null");
		if (this.calculationRule != calculationRule) reinforceable.setAsModified(this);
		this.calculationRule = calculationRule;
	}

	/**
	 * This method returns <strong>false</strong> if the nail has a uniform shear along the perimeter, <strong>true</strong> otherwise.
	 * 
	 * @return <strong>false</strong> if the nail has a uniform shear along the perimeter, <strong>true</strong> otherwise
	 * @see #setVariableShear
	 * @see VariableShearValue
	 */
	@Override
	public boolean isVariableShear() {
		return variableShear;
	}

	/**
	 * Sets if the nail has a uniform shear along the perimeter.<br>
	 * 
	 * If this property is <strong>false</strong> then the nail has a uniform shear along the perimeter.
	 * 
	 * @param variableShear <strong>false</strong> if the nail has a uniform shear along the perimeter, <strong>true</strong> otherwise
	 * @see #isVariableShear
	 * @see #getVariableShearValues
	 * @see VariableShearValue
	 */
	@Override
	public void setVariableShear(final boolean variableShear) {
		if (this.variableShear != variableShear) reinforceable.setAsModified(this);
		this.variableShear = variableShear;
	}

	/**
	 * Returns the imposed shear in T value
	 *
	 * @return the imposed shear in T value
	 * @see #setImposedShear
	 */
	@Override
	public double getImposedShear() {
		return imposedShear;
	}

	/**
	 * Sets the imposed shear in T value
	 *
	 * @param imposedShear the imposed shear in T value
	 * @see #getImposedShear
	 */
	public void setImposedShear(final double imposedShear) {
		if (this.imposedShear != imposedShear) reinforceable.setAsModified(this);
		this.imposedShear = imposedShear;
	}

	/**
	 * Returns a copy of the sequence of the variable shear values of this nail.<br>
	 * 
	 * The plasticization moment is required in order to calculate the shear due to plasticizationMoment of the variable shear values of
	 * this nail. The critical tensile is required in order to calculate the shear due to tensile of the variable shear values of this
	 * nail. The critical angle is required in order to determine if the shear is concentrated at some point. Thus, you must set the
	 * variableShear of this nail to <strong>true</strong> in order to calculate the shear of at least one of the variable shear values
	 * of this nail.
	 * 
	 * @return a copy of the sequence of the variable shear values of this nail
	 * @see #getVariableShearValue
	 * @see #switchVariableShearValues
	 * @see VariableShearValue
	 * @see #isVariableShear
	 * @see #setPlasticizationMoment
	 * @see SoilAction#tr
	 * @see #trPrecalculated
	 * @see #criticalAngle
	 */
	@Override
	public Sequence<VariableShearValue> getVariableShearValues() {
		// This returns a copy, so callers cannot reorder or resize the list directly. Reordering
		// must go through switchVariableShearValues, which keeps the order contiguous and marks
		// the owner modified.
		return variableShearValues.cloneSequence();
	}

	/**
	 * Returns the variable shear value at the given index in this nail.
	 * @param   index index of the variable shear value to be returned
	 * @return  the variable shear value at the given index in this nail
	 * @see #getVariableShearValues()
	 */
	@Override
	public VariableShearValue getVariableShearValue(final int index) {
		// The index is a list position, and switchVariableShearValues changes positions. The value
		// found at a given position can therefore change after a swap.
		return variableShearValues.get(index);
	}

	/**
	 * Returns how many variable shear values contains this nail.
	 * @return  how many variable shear values contains this nail
	 */
	@Override
	public int getVariableShearValueCount() {
		return variableShearValues.size();
	}

	/**
	 * Switches the two variable shear values given in this nail.<br>
	 * 
	 * The two variable shear values given must be contiguous.
	 * @param   variableShearValue1 first variable shear value involved (required, not null)
	 * @param   variableShearValue2 second variable shear value involved (required, not null)
	 * @exception   IllegalArgumentException if any of the two variable shear values given is null
	 * @exception   IllegalArgumentException if any of the two variable shear values given is not contained by this nail
	 * @exception   IllegalArgumentException if the two variable shear values given are not contiguous
	 * @see #getVariableShearValues
	 */
	@Override
	public void switchVariableShearValues(final VariableShearValue variableShearValue1, final VariableShearValue variableShearValue2) {
		if (variableShearValue1 == null) throw new IllegalArgumentException("Variable shear value 1 must be not null");
		if (variableShearValue2 == null) throw new IllegalArgumentException("Variable shear value 2 must be not null");
		if (!variableShearValues.contains(variableShearValue1)) throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail");
		if (!variableShearValues.contains(variableShearValue2)) throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail");
		final int variableShearValue1Index = variableShearValues.indexOf(variableShearValue1);
		final int variableShearValue2Index = variableShearValues.indexOf(variableShearValue2);
		// Equal indexes fail this test too, so passing the same value twice throws instead of
		// doing nothing.
		if ((variableShearValue1Index + 1 != variableShearValue2Index) && (variableShearValue1Index != variableShearValue2Index + 1)) {
			throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
		}
		// This swaps two neighbouring values by removing the second and re-inserting it at the
		// first value's old index. It works in both orders. With [A,B] at indexes 0 and 1,
		// removing B and adding it at 0 gives [B,A]. With the arguments reversed (value1 = B at 1,
		// value2 = A at 0), removing A shifts B down to 0, and adding A at 1 gives [B,A].
		variableShearValues.add(variableShearValue1Index, variableShearValues.remove(variableShearValue2Index));
		// This is unconditional because any swap that gets this far always changes the order.
		reinforceable.setAsModified(this);

	}

	/**
	 * Returns the selected calculation on tensile (external or none).
	 * @return the selected calculation on tensile
	 * @see #setTensileCalculationMode
	 */
	@Override
	public CalculationMode getTensileCalculationMode() {
		return tensileCalculationMode;
	}

	/**
	 * Selects the calculation on tensile (external or none).
	 * @param   tensileCalculationMode selected calculation on tensile (required, not null)
	 * @see #getTensileCalculationMode
	 */
	public void setTensileCalculationMode(final CalculationMode tensileCalculationMode) {
		// As with the other mode setters, a null value is rejected before anything is marked or
		// stored.
		if (tensileCalculationMode == null) throw new IllegalArgumentException("Tensile calculation mode must be not null");
		if (this.tensileCalculationMode != tensileCalculationMode) reinforceable.setAsModified(this);
		this.tensileCalculationMode = tensileCalculationMode;
	}

	/**
	 * Returns the plasticization moment in T*m value.
	 * 
	 * @return the plasticization moment in T*m value
	 * @see #setPlasticizationMoment
	 */
	@Override
	public double getPlasticizationMoment() {
		return plasticizationMoment;
	}

	/**
	 * Sets a plasticization moment in T*m value.
	 * 
	 * The plasticization moment is required in order to determine the nail behaviour (phase 1 or phase 2) and calculate the shear due to
	 * plasticizationMoment of the variable shear values.
	 * 
	 * @param plasticizationMoment the plasticization moment in T*m value
	 * @see #getPlasticizationMoment
	 */
	public void setPlasticizationMoment(final double plasticizationMoment) {
		if (this.plasticizationMoment != plasticizationMoment) reinforceable.setAsModified(this);
		this.plasticizationMoment = plasticizationMoment;
	}

	/**
	 * Returns the Ei value in kN*m2.
	 * 
	 * @return the Ei value in kN*m2
	 * @see #setEi(double)
	 */
	@Override
	public double getEi() {
		return ei;
	}

	/**
	 * Sets the Ei value in kN*m2.
	 * 
	 * The Ei is required in order to calculate the nail behaviour (phase 1 or phase 2) and calculate the shear due to plasticizationMoment of
	 * the variable shear values.
	 * 
	 * @param ei the Ei value
	 * @see #getEi
	 */
	public void setEi(final double ei) {
		if (this.ei != ei) reinforceable.setAsModified(this);
		this.ei = ei;
	}

	/**
	 * Returns the selected calculation on shear (EXTERNAL, 1 or 2).
	 * @return the selected calculation on shear
	 * @see #setShearCalculationMode
	 */
	@Override
	public CalculationMode getShearCalculationMode() {
		return shearCalculationMode;
	}

	/**
	 * Selects the calculation on shear (EXTERNAL, 1 or 2).
	 * @param   shearCalculationMode selected calculation on shear (required, not null)
	 * @see #getShearCalculationMode()
	 */
	public void setShearCalculationMode(final CalculationMode shearCalculationMode) {
		// As with the other mode setters, a null value is rejected before anything is marked or
		// stored.
		if (shearCalculationMode == null) throw new IllegalArgumentException("Shear calculation mode must be not null");
		if (this.shearCalculationMode != shearCalculationMode) reinforceable.setAsModified(this);
		this.shearCalculationMode = shearCalculationMode;
	}

	/**
	 * Returns the critical angle in degrees value.
	 * 
	 * @return the critical angle in degrees value
	 * @see #setCriticalAngle
	 * @see #isTrPrecalculated
	 * @see #setTrPrecalculated
	 * @see SoilAction#tr
	 * @see #isVariableShear
	 * @see #setVariableShear
	 */
	@Override
	public double getCriticalAngle() {
		return criticalAngle;
	}

	/**
	 * Sets the critical angle in degrees value.
	 * 
	 * The critical angle is required in order to determine if the normal to a nail is concentrated at some point of the nail definition tab.
	 * 
	 * @param criticalAngle the critical angle in degrees value
	 * @see #getCriticalAngle
	 */
	public void setCriticalAngle(final double criticalAngle) {
		if (this.criticalAngle != criticalAngle) reinforceable.setAsModified(this);
		this.criticalAngle = criticalAngle;
	}

	/**
	 * Returns a clone of this nail.
	 * @param newReinforceable newReinforceable owner of this nail (required, not null)
	 * @param keepComments  <strong>true</strong> if the comments of the original nail must be cloned
	 * @return  a clone of this nail
	 */
	public RealNail cloneNail(final Reinforceable newReinforceable, final boolean keepComments) {
		// The constructor picks the Qs origin from the new owner's nails, but the origin is copied
		// over below. The clone therefore keeps this nail's origin.
		RealNail nail = new RealNail(newReinforceable, name);
		// The location is copied into the clone's own point object rather than sharing this nail's
		// point.
		nail.point.setLocation(point);
		nail.pointXEntered = pointXEntered;
		nail.pointYEntered = pointYEntered;
		nail.horizontalSpacing = horizontalSpacing;
		nail.angle = angle;
		nail.spreadBaseWidth = spreadBaseWidth;
		nail.spreadAngle = spreadAngle;
		nail.tr = tr;
		// Each comment is cloned with the new nail as its owner, so the clone does not share
		// comments with this nail.
		if (keepComments) nail.comments.addAll(comments, comment -> comment.cloneComment(nail));
		nail.length = length;
		nail.trPrecalculated = trPrecalculated;
		nail.barDiameter = barDiameter;
		nail.elasticalLimit = elasticalLimit;
		nail.qsOrigin = qsOrigin;
		nail.rscCalculatedWithQs = rscCalculatedWithQs;
		nail.equivalentRadius = equivalentRadius;
		nail.rsc = rsc;
		nail.calculationRule = calculationRule;
		nail.variableShear = variableShear;
		nail.imposedShear = imposedShear;
		// This removes the 11 default values the constructor created, so the copied list has the
		// same length as this nail's list.
		nail.variableShearValues.clear();
		// Each value is cloned against the new nail so that its owner is the clone.
		nail.variableShearValues.addAll(variableShearValues, variableShearValue -> variableShearValue.cloneVariableShearValue(nail));
		nail.tensileCalculationMode = tensileCalculationMode;
		nail.plasticizationMoment = plasticizationMoment;
		nail.ei = ei;
		nail.shearCalculationMode = shearCalculationMode;
		nail.criticalAngle = criticalAngle;
		return nail;
	}

	//#################################################################################
	//####################### GRAPHICAL METHODS #######################################
	//#################################################################################
	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
		// Clicking anywhere on the nail selects it.
		return getSelectionBounds(paintInfo, NailUtils.SelectionType.ALL_THE_NAIL);
	}

	/**
	 * Returns the selection bounds of the nail in the given paint info.
	 * 
	 * @param paintInfo     the paint info where the bounds will be calculated
	 * @param selectionType the part of the nail covered by the resulting bounds (the whole nail or just its head)
	 * @return the selection bounds of the nail in the given paint info
	 */
	public SelectionBounds getSelectionBounds(final PaintInfo paintInfo, final NailUtils.SelectionType selectionType) {
		return NailUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SelectionBounds getHeadSelectionBounds(final PaintInfo paintInfo) {
		// This covers only the head, unlike getSelectionBounds(PaintInfo), which covers the whole
		// nail.
		return getSelectionBounds(paintInfo, NailUtils.SelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getPaintName() {
		return name;
	}

	//#################################################################################
	//####################### SMART CONTROLABLE METHODS ###############################
	//#################################################################################
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ControlSet getControls(final ControlSet controlSet) {
		// Controls are added in a fixed order: the nail's own checks first, then the checks of
		// each variable shear value in list order.
		controlSet.addControl(new RealReinforcementEmptyNameError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controlSet.addControl(new RealNailNullLengthError(this));
		controlSet.addControl(new RealNailNegativeAngleWarning(this));
		controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controlSet.addControl(new RealNailNullEquivalentRadiusWarning(this));
		controlSet.addControl(new RealNailNullBarDiameterWarning(this));
		controlSet.addControl(new RealNailNullElasticalLimitWarning(this));
		controlSet.addControl(new RealNailNullRscError(this));
		controlSet.addControl(new RealNailNegativeImposedShearError(this));
		controlSet.addControl(new RealNailNegativeTrWarning(this));
		controlSet.addControl(new RealNailNullPlasticizationMomentWarning(this));
		controlSet.addControl(new RealNailNullEiWarning(this));
		// The shear values add their controls to the same set that this method returns.
		for (VariableShearValue variableShearValue : variableShearValues) {
			variableShearValue.getControls(controlSet);
		}
		return controlSet;
	}

	//#################################################################################
	//####################### AVAILABLE LOCAL PARAMETERS METHODS ######################
	//#################################################################################
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Only these seven parameters of a nail can be made variable. The list is rebuilt on every
		// call.
		return new SmartList<AvailableParameter>().add2(new AvailableParameter(this, ParameterDescriptor.NAIL_LENGTH))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_ELASTICAL_LIMIT))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_GROUT_RESISTANCE))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_IMPOSED_SHEAR))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT))
				.add2(new AvailableParameter(this, ParameterDescriptor.NAIL_RIGIDITY));
	}

	//#################################################################################
	//####################### OTHER METHODS ###########################################
	//#################################################################################
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("nail_mini_icon.png");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getClassName() {
		return Resource.getLabel("clou");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NailFamily transformToFamily() {
		return new NailFamily(reinforceable, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SmartElement exportToXML(final String elementName) {
		final SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name is written as "type" so that importers can pick the class to
		// build.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		element.addContent2(XMLUtils.exportToXML(point, "point"));
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.setAttribute2("horizontalSpacing", horizontalSpacing);
		element.setAttribute2("angle", angle);
		element.setAttribute2("spreadBaseWidth", spreadBaseWidth);
		element.setAttribute2("spreadAngle", spreadAngle);
		element.setAttribute2("tr", tr);
		// Comments are written as child elements, and the remaining scalar fields are written as
		// attributes. The order of child elements (comments first, then shear values) is what the
		// importer reads back.
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		element.setAttribute2("length", length);
		element.setAttribute2("trPrecalculated", trPrecalculated);
		element.setAttribute2("barDiameter", barDiameter);
		element.setAttribute2("elasticalLimit", elasticalLimit);
		element.setAttribute2("qsOrigin", qsOrigin);
		element.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
		element.setAttribute2("equivalentRadius", equivalentRadius);
		element.setAttribute2("rsc", rsc);
		element.setAttribute2("calculationRule", calculationRule);
		element.setAttribute2("variableShear", variableShear);
		element.setAttribute2("imposedShear", imposedShear);
		// Shear values are written in list order, so the order set by switchVariableShearValues
		// survives a save and reload.
		for (VariableShearValue variableShearValue : variableShearValues) {
			element.addContent2(variableShearValue, "variableShearValue");
		}
		element.setAttribute2("tensileCalculationMode", tensileCalculationMode);
		element.setAttribute2("plasticizationMoment", plasticizationMoment);
		element.setAttribute2("ei", ei);
		element.setAttribute2("shearCalculationMode", shearCalculationMode);
		element.setAttribute2("criticalAngle", criticalAngle);
		return element;
	}

	//#################################################################################
	//####################### IMPORTER = XMLImporter ##################################
	//#################################################################################

	public static class RealNailImporter implements XMLImporter<RealNail> {

		@Override
		public RealNail importFromXML(final SmartElement element, final ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// The owner is taken from the reference "reinforceable", which must already be in the
			// container. The constructor's Qs origin and defaults are replaced by the file's
			// values further down.
			final RealNail nail = new RealNail(referenceContainer.getReference("reinforceable"),
					element.getAttributeValue2("name"));
			nail.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
			// Only pointXEntered and pointYEntered have a default (true) when the attribute is
			// absent. The other attributes are read without a default.
			nail.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
			nail.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
			nail.horizontalSpacing = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
			nail.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			nail.spreadBaseWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			nail.spreadAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
			nail.tr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
			// The nail is registered as "commentable" before its comments are imported, because
			// comment importers may resolve their owner from the container.
			referenceContainer.addReference("commentable", nail);
			for (final SmartElement commentElement : element.getChildren2("comment")) {
				final String type;
				// When a comment element has no type attribute, it is imported as a
				// StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				final Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// A comment of an unknown type is skipped with a warning, and the rest of the
				// import continues.
				if (comment != null) {
					nail.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			nail.length = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "length");
			nail.trPrecalculated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
			nail.barDiameter = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "barDiameter");
			nail.elasticalLimit = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "elasticalLimit");
			// Enum fields are read by their class, matching the enum values written by
			// exportToXML.
			nail.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
			nail.rscCalculatedWithQs = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
			nail.equivalentRadius = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "equivalentRadius");
			nail.rsc = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "rsc");
			nail.calculationRule = element.getAttributeValue2(NailCalculationRule.class, "calculationRule");
			nail.variableShear = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
			nail.imposedShear = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "imposedShear");
			// The nail is registered under both names before the shear values are read, so their
			// importers can resolve the nail that owns them.
			referenceContainer.addReference("nail", nail);
			referenceContainer.addReference("nailValueHolder", nail);
			// This drops the 11 default values. The list then holds exactly the recognised
			// elements from the file, which may be fewer or more than 11.
			nail.variableShearValues.clear();
			for (final SmartElement variableShearValueElement : element.getChildren2("variableShearValue")) {
				final String type;
				if (variableShearValueElement.attributeExists2("type")) {
					type = variableShearValueElement.getAttributeValue2("type");
				} else {
					type = StandardVariableShearValue.class.getSimpleName();
				}
				final VariableShearValue variableShearValue = AutomaticXMLImporter.instance(VariableShearValue.class)
						.importFromXML(type, variableShearValueElement, referenceContainer);
				// A shear value of an unknown type is skipped with a warning, which shortens the
				// list.
				if (variableShearValue != null) {
					nail.variableShearValues.add(variableShearValue);
				} else {
					Common.getLogger().warn("Unknown type of variable shear value found (" + type + ")");
				}
			}
			nail.tensileCalculationMode = element.getAttributeValue2(CalculationMode.class, "tensileCalculationMode");
			nail.plasticizationMoment = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "plasticizationMoment");
			nail.ei = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "ei");
			nail.shearCalculationMode = element.getAttributeValue2(CalculationMode.class, "shearCalculationMode");
			nail.criticalAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "criticalAngle");
			return nail;
		}

	}

	//#################################################################################
	//####################### RESTORATOR = VariabilityProviderRestorator ##############
	//#################################################################################

	public static class RealNailRestorator implements VariabilityProvider.VariabilityProviderRestorator<RealNail> {

		@Override
		public RealNail restoreFromXML(final SmartElement element, final ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			// Restoring does not build a new nail. It returns the owner's existing reinforcement
			// at the stored providerIndex, so the owner must already be loaded.
			return referenceContainer.<Reinforceable>getReference("reinforceable").getConcreteReinforcement(
					element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}

	}

}
