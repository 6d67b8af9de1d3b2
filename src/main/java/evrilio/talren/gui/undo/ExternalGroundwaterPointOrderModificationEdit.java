package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the ExternalGroundwaterPoints of a holder; the given array holds the same points in their new order.
 */
public class ExternalGroundwaterPointOrderModificationEdit extends IndependantTalrenEdit
{
	private final Stage stage;
	private final Sequence<ExternalGroundwaterPoint> oldPoints;
	private final ExternalGroundwaterPoint[] newPoints;
	
	public ExternalGroundwaterPointOrderModificationEdit(ExternalGroundwaterPoint[] newPoints, Stage stage)
	{
		this.stage = stage;
		this.newPoints = newPoints.clone();
		oldPoints = new SmartList<ExternalGroundwaterPoint>(stage.getExternalGroundwaterPoints());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		stage.removeExternalGroundwaterPoints();
		for(ExternalGroundwaterPoint point : oldPoints)
		{
			stage.addExternalGroundwaterPoint(point);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		stage.removeExternalGroundwaterPoints();
		for(ExternalGroundwaterPoint point : newPoints)
		{
			stage.addExternalGroundwaterPoint(point);
		}
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("trier_points_nappe_exterieure");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_nappe_exterieure_tries");
	}
}
