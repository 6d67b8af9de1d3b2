/*
 * Undoable move of a point to new coordinates. redo snapshots the polygon soil-layer assignments,
 * moves the point and reruns polygonization and geometry refresh. undo moves the point back,
 * reruns the same steps and then restores the snapshot onto the resulting polygons, which are
 * matched by identity, equality or approximate geometry.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;

public class PointModificationEdit extends IndependantTalrenEdit {
	
	private final Point point;
	private final String                a_tPointName;
	private final Point2D               a_oOldCoordinates;
	private final Point2D               a_oNewCoordinates;
	private final MemoryEdit.PolygonMemory a_oPolygonBackup;
	
	public PointModificationEdit( final Point point, final Point2D newCoordinates ) {
		
		this.point         = point;
		this.a_tPointName   = point.getName();
		
		// The old coordinates are copied at construction, so the edit must be created before the
		// point moves.
		a_oOldCoordinates = new Point2D.Double( point.getX(), point.getY() );
		a_oNewCoordinates = newCoordinates;
		
		a_oPolygonBackup = new MemoryEdit.PolygonMemory();
		
	}
	
	public void undo() throws CannotUndoException {
		
		if ( !canUndo() ) {
			throw new CannotUndoException();
		}
		
		done = false;
		
		point.setLocation( a_oOldCoordinates );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		// The restore follows polygonization, so the layers attach to polygons rebuilt at the old
		// location.
		a_oPolygonBackup.restore();
		
	}
	
	public void redo() throws CannotRedoException {
		
		if ( !canRedo() ) {
			throw new CannotRedoException();
		}
		
		// The snapshot is taken while the point is still at its old location, before moving it.
		a_oPolygonBackup.store();
		
		point.setLocation( a_oNewCoordinates );
		ProjectUtils.getProject().runPolygonization();
		ProjectUtils.getProject().refreshGeometry();
		
		done = true;
		
	}
	
	public String getPresentationName() {
		return Resource.getLabel( "deplacer_point", new String[] { "%p", a_tPointName } );
	}
	
	public String getDoneMessage() {
		return Resource.getLabel( "point_deplace" );
	}
	
}
