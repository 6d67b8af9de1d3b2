package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.soilaction.StrutFamily;

/** Si la famille de butons contient au moins un buton de Tr nul ou négatif, l'alarme se déclenche. */
public class StrutFamilyNullTrWarning extends AbstractCachedControl<StrutFamily> {

	public StrutFamilyNullTrWarning(final StrutFamily controllable) {
		super(controllable);
	}


	@Override
	protected boolean isPassedImpl() {
		// Both zero and negative Tr trigger the warning; a family with no struts passes.
		for (final SingleStrut s : controllable)
			if (s.getTr() <= 0.0)
				return false;
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("tr_buton_zero_avertissement");
	}

}
