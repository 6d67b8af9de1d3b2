/*
 * Reports an error when a soil layer condition has no soil layer. The owning conditionable is kept
 * as a second object so the message can give the condition's position in that owner's list.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayerCondition;
import evrilio.talren.business.SoilLayerConditionable;

/**
 * Control - Soil layer condition with null soil layer
 */
public class SoilLayerConditionNullSoilLayerError extends AbstractCachedControl<SoilLayerCondition>
{
	public SoilLayerConditionNullSoilLayerError(SoilLayerCondition condition,
			SoilLayerConditionable conditionable) {
		super(condition, conditionable);
	}
	
	protected boolean isPassedImpl() {
		return controllable.getSoilLayer() != null;
	}
	
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	public String getMessage() {
		// The position is looked up each time the message is built, not stored with the control.
		int index = ((SoilLayerConditionable) secondConcernedObject)
				.getSoilLayerConditions().indexOf2(controllable);
		
		// A lookup result of -1 is shown as "?"; otherwise the zero-based index is shown
		// one-based, so index 0 reads as 1.
		return Resource.getLabel("condition_de_passage_avec_couche_de_sol_null_erreur",
				new String[] { "%s", index == -1 ? "?" : (index + 1) + "" } );
	}
}
