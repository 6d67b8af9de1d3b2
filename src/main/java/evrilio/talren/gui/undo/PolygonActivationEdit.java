/*
 * Flips whether a polygon is enabled in one stage. The constructor reads the current state and
 * stores its negation, so redo always applies the opposite of the state seen at construction and
 * undo restores that state.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;

/**
 * Toggles the activation of a polygon in a stage.
 */
public class PolygonActivationEdit extends IndependantTalrenEdit {

    private final Polygon polygon;
    private final String polygonName;
    private final Stage stage;
    private final boolean oldState;
    private final boolean newState;

    public PolygonActivationEdit(Polygon polygon, Stage stage) {
        this.polygon = polygon;
        // The name is cached here so the label keeps the name the polygon had when the edit was
        // made.
        this.polygonName = polygon.getName();
        this.stage = stage;
        this.oldState = stage.isPolygonEnabled(polygon);
        this.newState = !oldState;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setPolygonEnabled(polygon, oldState);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setPolygonEnabled(polygon, newState);
        done = true;
    }

    public String getPresentationName() {
        // Both labels follow newState: true gives the activation wording, false the deactivation
        // wording.
        return Resource.getLabel(newState ? "activer_polygone" : "desactiver_polygone", new String[]{"%p", polygonName});
    }

    public String getDoneMessage() {
        return Resource.getLabel(newState ? "polygone_active" : "polygone_desactive");
    }

}
