/*
 * Undoable change of a nail's length and angle. The constructor reads the current values as the
 * old ones. undo writes the old pair back and redo writes the new pair, each first checking
 * canUndo or canRedo.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class NailTailModificationEdit extends IndependantTalrenEdit {
	
	private final RealNail nail;
	private final String    nailName;
	private final double     oldLength;
	private final double     newLength;
	private final double     oldAngle;
	private final double     newAngle;
	
	public NailTailModificationEdit( final RealNail nail, final double newLength, final double newAngle ) {
		
		this.nail     = nail;
		this.nailName = nail.getName();
		
		// The old values are read from the nail here, so the edit must be created before the nail
		// is changed, or undo would restore the new values.
		oldLength  = nail.getLength();
		this.newLength = newLength;
		
		oldAngle   = nail.getAngle();
		this.newAngle  = newAngle;
		
	}
	
	public void undo() throws CannotUndoException {
		
		if ( !canUndo() ) {
			throw new CannotUndoException();
		}
		
		done = false;
		
		// Only length and angle are reverted; no entered flags are touched, unlike
		// NailModificationEdit.
		nail.setLength( oldLength );
		nail.setAngle(  oldAngle  );
		
	}
	
	public void redo() throws CannotRedoException {
		
		if ( !canRedo() ) {
			throw new CannotRedoException();
		}
		
		nail.setLength( newLength );
		nail.setAngle(  newAngle  );
		
		done = true;
		
	}
	
	public String getPresentationName() {
		return Resource.getLabel( "modifier_clou", new String[] { "%c", nailName } );
	}
	
	public String getDoneMessage() {
		return Resource.getLabel( "clou_modifie" );
	}
	
}
