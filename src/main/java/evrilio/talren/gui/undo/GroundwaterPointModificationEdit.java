package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;

/**
 * Moves a GroundwaterPoint to new coordinates.
 */
public class GroundwaterPointModificationEdit extends IndependantTalrenEdit
{
	private final GroundwaterPoint point;
	private final Point2D oldLocation;
	private final Point2D newLocation;
	
	public GroundwaterPointModificationEdit(GroundwaterPoint point, Point2D newLocation)
	{
		this.point = point;
		oldLocation = new Point2D.Double(point.getX(), point.getY());
		this.newLocation = new Point2D.Double(newLocation.getX(), newLocation.getY());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		point.setLocation(oldLocation.getX(), oldLocation.getY());
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		point.setLocation(newLocation.getX(), newLocation.getY());
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("deplacer_point_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_nappe_deplace");
	}
}
