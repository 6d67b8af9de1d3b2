/*
 * Undoable move of an anchor's middle point. The move is stored by recomputing the anchor's
 * ungrouted and grouted lengths from its head point and tail point, not by setting a point.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealAnchor;

public class AnchorMiddleModificationEdit extends IndependantTalrenEdit
{
	private final RealAnchor anchor;
	private final String anchorName;
	private final Point2D oldMiddlePoint;
	private final Point2D newMiddlePoint;
	
	public AnchorMiddleModificationEdit(RealAnchor anchor, Point2D newMiddlePoint)
	{
		this.anchor = anchor;
		anchorName = anchor.getName();
		Point2D tempPoint = anchor.getMiddlePoint();
		// The old middle point is copied into a new Point2D, so undo does not depend on the
		// anchor's own point object.
		oldMiddlePoint = new Point2D.Double(tempPoint.getX(), tempPoint.getY());
		this.newMiddlePoint = newMiddlePoint;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		Point2D tailPoint = anchor.getTailPoint();
		anchor.setUngroutedLength(anchor.getPoint().distance(oldMiddlePoint));
		anchor.setGroutedLength(tailPoint.distance(oldMiddlePoint));
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		Point2D tailPoint = anchor.getTailPoint();
		// The ungrouted length is the distance from the anchor point to the middle, and the
		// grouted length is the distance from the middle to the tail. For example, point (0,0),
		// middle (4,0) and tail (10,0) give 4 and 6.
		anchor.setUngroutedLength(anchor.getPoint().distance(newMiddlePoint));
		anchor.setGroutedLength(tailPoint.distance(newMiddlePoint));
		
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
