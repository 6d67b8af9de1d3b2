/*
 * Deletes one segment from the project as an undoable step. Before removing it, redo stores the
 * polygon and envelope-segment memories, clears the selection if it is the segment, and strips the
 * segment from every stage's envelope list. Undo reinserts the segment at its original index,
 * recomputes polygons and geometry, then restores both memories. The envelope lists are rebuilt in
 * redo but restored only through the envelope memory.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Undoable edit to delete a segment
 * 
 * 
 */
public class SegmentDeletionEdit extends IndependantTalrenEdit {

	private final Segment segment;
	private final String segmentName;
	private final int segmentIndex;
	private final MemoryEdit.PolygonMemory polygonMemory;
	private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

	/**
	 * @param segment
	 *            the deleted segment
	 */
	public SegmentDeletionEdit(Segment segment) {
		this.segment = segment;
		this.segmentName = segment.getName();
		// The position is captured at construction while the segment is still present, so undo can
		// put it back in the same place.
		this.segmentIndex = ProjectUtils.getProject().getSegments().indexOf2(segment);

		polygonMemory = new MemoryEdit.PolygonMemory();

		envelopeSegmentMemory = new MemoryEdit.EnvelopeSegmentMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		ProjectUtils.getProject().addSegment(segment, segmentIndex);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		polygonMemory.restore();
		envelopeSegmentMemory.restore();
	}

	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo()) {
			throw new CannotRedoException();
		}
		polygonMemory.store();
		envelopeSegmentMemory.store();

		if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}

		// Each stage gets a new list without the segment. For example, with envelope [A, B, C] and
		// B at index 1, the new array has size 2: the first loop copies A to 0 and the second
		// copies C from 2 to 1, giving [A, C]. Stages where indexOf2 returns -1 are left as they
		// are.
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			Sequence<Segment> oldArray = stage.getEnvelopeSegments();
			int index = oldArray.indexOf2(segment);
			if (index > -1) {
				Segment[] newArray = new Segment[oldArray.size() - 1];
				for (int i = 0; i < index; i++) {
					newArray[i] = oldArray.get(i);
				}
				for (int i = index + 1; i < oldArray.size(); i++) {
					newArray[i - 1] = oldArray.get(i);
				}
				stage.setEnvelopeSegments(new SmartList<Segment>(newArray));
			}
		}

		// The envelope lists are cleaned first, so no stage still points to the segment when it
		// leaves the project and polygons are recomputed.
		ProjectUtils.getProject().removeSegment(segment);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_segment", new String[] { "%s", segmentName });
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("segment_supprime");
	}

}
