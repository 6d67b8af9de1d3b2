/*
 * Deletes several segments at once as a single undoable step. The constructor records each
 * segment's index in the project's segment list, in the order of the given sequence. Redo stores
 * both memories, clears the selection if it is one of the segments, and for each segment strips it
 * from every stage's envelope list and removes it from the project. Polygonization and geometry
 * refresh run once after all removals. Undo reinserts the segments, recomputes once, and restores
 * both memories.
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
 * Undoable edit to delete several segments
 * 
 * 
 */
public class SegmentsDeletionEdit extends IndependantTalrenEdit {

	private final Sequence<Segment> segments;

	private final int[] segmentIndices;
	private final MemoryEdit.PolygonMemory polygonMemory;
	private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

	/**
	 * @param segments
	 *            the deleted segments
	 */
	public SegmentsDeletionEdit(Sequence<Segment> segments) {
		this.segments = segments;

		// The indices line up with the given sequence: index i holds the project position of
		// segments.get(i). All of them are read before any removal.
		segmentIndices = new int[segments.size()];
		for (int i = 0; i < segmentIndices.length; i++) {
			segmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2(segments.get(i));
		}

		polygonMemory = new MemoryEdit.PolygonMemory();

		envelopeSegmentMemory = new MemoryEdit.EnvelopeSegmentMemory();
	}

	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo()) {
			throw new CannotUndoException();
		}
		done = false;
		// The segments are reinserted in sequence order, each at its recorded index, before a
		// single polygonization covers them all.
		for (int i = 0; i < segments.size(); i++) {
			ProjectUtils.getProject().addSegment(segments.get(i), segmentIndices[i]);
		}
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

		// One membership test is enough because the panel has only one selected paintable.
		if (segments.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}

		// For each segment, the envelope cleanup runs before that segment is removed from the
		// project. The cleanup copies the elements around the found index into an array one
		// element shorter. For example, [A, B, C] without A becomes [B, C].
		for (Segment segment : segments) {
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
			ProjectUtils.getProject().removeSegment(segment);
		}

		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_segments");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("segments_supprimes");
	}

}
