package evrilio.talren.gui.undo;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * An independent undoable edit:
 * adding some points and segments, possibly replacing existing segments.
 */
public class PointsAndSegmentsAdditionEdit extends IndependantTalrenEdit {

	/**
	 * The deleted segments.
	 */
	private final Segment[] replacedSegments;

	/**
	 * The name of the deleted segments, as they were when the edit was made.
	 */
	private final String[] replacedSegmentNames;

	/**
	 * Index of the deleted segments in segment's sequence.
	 */
	private final int[] replacedSegmentIndices;

	/**
	 * Concerned points.
	 */
	private final Point[] points;

	/**
	 * Names of concerned points, as they were when the edit was made.
	 */
	private final String[] pointNames;

	/**
	 * Concerned segments.
	 */
	private final Segment[] segments;

	/**
	 * Names of concerned segments, as they were when the edit was made.
	 */
	private final String[] segmentNames;

	/**
	 * Edit type, for getting proper presentation names.
	 */
	private final PointsAndSegmentsAdditionEditType pointsAndSegmentsAdditionEditType;

	/**
	 * A memory to save important data concerning polygonization.
	 */
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * A memory to save important data concerning envelope segments.
	 */
	private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

	/**
	 * Builds a new points and segments addition edit with the given set of concerned points and segments.
	 * @param replacedSegments the deleted segments
	 * @param points the new points
	 * @param segments the new segments
	 * @param pointsAndSegmentsAdditionEditType edit type, for getting proper presentation names
	 */
	public PointsAndSegmentsAdditionEdit(Segment[] replacedSegments, Point[] points, Segment[] segments, PointsAndSegmentsAdditionEditType pointsAndSegmentsAdditionEditType) {
		// Only the reference is kept: the caller's array is the one sorted below, so the caller
		// sees the new order.
		this.replacedSegments = replacedSegments;
		// Sorted by current index so that undo reinserts them in increasing index order
		Arrays.sort(
			replacedSegments,
			new Comparator<Segment>() {
				@Override
				public int compare(Segment o1, Segment o2) {
					// A segment absent from the project gets index -1 and sorts first.
					return Integer.compare( ProjectUtils.getProject().getSegments().indexOf2( o1 ), ProjectUtils.getProject().getSegments().indexOf2( o2 ) );
				}
			}
		);
		this.replacedSegmentNames = new String[replacedSegments.length];
		for (int i = 0; i < replacedSegmentNames.length; i++)
			replacedSegmentNames[i] = replacedSegments[i].getName();
		// Indices are read after the sort, so they increase along the array. Reinserting in that
		// order puts each segment back where it was, because every lower index has already been
		// filled.
		this.replacedSegmentIndices = new int[replacedSegments.length];
		for (int i = 0; i < replacedSegmentIndices.length; i++)
			replacedSegmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2( replacedSegments[i] );
		this.points = points;
		this.pointNames = new String[points.length];
		for (int i = 0; i < pointNames.length; i++)
			pointNames[i] = points[i].getName();
		this.segments = segments;
		this.segmentNames = new String[segments.length];
		for (int i = 0; i < segmentNames.length; i++)
			segmentNames[i] = segments[i].getName();
		this.pointsAndSegmentsAdditionEditType = pointsAndSegmentsAdditionEditType;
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
		// The selection is cleared before removal, so no removed point or segment stays selected.
		if (
			Tools.contains( points, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ) ||
			Tools.contains( segments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() )
		)
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Segments are removed before points, so no remaining segment refers to a removed point.
		for (Segment segment : segments)
			ProjectUtils.getProject().removeSegment(segment);
		for (Point point : points)
			ProjectUtils.getProject().removePoint(point);
		// A recorded index of -1, or one past the current count, makes the insertion throw. The
		// segment is then appended instead, and its place in the sequence may differ from the
		// original.
		for (int i = 0; i < replacedSegments.length; i++)
			try {
				ProjectUtils.getProject().addSegment(replacedSegments[i], replacedSegmentIndices[i]);
			} catch (IndexOutOfBoundsException e) {
				// Falls back to appending the segment at the end
				Common.getLogger().warn("In class PointsAndSegmentsAdditionEdit, a segment was not restored at original index (required index=" + replacedSegmentIndices[i] + ", replacement index=" + ProjectUtils.getProject().getSegmentCount() + ")");
				ProjectUtils.getProject().addSegment(replacedSegments[i]);
			}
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
		// Stored before any change so that undo can bring the envelopes back; undo does not
		// reinsert replaced segments into them itself.
		polygonMemory.store();
		envelopeSegmentMemory.store();
		if ( Tools.contains( replacedSegments, MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ) )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Each replaced segment is simply dropped from every envelope holding it, which shortens
		// that list by one; unlike the single-point edits, no new segment takes its place there.
		for (Segment replacedSegment : replacedSegments) {
			for (Stage stage : ProjectUtils.getProject().getStages()) {
				Sequence<Segment> oldArray = stage.getEnvelopeSegments();
				int index = oldArray.indexOf2( replacedSegment );
				if (index > -1) {
					Segment[] newArray = new Segment[oldArray.size() - 1];
					for (int i = 0; i < index; i++)
						newArray[i] = oldArray.get(i);
					for (int i = index+1; i < oldArray.size(); i++)
						newArray[i - 1] = oldArray.get(i);
					stage.setEnvelopeSegments( new SmartList<>( newArray ) );
				}
			}
			// Removed only after the envelopes are updated, while the segment can still be found
			// in them.
			ProjectUtils.getProject().removeSegment(replacedSegment);
		}
		// Points are added before segments, so each new segment's points already belong to the
		// project.
		for (Point point : points)
			ProjectUtils.getProject().addPoint(point);
		for (Segment segment : segments)
			ProjectUtils.getProject().addSegment(segment);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> Gives the presentation name of this edit, using the number of added points or segments.
	 */
	@Override
	public String getPresentationName() {
		// Segment creation and segment import are named by the number of segments; point import is
		// named by the number of points.
		if (
			pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION ||
			pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.SEGMENTS_IMPORTATION
		)
			return Resource.getLabel("ajouter_segments", new String[]{"%i", "" + segments.length});
		return Resource.getLabel("ajouter_points", new String[]{"%i", "" + points.length});
	}

	@Override
	public String getDoneMessage() {
		if (pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION)
			return Resource.getLabel("segments_crees");
		else if (pointsAndSegmentsAdditionEditType == PointsAndSegmentsAdditionEditType.POINTS_IMPORTATION)
			return Resource.getLabel("points_importes");
		else
			return Resource.getLabel("segments_importes");
	}

	/**
	 * Edit type, for getting proper presentation names.
	 */
	public enum PointsAndSegmentsAdditionEditType {

		/**
		 * Importation of points.
		 */
		POINTS_IMPORTATION,

		/**
		 * Importation of segments.
		 */
		SEGMENTS_IMPORTATION,

		/**
		 * Creation of points and segments.
		 */
		POINTS_AND_SEGMENTS_CREATION
	}

}
