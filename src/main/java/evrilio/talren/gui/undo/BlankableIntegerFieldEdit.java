/*
 * Undoable change of a blankable integer field's source. The source's value is set, and if the
 * source was not entered when the edit was made, its entered flag is switched as well. A later
 * edit of the same source that comes within two seconds of the previous one is absorbed through
 * addEdit. This widens the step: the first old value stays and the latest new value is kept.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import evrilio.talren.gui.undo.component.BlankableIntegerField;

/**
 * Undoable change to a blankable integer field. Successive changes to the same source are merged
 * into one history step.
 */
public class BlankableIntegerFieldEdit extends AbstractTalrenEdit
{
	/**
	 * The creation time in milliseconds. addEdit moves it to the time of each edit it absorbs, so
	 * a run of edits each under two seconds apart keeps merging.
	 */
	private long time = System.currentTimeMillis();
	private final int oldValue;
	/**
	 * Not final, because merging replaces it with the newest edit's target value.
	 */
	private int newValue;
	private final BlankableIntegerField.BlankableIntegerSource integerSource;
	private final String presentationName;
	/**
	 * True when the source was not entered at construction; only then do undo and redo change its
	 * entered flag. When edits merge, the flag of the absorbed edit is dropped and this one's is
	 * kept.
	 */
	private final boolean enablingEdit;
	
	public BlankableIntegerFieldEdit(int oldValue, int newValue, BlankableIntegerField.BlankableIntegerSource integerSource, String presentationName)
	{
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.integerSource = integerSource;
		this.presentationName = presentationName;
		this.enablingEdit = !integerSource.isEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		integerSource.setValue(oldValue);
		if(enablingEdit)
		{
			integerSource.setEntered(false);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		integerSource.setValue(newValue);
		if(enablingEdit)
		{
			integerSource.setEntered(true);
		}
		
		done = true;
	}
	
	/**
	 * Sources are compared by identity. For example, an edit at t=0 changing 5 to 6, then one at
	 * t=1500 changing 6 to 7, merges into a single step. Undo gives 5, redo gives 7, and a third
	 * edit at t=3000 still merges because 3000-1500 < 2000.
	 */
	@Override
	public boolean addEdit(UndoableEdit anEdit)
	{
		if(!(anEdit instanceof BlankableIntegerFieldEdit))
		{
			return false;
		}
		BlankableIntegerFieldEdit integerFieldEdit = (BlankableIntegerFieldEdit)anEdit;
		if(integerFieldEdit.integerSource != integerSource)
		{
			return false;
		}
		// Successive edits of the same source within 2 seconds are merged
		if((integerFieldEdit.time - time < 2000))
		{
			time = integerFieldEdit.time;
			newValue = integerFieldEdit.newValue;
			return true;
		}
		return false;
	}
	
	/**
	 * Shows the latest value, for example "name (7)" after a merge.
	 */
	@Override
	public String getPresentationName()
	{
		return presentationName+" ("+newValue+")";
	}
	
	/**
	 * Null when no presentation name was given; otherwise the same text as getPresentationName.
	 */
	@Override
	public String getDoneMessage()
	{
		return presentationName != null ? getPresentationName() : null;
	}
}
