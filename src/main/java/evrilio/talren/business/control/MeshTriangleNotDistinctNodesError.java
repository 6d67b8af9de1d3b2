/*
 * Reports an error when a triangle in an interstitial-pressure mesh uses the same node object at
 * two of its corners; triangles of any other meshable pass.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Meshable;

public class MeshTriangleNotDistinctNodesError extends AbstractCachedControl<MeshTriangle> {
	public MeshTriangleNotDistinctNodesError(MeshTriangle concernedObject, Meshable meshable) {
		super(concernedObject, meshable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (((Meshable) secondConcernedObject).getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			return true;
		}

		// Nodes are compared by reference, and a null corner never counts as a repeat, so nodes A,
		// A, B fail while null, null, B pass; missing nodes are left to the null-node controls.
		return (controllable.getNode1() == null || controllable.getNode1() != controllable.getNode2())
				&& (controllable.getNode2() == null || controllable.getNode2() != controllable.getNode3())
				&& (controllable.getNode3() == null || controllable.getNode3() != controllable.getNode1());
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("points_noeud_distincts_erreur");
	}
}
