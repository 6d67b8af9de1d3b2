package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Removes all the ExternalGroundwaterPoints of a holder; undo puts them back in their former order.
 */
public class ExternalGroundwaterPointsDeletionEdit extends IndependantTalrenEdit
{
	private final Stage stage;
	private final Sequence<ExternalGroundwaterPoint> oldPoints;
	
	public ExternalGroundwaterPointsDeletionEdit(Stage stage)
	{
		this.stage = stage;
		// The list is copied, since the holder's own list is emptied by redo.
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
		
		// The selection is cleared if it is one of the removed points.
		for(ExternalGroundwaterPoint point : oldPoints)
		{
			if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		}
		stage.removeExternalGroundwaterPoints();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_points_nappe_exterieure");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_nappe_exterieure_supprimes");
	}
}
