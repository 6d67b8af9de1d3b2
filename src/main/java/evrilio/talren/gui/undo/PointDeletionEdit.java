/*
 * Undoable deletion of a point together with the given segments. The constructor records names and
 * the positions of the point and segments in the project lists. redo snapshots polygon layers and
 * stage envelopes, clears a selection that refers to any of them, removes each segment from every
 * stage envelope and from the project, removes the point and rebuilds geometry. undo reinserts
 * everything at the recorded positions, rebuilds geometry and then restores both snapshots.
 */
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

public class PointDeletionEdit extends IndependantTalrenEdit {
	
	private final Point              point;
	private final String                a_tPointName;
	private final Sequence<Segment> segments;
	private final String[]          segmentNames;
	
	private final int        pointIndex;
	private final int     segmentIndices[];
	
	private final MemoryEdit.PolygonMemory        a_oPolygonBackup;
	private final MemoryEdit.EnvelopeSegmentMemory a_oEnvelopeSegmentsBackup;
	
	public PointDeletionEdit( final Point point, final Sequence<Segment> segments ) {
		
		this.point         = point;
		this.a_tPointName   = point.getName();
		
		this.segments   = segments;
		
		segmentNames = new String[segments.size()];
		for ( int i = 0 ; i < segmentNames.length ; i++ ) {
			segmentNames[i] = ( (Segment) segments.get(i) ).getName();
		}
		
		// The position is taken before anything is removed, so undo can put the point back where
		// it was.
		pointIndex = ProjectUtils.getProject().getPoints().indexOf2( point );
		
		segmentIndices = new int[segments.size()];
		for ( int i = 0 ; i < segmentIndices.length ; i++ ) {
			// Segment positions are also taken at construction, before any segment is removed.
			segmentIndices[i] = ( (Sequence) ProjectUtils.getProject().getSegments() ).indexOf2( segments.get(i) );
		}
		
		a_oPolygonBackup = new MemoryEdit.PolygonMemory();
		a_oEnvelopeSegmentsBackup = new MemoryEdit.EnvelopeSegmentMemory();
		
	}
	
	public void undo() throws CannotUndoException {
		
		if ( !canUndo() ) {
			throw new CannotUndoException();
		}
		
		done = false;
		
		// The point is reinserted first, then each segment in the given order at its recorded
		// index.
		ProjectUtils.getProject().addPoint( point, pointIndex );
		
		for ( int i = 0 ; i < segments.size() ; i++ ) {
			ProjectUtils.getProject().addSegment( (Segment) segments.get(i), segmentIndices[i] );
		}
		
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		// Both snapshots are restored after polygonization, so they apply to the rebuilt polygons.
		a_oPolygonBackup.restore();
		a_oEnvelopeSegmentsBackup.restore();
		
	}
	
	public void redo() throws CannotRedoException {
		
		if ( !canRedo() ) {
			throw new CannotRedoException();
		}
		
		// The snapshots are taken before any removal, so they describe the state that undo must
		// return to.
		a_oPolygonBackup.store();
		a_oEnvelopeSegmentsBackup.store();
		
		// The selection is cleared when it holds the point or any of the segments being deleted.
		if (    MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point                ||
				segments.contains2( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() )  ) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable( null );
		}
		
		// drop each removed segment from the envelope of every stage before removing it
		for ( Segment segment : segments ) {
			for ( Stage stage : ProjectUtils.getProject().getStages() ) {
				Sequence<Segment> oldArray   = stage.getEnvelopeSegments();
				int           index      = oldArray.indexOf2( segment );
				// An index of -1 means this stage's envelope does not contain the segment, and the
				// envelope is left as it is.
				if ( index > -1 ) {
					// Copies every element except the one at index; for example, [s0, s1, s2] with
					// index 1 becomes [s0, s2].
					Segment[] newArray   = new Segment[oldArray.size() - 1];
					for ( int i = 0 ; i < index ; i++ ) {
						newArray[i]  = (Segment) oldArray.get(i);
					}
					for ( int i = index + 1 ; i < oldArray.size() ; i++ ) {
						newArray[i - 1] = (Segment) oldArray.get(i);
					}
					// A new list is set instead of editing the old sequence, so the old sequence
					// is not altered by this loop.
					stage.setEnvelopeSegments( new SmartList( newArray ) );
				}
			}
			ProjectUtils.getProject().removeSegment( segment );
		}
		
		// The point is removed only after all of its listed segments are gone.
		ProjectUtils.getProject().removePoint( point );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		done = true;
		
	}
	
	public String getPresentationName() {
		return Resource.getLabel( "supprimer_point", new String[] { "%p", a_tPointName } );
	}
	
	public String getDoneMessage() {
		return Resource.getLabel( "point_supprime" );
	}
	
}
