package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;

/**
 * Changes the angle of a groundwater point.
 */
public class GroundwaterPointAngleModificationEdit extends IndependantTalrenEdit
{
	private final GroundwaterPoint point;
	private final double oldValue;
	private final double newValue;
	
	public GroundwaterPointAngleModificationEdit(GroundwaterPoint point, double newValue)
	{
		this.point = point;
		oldValue = point.getAngle();
		this.newValue = newValue;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		point.setAngle(oldValue);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		point.setAngle(newValue);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_angle_point_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("angle_point_nappe_modifie");
	}
}
