package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Removes all the GroundwaterBottomPoints of a holder; undo puts them back in their former order.
 */
public class GroundwaterBottomPointsDeletionEdit extends IndependantTalrenEdit
{
	private final Stage stage;
	private final Sequence<GroundwaterBottomPoint> oldPoints;
	
	public GroundwaterBottomPointsDeletionEdit(Stage stage)
	{
		this.stage = stage;
		// The list is copied, since the holder's own list is emptied by redo.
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
		
		// The selection is cleared if it is one of the removed points.
		for(GroundwaterBottomPoint point : oldPoints)
		{
			if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		}
		stage.removeGroundwaterBottomPoints();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_points_fond_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_fond_nappe_supprimes");
	}
}
