/*
 * Shared undo state for Talren edits. Two flags gate undo and redo: done and died. The doo method
 * applies an edit for the first time through redo and then posts the edit's done message to the
 * history of the cartouche panel. Subclasses check canUndo or canRedo, change the model, and flip
 * done.
 */
package evrilio.talren.gui.undo;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.undo.UndoableEdit;

import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;

public abstract class AbstractTalrenEdit implements TalrenEdit
{
	protected boolean died = false;
	protected boolean done = false;
	
	private final Date creationDate = new Date();
	
	protected AbstractTalrenEdit()
	{
	}
	
	public String getRedoPresentationName()
	{
		return getPresentationName();
	}
	
	public String getUndoPresentationName()
	{
		return getPresentationName();
	}
	
	public TalrenEdit doo()
	{
		redo();
		String doneMessage = getDoneMessage();
		// A null done message adds no history line.
		if(doneMessage != null)
		{
			MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(doneMessage);
		}
		return this;
	}
	
	public boolean canUndo()
	{
		return !died && done;
	}
	
	public boolean canRedo()
	{
		return !died && !done;
	}
	
	public void die()
	{
		died = true;
	}
	
	public boolean isSignificant()
	{
		return true;
	}
	
	public boolean replaceEdit(UndoableEdit anEdit)
	{
		return false;
	}
	
	@Override
	public String toString()
	{
	    return SimpleDateFormat.getTimeInstance().format(creationDate)+ " - " + Tools.convertToPretty(getPresentationName());
	}
}
