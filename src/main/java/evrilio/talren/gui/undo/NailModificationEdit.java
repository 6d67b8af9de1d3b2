/*
 * Undoable move of a nail's point. The constructor records the current point and which coordinates
 * had not yet been entered. redo applies the new point and marks those coordinates as entered.
 * undo puts the old point back and clears only those same flags, leaving coordinates that were
 * already entered as they were.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class NailModificationEdit extends IndependantTalrenEdit {
	
	private final RealNail  nail;
	private final String     nailName;
	private final Point2D    oldPoint;
	private final Point2D    newPoint;
	private final boolean    enablingEditForX;
	private final boolean    enablingEditForY;
	
	public NailModificationEdit( final RealNail nail, final Point2D newPoint ) {
		
		this.nail     = nail;
		this.nailName = nail.getName();
		// The old point is copied into a new Point2D at construction, so the edit must be built
		// before the nail is moved.
		oldPoint      = new Point2D.Double( nail.getPointX(), nail.getPointY() );
		this.newPoint = newPoint;
		
		// True only when the coordinate was not entered before the edit, which limits the flag
		// changes in undo and redo to the flags this edit turns on.
		enablingEditForX = !nail.isPointXEntered();
		enablingEditForY = !nail.isPointYEntered();
		
	}
	
	public void undo() throws CannotUndoException {
		
		if ( !canUndo() ) {
			throw new CannotUndoException();
		}
		
		done = false;
		
		nail.setPoint( oldPoint );
		
		if ( enablingEditForX ) {
			nail.setPointXEntered( false );
		}
		
		if ( enablingEditForY ) {
			nail.setPointYEntered( false );
		}
		
	}
	
	public void redo() throws CannotRedoException {
		
		if ( !canRedo() ) {
			throw new CannotRedoException();
		}
		
		nail.setPoint(        newPoint );
		
		if ( enablingEditForX ) {
			nail.setPointXEntered( true );
		}
		
		if ( enablingEditForY ) {
			nail.setPointYEntered( true );
		}
		
		done = true;
		
	}
	
	public String getPresentationName() {
		// The %c placeholder takes the name captured at construction, so renaming the nail later
		// does not change this label.
		return Resource.getLabel( "deplacer_clou", new String[] { "%c", nailName } );
	}
	
	public String getDoneMessage() {
		return Resource.getLabel( "clou_deplace" );
	}
	
}
