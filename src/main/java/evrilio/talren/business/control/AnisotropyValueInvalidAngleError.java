package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.SoilLayerValueHolder;

/**
 * Checks that anisotropic angle is strictly between -90 and 90°
 *
 * @see AnisotropyValue
 * @see SoilLayer
 */
public class AnisotropyValueInvalidAngleError extends AbstractCachedControl<AnisotropyValue> {
	
	/**
	 * Constructor.
	 * @param anisotropyValue the controlled anisotropy value
	 * @param soilLayerValueHolder the holder containing the anisotropy value
	 */
	public AnisotropyValueInvalidAngleError(final AnisotropyValue anisotropyValue, final SoilLayerValueHolder soilLayerValueHolder) {
		super(anisotropyValue, soilLayerValueHolder);
	}
	
	/*
	 * The second concerned object is always the holder given to the constructor.
	 */
	private SoilLayerValueHolder soilLayerValueHolder() {
		// The cast holds because the only constructor passes the holder as the second object.
		return (SoilLayerValueHolder) secondConcernedObject;
	}
	
	/*
	 * (non-Javadoc)
	 * @see AbstractCachedControl#isPassedImpl()
	 */
	@Override
	protected boolean isPassedImpl() {
		// The first and last values carry no angle and always pass. Interior angles must lie
		// strictly inside -90..90, so exactly -90 or 90 fails.
		if(!soilLayerValueHolder().isAnisotropy()) {
			// no anisotropy
			return true;
		} else if(soilLayerValueHolder().getAnisotropyValues().indexOf2(controllable) == 0
				|| soilLayerValueHolder().getAnisotropyValues().indexOf2(controllable) == soilLayerValueHolder().getAnisotropyValueCount() - 1) {
			// angle value for X or Y point, there is no angle
			return true;
		} else {
			// no case specified
			return controllable.getAngle() > -90 && controllable.getAngle() < 90;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see Control#getGravity()
	 */
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	/*
	 * (non-Javadoc)
	 * @see Control#getMessage()
	 */
	@Override
	public String getMessage() {
		// The message shows a 1-based position, so index 2 is reported as point 3.
		return Resource.getLabel("angle_hors_limite_erreur", new String[]{"%u", ((soilLayerValueHolder().getAnisotropyValues().indexOf2(controllable)) + 1) + ""});
	}
	
	public int[] pointsWithAngleOutOfRange() {
		return pointsWithAngleOutOfRange(soilLayerValueHolder());
	}
	
	public static int[] pointsWithAngleOutOfRange(final SoilLayerValueHolder holder) {
		final List2<Integer> points = new SmartList<Integer>();
		if(holder.isAnisotropy()){
			// Like isPassedImpl, this skips the first and last values and returns 0-based indices.
			// With fewer than three values the array is empty.
			for(int i = 1 ; i < holder.getAnisotropyValueCount() - 1 ; i++) {
				if(holder.getAnisotropyValue(i).getAngle() <= -90 || holder.getAnisotropyValue(i).getAngle() >= 90) {
					points.add(i);
				}
			}
		}
		return unboxList(points);
	}
	
	/*
	 * Convert a List<Integer> to int[]
	 */
	private static int[] unboxList(final List2<Integer> list) {
		final int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return result;
	}
}
