package evrilio.talren.gui.undo;

import java.util.Arrays;
import java.util.Comparator;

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
 * deleting a selection of points and segments.
 */
public class PointsDeletionEdit extends IndependantTalrenEdit {

	/**
	 * Concerned points.
	 */
	private final Sequence<Point> points;

	/**
	 * Indices of concerned points, for undo/redo.
	 */
	private final int[] pointIndices;

	/**
	 * Concerned segments.
	 */
	private final Sequence<Segment> segments;

	/**
	 * Indices of concerned segments, for undo/redo.
	 */
	private final int[] segmentIndices;

	/**
	 * A memory to save important data concerning polygonization.
	 */
	private final MemoryEdit.PolygonMemory polygonMemory;

	/**
	 * A memory to save important data concerning envelope segments.
	 */
	private final MemoryEdit.EnvelopeSegmentMemory envelopeSegmentMemory;

	/**
	 * Builds a new points and segments deletion edit with the given concerned points and segments.
	 * @param points the points
	 * @param segments the segments
	 */
	public PointsDeletionEdit(Sequence<Point> points, Sequence<Segment> segments) {
		// Indices are taken at construction, while the elements are still in the project, and are
		// matched to elements by position.
		this.points = points;
		this.pointIndices = new int[points.size()];
		for (int i = 0; i < pointIndices.length; i++)
			pointIndices[i] = ProjectUtils.getProject().getPoints().indexOf2( points.get(i) );
		this.segments = segments;
		this.segmentIndices = new int[segments.size()];
		for (int i = 0; i < segmentIndices.length; i++)
			segmentIndices[i] = ProjectUtils.getProject().getSegments().indexOf2( segments.get(i) );
		polygonMemory = new MemoryEdit.PolygonMemory();
		envelopeSegmentMemory = new MemoryEdit.EnvelopeSegmentMemory();
	}

	// Child methods

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Undoable</b>. Concerned points and segments are put back at their original indices.
	 * @throws CannotUndoException if no further undo is possible.
	 */
	@Override
	public void undo() throws CannotUndoException {
		if ( !canUndo() )
			throw new CannotUndoException();
		// Unlike the other edits, undo clears no selection, because it only adds elements back.
		done = false;
		// Points are restored before segments, so each restored segment finds its points already
		// present. Elements are inserted in increasing order of their recorded indices, so each
		// returns to its original position.
		Integer[] pointOrder = ascendingOrder(pointIndices);
		for (int i = 0; i < points.size(); i++)
			ProjectUtils.getProject().addPoint( points.get(pointOrder[i]), pointIndices[pointOrder[i]] );
		Integer[] segmentOrder = ascendingOrder(segmentIndices);
		for (int i = 0; i < segments.size(); i++)
			ProjectUtils.getProject().addSegment( segments.get(segmentOrder[i]), segmentIndices[segmentOrder[i]] );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		// The envelopes are restored from memory, not rebuilt, because redo removed the deleted
		// segments from them.
		polygonMemory.restore();
		envelopeSegmentMemory.restore();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> <b>Redoable</b>. Concerned points and segments are deleted again.
	 * @throws CannotRedoException if no further redo is possible.
	 */
	@Override
	public void redo() throws CannotRedoException {
		if ( !canRedo() )
			throw new CannotRedoException();
		// Stored before the deletion, so undo can bring back the envelopes and polygons that redo
		// changes.
		polygonMemory.store();
		envelopeSegmentMemory.store();
		if ( points.contains2( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ) || segments.contains2( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() ) )
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		// Each deleted segment is removed from every envelope holding it before it is removed from
		// the project.
		for (Segment segment : segments) {
			for (Stage stage : ProjectUtils.getProject().getStages()) {
				Sequence<Segment> oldArray = stage.getEnvelopeSegments();
				int index = oldArray.indexOf2( segment );
				if (index > -1) {
					Segment[] newArray = new Segment[oldArray.size() - 1];
					for (int i = 0; i < index; i++)
						newArray[i] = oldArray.get(i);
					for (int i = index+1; i < oldArray.size(); i++)
						newArray[i - 1] = oldArray.get(i);
					stage.setEnvelopeSegments( new SmartList<>( newArray ) );
				}
			}
			ProjectUtils.getProject().removeSegment(segment);
		}
		// Points are removed after segments, so no remaining segment refers to a removed point.
		for (Point point : points)
			ProjectUtils.getProject().removePoint(point);
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		done = true;
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p> Gives the presentation name of this edit.
	 */
	@Override
	public String getPresentationName() {
		return Resource.getLabel("supprimer_points");
	}

	@Override
	public String getDoneMessage() {
		return Resource.getLabel("points_supprimes");
	}

	/**
	 * Gives the positions of the given indices, ordered by increasing index.
	 * @param indices the indices
	 * @return the positions in increasing index order
	 */
	private static Integer[] ascendingOrder(final int[] indices) {
		Integer[] order = new Integer[indices.length];
		for (int i = 0; i < order.length; i++)
			order[i] = i;
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Integer.compare(indices[a], indices[b]);
			}
		});
		return order;
	}

}
