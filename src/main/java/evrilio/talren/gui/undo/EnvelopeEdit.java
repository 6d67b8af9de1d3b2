/*
 * Records a replacement of a stage's whole envelope segment sequence so that it can be undone and
 * redone. The constructor takes the sequence the stage currently returns as the state to restore.
 * Undo and redo each hand one whole sequence back to the stage. The constructor does not apply the
 * new segments; only redo does.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

public class EnvelopeEdit extends IndependantTalrenEdit {

    private final Sequence<Segment> oldSegments;
    private final Sequence<Segment> newSegments;
    private final Stage stage;

    public EnvelopeEdit(Sequence<Segment> newSegments, Stage stage) {
        // Read before the replacement, so the edit must be built before the stage receives
        // newSegments.
        this.oldSegments = stage.getEnvelopeSegments();
        this.newSegments = newSegments;
        this.stage = stage;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The whole sequence is swapped back in one call instead of segment by segment.
        stage.setEnvelopeSegments(oldSegments);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.setEnvelopeSegments(newSegments);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("modifier_enveloppe");
    }

    public String getDoneMessage() {
        return Resource.getLabel("enveloppe_modifiee");
    }

}
