package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

/**
 * Removes the background image of the project.
 */
public class BackgroundDeletionEdit extends IndependantTalrenEdit
{
	private final Background background;
	
	public BackgroundDeletionEdit(Background background)
	{
		// Held so that undo can give the same object back to the project.
		this.background = background;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		// Undo does not reselect the background.
		ProjectUtils.getProject().setBackground(background);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		// The selection is cleared so the panel does not keep a background that is no longer in the
		// project.
		if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == background)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		// Null leaves the project with no background.
		ProjectUtils.getProject().setBackground(null);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_fond_plan");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("fond_plan_supprime");
	}
}
