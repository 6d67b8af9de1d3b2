package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the GroundwaterPoints of a holder; the given array holds the same points in their new order.
 */
public class GroundwaterPointOrderModificationEdit extends IndependantTalrenEdit
{
	private final Stage stage;
	private final Sequence<GroundwaterPoint> oldPoints;
	private final GroundwaterPoint[] newPoints;
	
	public GroundwaterPointOrderModificationEdit(GroundwaterPoint[] newPoints, Stage stage)
	{
		this.stage = stage;
		this.newPoints = newPoints.clone();
		oldPoints = new SmartList<GroundwaterPoint>(stage.getGroundwaterPoints());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		stage.removeGroundwaterPoints();
		for(GroundwaterPoint point : oldPoints)
		{
			stage.addGroundwaterPoint(point);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		stage.removeGroundwaterPoints();
		for(GroundwaterPoint point : newPoints)
		{
			stage.addGroundwaterPoint(point);
		}
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("trier_points_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_nappe_tries");
	}
}
