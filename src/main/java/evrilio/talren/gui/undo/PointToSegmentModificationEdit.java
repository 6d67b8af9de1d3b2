package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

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
 * displacing a point onto a segment, which is split into two segments.
 */
public class PointToSegmentModificationEdit extends IndependantTalrenEdit {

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
	 * Old point state, for undo.
	 */
	private final Point2D oldCoordinates;

	/**
	 * New point state, for redo.
	 */
	private final Point2D newCoordinates;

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
	 * Builds a new point to segment edit with the given elements concerned by modification.
	 * @param replacedSegment the segment which is splitted to make room for the point
	 * @param point the point being displaced
	 * @param newCoordinates the new coordinates for the point
	 * @param segment1 the first newly added segment
	 * @param segment2 the second newly added segment
	 */
	public PointToSegmentModificationEdit(Segment replacedSegment, Point point, Point2D newCoordinates, Segment segment1, Segment segment2) {
		// The constructor records state only; redo both moves the point and splits the segment.
		this.replacedSegment = replacedSegment;
		this.replacedSegmentName = replacedSegment.getName();
		// The index is taken while the replaced segment is still in the project, so undo can
		// reinsert it at the same place.
		this.replacedSegmentIndex = ProjectUtils.getProject().getSegments().indexOf2( replacedSegment );
		this.point = point;
		this.pointName = point.getName();
		// The old location is copied, so later moves of the point do not change what undo puts
		// back.
		this.oldCoordinates = new Point2D.Double( point.getX(), point.getY() );
		this.newCoordinates = newCoordinates;
		this.segment1 = segment1;
		this.segment1Name = segment1.getName();
		this.segment2 = segment2;
		this.segment2Name = segment2.getName();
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
		done = false;
		// The point itself stays in the project, so only the two new segments need to be dropped
		// from the selection.
		if ( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment1 || MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == segment2 )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		ProjectUtils.getProject().removeSegment(segment1);
		ProjectUtils.getProject().removeSegment(segment2);
		// The point goes back to its old location before the replaced segment returns, and the
		// point is kept in the project because it existed before the edit.
		point.setLocation(oldCoordinates);
		ProjectUtils.getProject().addSegment(replacedSegment, replacedSegmentIndex);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		// Restored after polygonization so that the stored state overrides the recomputed one.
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
		// Stored before any change, so undo restores the state from before the move.
		polygonMemory.store();
		envelopeSegmentMemory.store();
		if ( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacedSegment )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Each envelope that holds the replaced segment grows by one, with the two new segments in
		// its slot ordered by the abscissa of their far ends. Example: [a, s, b] gives [a, s1, s2,
		// b].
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
				newArray[index] = p1.getX() < p2.getX() ? segment1 : segment2;
				// Equal abscissas make the test false, which puts segment2 first.
				newArray[index+1] = p1.getX() < p2.getX() ? segment2 : segment1;
				for (int i = index+1; i < oldArray.size(); i++)
					newArray[i+1] = oldArray.get(i);
				stage.setEnvelopeSegments( new SmartList<>( newArray ) );
			}
		}
		ProjectUtils.getProject().removeSegment(replacedSegment);
		// The point moves only after the envelopes are rebuilt. Their order is decided from the
		// far ends, not from this point, so the new location does not affect it.
		point.setLocation(newCoordinates);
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
		return Resource.getLabel("deplacer_point", new String[]{"%p", pointName});
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("point_deplace");
	}

}
