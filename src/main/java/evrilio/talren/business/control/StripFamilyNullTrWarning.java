package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.StripFamily;

/** Avertit si la famille de bandes contient au moins une bande de Tr nul ou négatif. */
public class StripFamilyNullTrWarning extends AbstractCachedControl<StripFamily> {
	

	public StripFamilyNullTrWarning(final StripFamily controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		// Zero counts as invalid as well as negative values; an empty family passes.
		for (final SingleStrip s : controllable)
			if (s.getTr() <= 0.0)
				return false;
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("tr_bande_zero_avertissement");
	}
}
