package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * An independent undoable edit:
 * adding a point on an existing segment.
 */
public class PointOnSegmentAdditionEdit extends IndependantTalrenEdit {

	/**
	 * The deleted segment.
	 */
	private final Segment replacedSegment;

	/**
	 * The name of the deleted segment, as it was when the edit was made.
	 */
	private final String replacedSegmentName;

	/**
	 * Index of the deleted segment in segment's sequence.
	 */
	private final int replacedSegmentIndex;

	/**
	 * Concerned point.
	 */
	private final Point point;

	/**
	 * Name of concerned point, as it was when the edit was made.
	 */
	private final String pointName;

	/**
	 * Concerned first segment.
	 */
	private final Segment segment1;

	/**
	 * Name of concerned first segment, as it was when the edit was made.
	 */
	private final String segment1Name;

	/**
	 * Concerned second segment.
	 */
	private final Segment segment2;

	/**
	 * Name of concerned second segment, as it was when the edit was made.
	 */
	private final String segment2Name;

	/**
	 * A memory to save important data concerning polygonization.
	 */
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * A memory to save important data concerning envelope segments.
	 */
	private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

	/**
	 * Builds a new edit with the given elements concerned by modification.
	 * @param replacedSegment the segment which is splitted to make room for the point
	 * @param point the point being added
	 * @param segment1 the first newly added segment
	 * @param segment2 the second newly added segment
	 */
	public PointOnSegmentAdditionEdit(Segment replacedSegment, Point point, Segment segment1, Segment segment2) {
		// The constructor only records state; it does not apply the change, so redo must be called
		// once for the split to take effect.
		this.replacedSegment = replacedSegment;
		this.replacedSegmentName = replacedSegment.getName();
		// The index is read while the replaced segment is still in the project, so undo can put it
		// back at the same place in the segment sequence.
		this.replacedSegmentIndex = ProjectUtils.getProject().getSegments().indexOf2( replacedSegment );
		this.point = point;
		this.pointName = point.getName();
		this.segment1 = segment1;
		this.segment1Name = segment1.getName();
		this.segment2 = segment2;
		this.segment2Name = segment2.getName();
		// The memories are empty at construction and are filled only by redo, so undo relies on
		// redo having run first.
		polygonMemory = new MemoryEdit.PolygonMemory();
		envelopeSegmentMemory = new MemoryEdit.EnvelopeSegmentMemory();
	}

	// Child methods

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Undoable</b>. Concerned modification is undone and we come back to the original data.
	 * @throws CannotUndoException if no further undo is possible.
	 */
	@Override
	public void undo() throws CannotUndoException {
		if ( !canUndo() )
			throw new CannotUndoException();
		// The flag is cleared before the model changes, as canUndo and canRedo depend on it.
		done = false;
		// The selection is cleared before its objects are removed, so the panel never keeps a
		// selected point or segment that is no longer in the project.
		if ( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1 || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2 )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		ProjectUtils.getProject().removeSegment(segment1);
		ProjectUtils.getProject().removeSegment(segment2);
		ProjectUtils.getProject().removePoint(point);
		// Reinserting at the recorded index keeps the segment order as it was before the split.
		ProjectUtils.getProject().addSegment(replacedSegment, replacedSegmentIndex);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		// Restoring after polygonization overwrites what runPolygonization recomputed with the
		// state stored before redo.
		polygonMemory.restore();
		envelopeSegmentMemory.restore();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Redoable</b>. Concerned modification is done again, back from undo.
	 * @throws CannotRedoException if no further redo is possible.
	 */
	@Override
	public void redo() throws CannotRedoException {
		if ( !canRedo() )
			throw new CannotRedoException();
		// Stored before any change, so undo can bring back the polygon and envelope state exactly
		// as it was before the split.
		polygonMemory.store();
		envelopeSegmentMemory.store();
		if ( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacedSegment )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Each stage whose envelope holds the replaced segment gets a list one longer, with the
		// two new segments in its slot and the other entries keeping their order. Example:
		// envelope [a, s, b] with s split gives [a, s1, s2, b].
		for (Stage stage : ProjectUtils.getProject().getStages()) {
			Sequence<Segment> oldArray = stage.getEnvelopeSegments();
			int index = oldArray.indexOf2( replacedSegment );
			if (index > -1) {
				Segment[] newArray = new Segment[oldArray.size() + 1];
				for (int i = 0; i < index; i++)
					newArray[i] = oldArray.get(i);
				// The two new segments replace the old one, ordered by the abscissa of their far end
				Point p1 = segment1.getOtherPoint( point );
				Point p2 = segment2.getOtherPoint( point );
				// If both far ends share the same abscissa, the comparison is false and segment2
				// comes first.
				newArray[index] = p1.getX() < p2.getX() ? segment1 : segment2;
				newArray[index+1] = p1.getX() < p2.getX() ? segment2 : segment1;
				for (int i = index+1; i < oldArray.size(); i++)
					newArray[i+1] = oldArray.get(i);
				stage.setEnvelopeSegments( new SmartList<>( newArray ) );
			}
		}
		// The envelopes are rebuilt first, while the replaced segment can still be found in them.
		ProjectUtils.getProject().removeSegment(replacedSegment);
		// The point is added before the segments that use it.
		ProjectUtils.getProject().addPoint(point);
		ProjectUtils.getProject().addSegment(segment1);
		ProjectUtils.getProject().addSegment(segment2);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> Gives the presentation name of this edit, using the point name.
	 */
	@Override
	public String getPresentationName() {
		return Resource.getLabel("ajouter_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_cree");
	}

}
