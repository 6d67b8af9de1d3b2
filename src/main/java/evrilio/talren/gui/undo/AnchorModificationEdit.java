/*
 * Undoable move of an anchor's point. Redo sets the new point and undo the old one, and both also
 * update the entered flags of the X and Y coordinates.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class AnchorModificationEdit extends IndependantTalrenEdit
{
	private final RealAnchor anchor;
	private final String anchorName;
	private final Point2D oldPoint;
	private final Point2D newPoint;
	/**
	 * Each flag is true when that coordinate was not marked as entered at construction. Only then
	 * does redo mark it entered and undo clear it again, so a coordinate that was already entered
	 * stays entered after undo.
	 */
	private final boolean enablingEditForX;
	private final boolean enablingEditForY;
	
	public AnchorModificationEdit(RealAnchor anchor, Point2D newPoint)
	{
		this.anchor = anchor;
		anchorName = anchor.getName();
		// The old point is built from the separate coordinates as a new object, so undo does not
		// rely on the anchor's own point instance.
		oldPoint = new Point2D.Double(anchor.getPointX(), anchor.getPointY());
		this.newPoint = newPoint;
		enablingEditForX = !anchor.isPointXEntered();
		enablingEditForY = !anchor.isPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		anchor.setPoint(oldPoint);
		if(enablingEditForX)
		{
			anchor.setPointXEntered(false);
		}
		if(enablingEditForY)
		{
			anchor.setPointYEntered(false);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		anchor.setPoint(newPoint);
		if(enablingEditForX)
		{
			anchor.setPointXEntered(true);
		}
		if(enablingEditForY)
		{
			anchor.setPointYEntered(true);
		}
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("deplacer_tirant", new String[] {"%t", anchorName});
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("tirant_deplace");
	}
}
