/*
 * Reports an error when a triangle's second node is missing, checked only for meshables under the
 * interstitial-pressure mesh condition.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Meshable;

public class MeshTriangleNullNode2Error extends AbstractCachedControl<MeshTriangle> {
	public MeshTriangleNullNode2Error(MeshTriangle concernedObject, Meshable meshable) {
		super(concernedObject, meshable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Any other hydraulic condition type returns true at once, so a triangle with no nodes at
		// all still passes outside that condition.
		if (((Meshable) secondConcernedObject).getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			return true;
		}

		return controllable.getNode2() != null;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("point_2_noeud_null_erreur");
	}
}
