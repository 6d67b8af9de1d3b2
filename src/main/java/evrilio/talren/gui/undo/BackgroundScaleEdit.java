/*
 * Undoable change of a background image's scale. Each axis has its own old scale, which undo
 * restores, while redo gives one new scale to both axes.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;

/**
 * Changes the scale of a background image; the same scale is given to both axes, so the image keeps
 * its aspect ratio.
 */
public class BackgroundScaleEdit extends IndependantTalrenEdit
{
	private final Background background;
	/**
	 * The two axes are stored separately because they may differ before the edit. For example,
	 * with old scales 2 and 3 and a new scale of 1.5, redo sets both to 1.5 and undo gives back 2
	 * and 3.
	 */
	private final double oldXScale;
	private final double oldYScale;
	private final double newScale;
	
	public BackgroundScaleEdit(Background background, double newScale)
	{
		this.background = background;
		// Read at construction, so the edit must be built before the scale changes.
		oldXScale = background.getXScale();
		oldYScale = background.getYScale();
		this.newScale = newScale;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		background.setXScale(oldXScale);
		background.setYScale(oldYScale);
	}
	
	/**
	 * Uses the single new scale on both axes.
	 */
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		background.setXScale(newScale);
		background.setYScale(newScale);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_echelle_fond_plan");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("echelle_fond_plan_modifiee");
	}
}
