/*
 * Checks one mesh node's x against the project's XMin, but only when the Meshable given as the
 * second concerned object uses the INTERSTITIAL_PRESSURES_MESH hydraulic condition. Under any
 * other condition the node passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Meshable;
import evrilio.talren.business.ProjectUtils;

/** Contrôle validant que les coordonnées x des points du réseau sont de coordonnée x supérieure à XMin du projet */
public class MeshNodeXOutsideXMinError extends AbstractCachedControl<MeshNode> {
    public MeshNodeXOutsideXMinError(MeshNode controllable, Meshable secondConcernedObject) {
        super(controllable, secondConcernedObject);
    }

    @Override
    protected boolean isPassedImpl() {
        // Nodes of a mesh that is not used for interstitial pressures are not checked.
        if(((Meshable) secondConcernedObject).getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH)
            return true;
        // XMin is read from the current project on each call, and the bound is inclusive.
        return controllable.getX() >= ProjectUtils.getProject().getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("x_noeud_inferieur_xmin_erreur");
    }
}
