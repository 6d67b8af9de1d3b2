package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Represents a pair of values for sigma and tau describing one point of the intrinsic curve for a
 * given soil layer.
 */
public interface IntrinsicCurveValue extends Controllable, XMLExportablePrototype,
		ModificationSource {

	/**
	 * Returns the soil layer value holder to which this intrinsic curve value is attached.
	 * 
	 * @return The associated soil layer value holder.
	 */
	public SoilLayerValueHolder getSoilLayerValueHolder();

	/**
	 * Returns the sigma value of this point of an intrinsic curve.
	 * 
	 * @return The sigma value.
	 */
	public double getSigma();

	/**
	 * Changes the sigma value of this point of the intrinsic curve.
	 * 
	 * @param newSigma The new sigma value.
	 */
	public void setSigma(double newSigma);

	/**
	 * Returns the tau value of this point of an intrinsic curve.
	 * 
	 * @return The tau value.
	 */
	public double getTau();

	/**
	 * Changes the tau value of this point of the intrinsic curve.
	 * 
	 * @param newTau The new tau value.
	 */
	public void setTau(double newTau);

	/**
	 * Clones the intrinsic curve value, by associating it with another soil layer value holder.
	 * 
	 * @param newSoilLayerValueHolder The soil layer value holder, to which the cloned intrinsic
	 *            curve value is associated.
	 * @return A clone of the intrinsic curve value.
	 */
	public IntrinsicCurveValue cloneIntrinsicCurveValue(
			SoilLayerValueHolder newSoilLayerValueHolder);

}
