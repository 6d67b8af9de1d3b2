/*
 * Undoable setting of the project's background. The background held before is captured at
 * construction, and undo puts it back as is.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;
import evrilio.talren.business.ProjectUtils;

/**
 * Adds a background image to the project, replacing the former one until undone.
 */
public class BackgroundAdditionEdit extends IndependantTalrenEdit
{
	private final Background background;
	/**
	 * Read from the project when the edit is built, so the edit must be created before the new
	 * background is set.
	 */
	private final Background oldBackground;
	
	public BackgroundAdditionEdit(Background background)
	{
		this.background = background;
		oldBackground = ProjectUtils.getProject().getBackground();
	}
	
	/**
	 * The project is looked up through ProjectUtils on each call, not stored, so undo acts on the
	 * project current at that time.
	 */
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		ProjectUtils.getProject().setBackground(oldBackground);
	}
	
	/**
	 * Replaces whatever background is current with the new one, then marks the edit as done.
	 */
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		ProjectUtils.getProject().setBackground(background);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("ajouter_fond_plan");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("fond_plan_ajoute");
	}
}
