/*
 * Declares the editable properties of a soil layer: appearance, volumic weight, friction angle,
 * cohesion settings, permeabilities and flags for specific weights and nail parameters. It also
 * holds an intrinsic curve kept as a list of values. Scalar properties come as getter and setter
 * pairs, while the curve values are read by row or as a Sequence and edited through add, switch
 * and remove methods.
 */
package evrilio.talren.business;

import java.awt.Color;
import java.awt.Image;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * This interface represents a SoilLayer (or soil layer).<br>
 * A <code>SoilLayer</code> contains information about the soil modelled by the SoilLayer,
 * mainly its physical characteristics (volumic weight, friction angle etc.).
 */
public interface SoilLayer extends Controllable, XMLExportablePrototype, SoilLayerValueHolder {

	/**
	 * No getName is declared here, yet SoilLayerUtils calls getName on a SoilLayer, so the getter
	 * is inherited; SoilLayerUtils compares those names with equals to pick an unused one.
	 */
	void setName(String name);
	Color getColor();
	void setColor(Color color);
	Pattern getPattern();
	void setPattern(Pattern pattern);
	double getVolumicWeight();
	void setVolumicWeight(double volumicWeight);
	boolean isFavorableAction();
	void setFavorableAction(boolean favorableAction);

	double getFrictionAngle();
	void setFrictionAngle(double frictionAngle);

	IntrinsicCurveType getIntrinsicCurveType();
	void setIntrinsicCurveType(IntrinsicCurveType intrinsicCurveType);

	/**
	 * Returns the list of the intrinsic curve values of this SoilLayer.
	 */
	Sequence<IntrinsicCurveValue> getIntrinsicCurveValues();
	IntrinsicCurveValue getIntrinsicCurveValue(int row);
	int getIntrinsicCurveValueCount();
	void addIntrinsicCurveValue();
	void addIntrinsicCurveValue(IntrinsicCurveValue intrinsicCurveValue);
	/**
	 * Switching takes the two curve values themselves, while removal takes a row index.
	 */
	void switchIntrinsicCurveValues(IntrinsicCurveValue intrinsicCurveValue1, IntrinsicCurveValue intrinsicCurveValue2);
	void removeIntrinsicCurveValue(int row);

	double getCohesion();
	void setCohesion(double cohesion);
	double getCohesionVariation();
	void setCohesionVariation(double cohesionVariation);
	CohesionType getCohesionType();
	void setCohesionType(CohesionType cohesionType);
	void setAnisotropy(boolean anisotropy);

	double getQs();
	void setQs(double qs);
	double getLimitPressure();
	void setLimitPressure(double limitPressure);
	double getHorizontalModule();
	void setHorizontalModule(double horizontalModule);

	boolean isSpecificWeights();
	void setSpecificWeights(boolean specificWeights);

	double getGammaGamma();
	void setGammaGamma(double gammaGamma);
	double getGammaC();
	void setGammaC(double gammaC);
	double getGammaTanPhi();
	void setGammaTanPhi(double gammaTanPhi);

	boolean isNailParametersForced();
	void setNailParametersForced(boolean nailParametersForced);

	double getXPermeability();
	void setXPermeability(double permeability);
	double getYPermeability();
	void setYPermeability(double permeability);


	//-------------------------------------- Partitionable --------------------------------------//
	public SoilLayer cloneSoilLayer(SoilPartitionable owner);

	Image getThumbnailIcon();
}
