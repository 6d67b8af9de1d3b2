/*
 * Sets which soil layer the project affects to a polygon, keeping the project-wide assignment seen
 * at construction for undo. Each call goes through ProjectUtils.getProject() at the moment it
 * runs, not through a stored project.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

/**
 * Affects a soil layer to a polygon for the whole project. A null soil layer stands for the
 * substratum.
 */
public class SoilLayerAffectationEdit extends IndependantTalrenEdit {

    private final Polygon polygon;
    private final String polygonName;
    private final SoilLayer oldSoilLayer;
    private final SoilLayer newSoilLayer;

    public SoilLayerAffectationEdit(Polygon polygon, SoilLayer soilLayer) {
        this.polygon = polygon;
        this.polygonName = polygon.getName();
        // The old layer may be null, meaning the substratum, and undo writes that null back
        // unchanged.
        this.oldSoilLayer = ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon);
        this.newSoilLayer = soilLayer;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        ProjectUtils.getProject().setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
        done = true;
    }

    public String getPresentationName() {
        // A null new layer shows the substratum label instead of a name. The layer name is read
        // when the label is built, while the polygon name comes from the cache.
        return Resource.getLabel("affecter_couche_sol_polygone", new String[]{"%c", newSoilLayer == null ? Resource.getLabel("substratum") : newSoilLayer.getName(), "%p", polygonName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("couche_sol_affectee");
    }

}
