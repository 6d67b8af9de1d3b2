/*
 * Base for undoable edits that insert a Situation into an Examinable at a fixed index. Redo
 * inserts the stored situation at that index, and undo removes whatever situation sits there after
 * deleting its result files. The done flag is cleared at the start of undo and set at the end of
 * redo.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Examinable;
import evrilio.talren.business.Situation;

public abstract class AbstractSituationAdditionEdit extends IndependantTalrenEdit
{
	protected final Situation situation;
	protected final String situationName;
	protected final int index;
	protected final Examinable parentExaminable;
	
	protected AbstractSituationAdditionEdit(Situation situation, int index, Examinable parentExaminable)
	{
		this.situation = situation;
		this.situationName = situation.getName();
		this.index = index;
		this.parentExaminable = parentExaminable;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		// Result files are removed first, while the situation can still be reached by its index;
		// the next line detaches it from the parent.
		parentExaminable.getSituation(index).removeResultFiles();
		parentExaminable.removeSituation(index);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		parentExaminable.addSituation(situation, index);
		
		done = true;
	}
}
