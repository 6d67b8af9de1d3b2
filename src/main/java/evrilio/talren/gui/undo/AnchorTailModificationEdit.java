/*
 * Undoable change of an anchor's total length and angle. The total length is the sum of the
 * ungrouted and grouted parts. Redo scales both parts by the same factor so their ratio is kept,
 * and undo applies the inverse factor.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class AnchorTailModificationEdit extends IndependantTalrenEdit
{
	private final RealAnchor anchor;
	private final String anchorName;
	private final double oldLength;
	private final double oldUngroutedLength;
	private final double oldGroutedLength;
	private final double newLength;
	private final double oldAngle;
	private final double newAngle;
	
	public AnchorTailModificationEdit(RealAnchor anchor, double newLength, double newAngle)
	{
		this.anchor = anchor;
		anchorName = anchor.getName();
		// The old total and the two old parts are captured once, at construction. The parts are
		// kept for the undo case where the new length is zero.
		oldLength = anchor.getUngroutedLength() + anchor.getGroutedLength();
		oldUngroutedLength = anchor.getUngroutedLength();
		oldGroutedLength = anchor.getGroutedLength();
		this.newLength = newLength;
		oldAngle = anchor.getAngle();
		this.newAngle = newAngle;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		// If the new length is zero the ratio cannot be inverted, so undo restores the parts saved
		// when the edit was made.
		if(newLength == 0.0)
		{
			anchor.setUngroutedLength(oldUngroutedLength);
			anchor.setGroutedLength(oldGroutedLength);
		}
		else
		{
			// Undo divides by the factor redo applied. For example, ungrouted 3 and grouted 7
			// (total 10) become 6 and 14 when redo scales them to 20, and here 6*10/20 = 3 and
			// 14*10/20 = 7.
			anchor.setUngroutedLength(anchor.getUngroutedLength() * oldLength / newLength);
			anchor.setGroutedLength(anchor.getGroutedLength() * oldLength / newLength);
		}
		anchor.setAngle(oldAngle);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		// A zero old length has no ratio to keep, so the new length is split evenly: 8 gives 4 and
		// 4. Undo then scales both parts by 0/8, back to zero.
		if(oldLength == 0.0)
		{
			anchor.setUngroutedLength(newLength / 2);
			anchor.setGroutedLength(newLength / 2);
		}
		else
		{
			anchor.setUngroutedLength(anchor.getUngroutedLength() * newLength / oldLength);
			anchor.setGroutedLength(anchor.getGroutedLength() * newLength / oldLength);
		}
		anchor.setAngle(newAngle);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_tirant", new String[] {"%t", anchorName});
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("tirant_modifie");
	}
}
