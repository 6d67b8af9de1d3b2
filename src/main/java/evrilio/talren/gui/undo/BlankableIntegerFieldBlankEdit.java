package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Tools;
import evrilio.talren.gui.undo.component.BlankableIntegerField;

/**
 * Undoable blanking of a blankable integer field: the source is marked as not entered, its value is
 * kept.
 */
public class BlankableIntegerFieldBlankEdit extends IndependantTalrenEdit
{
	private final BlankableIntegerField.BlankableIntegerSource source;
	private final String presentationName;
	
	public BlankableIntegerFieldBlankEdit(BlankableIntegerField.BlankableIntegerSource source, String presentationName)
	{
		this.source = source;
		this.presentationName = presentationName;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		source.setEntered(true);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		source.setEntered(false);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return presentationName+" ( )";
	}
	
	@Override
	public String getDoneMessage()
	{
		// A null presentation name means no history line is logged for this change.
		return presentationName != null ? Tools.convertToPretty(presentationName) + " ( )" : null;
	}
}
