/*
 * Sets which soil layer a single stage affects to a polygon, unlike the project-wide edit. It
 * reads the stage's current assignment at construction and writes either that or the new layer
 * back through the stage. Polygon and stage names are cached for the label.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

/**
 * Affects a soil layer to a polygon in one stage. A null soil layer stands for the substratum.
 */
public class StageSoilLayerAffectationEdit extends IndependantTalrenEdit {

    private final Polygon polygon;
    private final String polygonName;
    private final Stage stage;
    private final String stageName;
    private final SoilLayer oldSoilLayer;
    private final SoilLayer newSoilLayer;

    public StageSoilLayerAffectationEdit(Polygon polygon, Stage stage, SoilLayer soilLayer) {
        this.polygon = polygon;
        this.polygonName = polygon.getName();
        this.stage = stage;
        this.stageName = stage.getName();
        // Null is a valid old value, standing for the substratum, and undo restores it as it is.
        this.oldSoilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
        this.newSoilLayer = soilLayer;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setAffectedSoilLayerForPolygon(polygon, oldSoilLayer);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setAffectedSoilLayerForPolygon(polygon, newSoilLayer);
        done = true;
    }

    public String getPresentationName() {
        // %c gets the layer name, or the substratum label when the new layer is null; %p gets the
        // polygon name and %s the stage name.
        return Resource.getLabel("affecter_couche_sol_polygone_phase", new String[]{"%c", newSoilLayer == null ? Resource.getLabel("substratum") : newSoilLayer.getName(), "%p", polygonName, "%s", stageName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("couche_sol_affectee");
    }

}
