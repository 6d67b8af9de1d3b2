/*
 * Adds a segment to the project geometry as an undoable step. Redo stores the polygon memory, adds
 * the segment, reruns polygonization and refreshes the geometry. Undo clears any selection of the
 * segment, removes it, reruns the same two steps and then restores the polygon memory. The store
 * always precedes the change and the restore always follows the recomputation.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit to add a segment
 * 
 * 
 */
public class SegmentAdditionEdit extends IndependantTalrenEdit {

	private final Segment segment;
	private final String segmentName;
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * @param segment
	 *            the added segment
	 */
	public SegmentAdditionEdit(Segment segment) {
		this.segment = segment;
		this.segmentName = segment.getName();

		// One memory per edit holds what redo stores and undo restores.
		polygonMemory = new MemoryEdit.PolygonMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// The selection is cleared before removal so the panel does not keep a segment that is no
		// longer in the project.
		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		ProjectUtils.getProject().removeSegment(segment);
		// Polygons depend on the segment set, so they are recomputed after each removal or
		// addition, before the geometry refresh.
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		polygonMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		polygonMemory.store();

		ProjectUtils.getProject().addSegment(segment);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("ajouter_segment", new String[] { "%s", segmentName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("segment_cree");
	}

}
