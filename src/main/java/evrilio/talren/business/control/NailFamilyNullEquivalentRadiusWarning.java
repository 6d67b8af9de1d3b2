/*
 * Warns when a family whose Rsc is computed with Qs holds a nail with an equivalent radius of zero
 * or less.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.SingleNail;

public class NailFamilyNullEquivalentRadiusWarning extends AbstractCachedControl<NailFamily> {
	public NailFamilyNullEquivalentRadiusWarning(NailFamily concernedObject) {
		super(concernedObject);
	}

	@Override
	protected boolean isPassedImpl() {
		// This gate is the opposite of the one in the null-Rsc error: with Qs the radius is
		// checked and Rsc is not, and without Qs only Rsc is checked.
		if (!controllable.isRscCalculatedWithQs()) {
			return true;
		}

		for (SingleNail nail : controllable) {
			if (nail.getEquivalentRadius() <= 0) {
				return false;
			}
		}

		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("rayon_equivalent_scellement_zero_avertissement");
	}
}
