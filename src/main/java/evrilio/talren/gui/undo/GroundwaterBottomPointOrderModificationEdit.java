package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * Reorders the GroundwaterBottomPoints of a holder; the given array holds the same points in their new order.
 */
public class GroundwaterBottomPointOrderModificationEdit extends IndependantTalrenEdit
{
	private final Stage stage;
	private final Sequence<GroundwaterBottomPoint> oldPoints;
	private final GroundwaterBottomPoint[] newPoints;
	
	public GroundwaterBottomPointOrderModificationEdit(GroundwaterBottomPoint[] newPoints, Stage stage)
	{
		this.stage = stage;
		this.newPoints = newPoints.clone();
		oldPoints = new SmartList<GroundwaterBottomPoint>(stage.getGroundwaterBottomPoints());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		stage.removeGroundwaterBottomPoints();
		for(GroundwaterBottomPoint point : oldPoints)
		{
			stage.addGroundwaterBottomPoint(point);
		}
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		stage.removeGroundwaterBottomPoints();
		for(GroundwaterBottomPoint point : newPoints)
		{
			stage.addGroundwaterBottomPoint(point);
		}
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("trier_points_fond_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_fond_nappe_tries");
	}
}
