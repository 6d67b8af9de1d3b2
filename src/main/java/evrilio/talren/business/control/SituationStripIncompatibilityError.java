/*
 * Reports an error when a Situation whose hydraulic data are given along the failure surface, not
 * using yield design and with a polygonal failure surface, has any strip reinforcement enabled.
 * The check walks the project's concrete strip reinforcements and asks the situation's examinable
 * whether each one, or each strip inside a compound one, is enabled by its signature.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;

public class SituationStripIncompatibilityError extends AbstractCachedControl<Situation> {
	public SituationStripIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (controllable.getExaminable().getHydraulicConditionType() !=
				HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
			return true;
		}
		if (controllable.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
			return true;
		}
		if (controllable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
			return true;
		}
		return !isThereBandEnabled();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("incompatibilite_de_la_mort_qui_tue_erreur");
	}

	/**
	 * Returns on the first enabled strip found. Strips that are neither single nor compound are
	 * skipped, and a project with no concrete strips yields false.
	 */
	private boolean isThereBandEnabled() {
		for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
			if (concreteStrip instanceof SingleReinforcement) {
				if (controllable.getExaminable().isReinforcementEnabled(((SingleReinforcement)concreteStrip).getSignature())) {
					return true;
				}
			} else if (concreteStrip instanceof CompoundReinforcement) {
				// A compound reinforcement is iterated as a collection of SingleStrip elements
				// through an unchecked cast.
				for (SingleStrip singleStrip : (CompoundReinforcement<SingleStrip>)concreteStrip) {
					if (controllable.getExaminable().isReinforcementEnabled(singleStrip.getSignature())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
