/*
 * Undoable addition of a point. redo snapshots the polygon soil-layer assignments, adds the point
 * and reruns polygonization and geometry refresh. undo clears the selection if it holds the point,
 * removes the point, reruns the same two steps and then restores the snapshot onto the polygons
 * that now exist.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

public class PointAdditionEdit extends IndependantTalrenEdit {
	
	private final Point point;
	private final String                a_tPointName;
	private final MemoryEdit.PolygonMemory a_oPolygonBackup;
	
	public PointAdditionEdit( final Point point ) {
		
		this.point         = point;
		this.a_tPointName   = point.getName();
		
		// The backup stays empty until the first redo calls store, since the constructor takes no
		// snapshot.
		a_oPolygonBackup = new MemoryEdit.PolygonMemory();
		
	}
	
	public void undo() throws CannotUndoException {
		
		if ( !canUndo() ) {
			throw new CannotUndoException();
		}
		
		done = false;
		
		// Clears the selection so the panel does not keep a point that is about to be removed.
		if ( MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point ) {
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable( null );
		}
		ProjectUtils.getProject().removePoint( point );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		// Restore runs after polygonization, so the saved layers are matched against the polygons
		// rebuilt without the point.
		a_oPolygonBackup.restore();
		
	}
	
	public void redo() throws CannotRedoException {
		
		if ( !canRedo() ) {
			throw new CannotRedoException();
		}
		
		a_oPolygonBackup.store();
		
		ProjectUtils.getProject().addPoint( point );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		done = true;
		
	}
	
	public String getPresentationName() {
		return Resource.getLabel( "ajouter_point", new String[] { "%p", a_tPointName } );
	}
	
	public String getDoneMessage() {
		return Resource.getLabel( "point_cree" );
	}
	
}
