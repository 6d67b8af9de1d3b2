/*
 * Undoable move of a background image's origin. The old origin is read from the background when
 * the edit is built, and the new one is copied from the caller's point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Background;

/**
 * Moves the origin of a background image.
 */
public class BackgroundMoveEdit extends IndependantTalrenEdit
{
	private final Background background;
	/**
	 * Captured at construction, so the edit must be made before the origin changes.
	 */
	private final Point2D oldOrigin;
	/**
	 * Rebuilt from its coordinates, so later changes to the caller's Point2D do not affect redo.
	 */
	private final Point2D newOrigin;
	
	public BackgroundMoveEdit(Background background, Point2D newOrigin)
	{
		this.background = background;
		oldOrigin = new Point2D.Double(background.getOriginX(), background.getOriginY());
		this.newOrigin = new Point2D.Double(newOrigin.getX(), newOrigin.getY());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		background.setOrigin(oldOrigin.getX(), oldOrigin.getY());
	}
	
	/**
	 * Sets the new origin first, then marks the edit as done, the reverse order of undo.
	 */
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		background.setOrigin(newOrigin.getX(), newOrigin.getY());
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("deplacer_fond_plan");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("fond_plan_deplace");
	}
}
