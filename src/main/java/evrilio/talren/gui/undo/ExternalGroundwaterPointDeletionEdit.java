package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a ExternalGroundwaterPoint from the list of its holder; undo puts it back at its former index.
 */
public class ExternalGroundwaterPointDeletionEdit extends IndependantTalrenEdit
{
	private final ExternalGroundwaterPoint point;
	private final Stage stage;
	private final int index;
	
	public ExternalGroundwaterPointDeletionEdit(ExternalGroundwaterPoint point, Stage stage)
	{
		this.point = point;
		this.stage = stage;
		// The index is captured at construction, so undo reinserts the point where it was.
		this.index = stage.getExternalGroundwaterPoints().indexOf2(point);
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		stage.addExternalGroundwaterPoint(point, index);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		// The selection is cleared so the panel does not keep a point that is no longer in the list.
		if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		stage.removeExternalGroundwaterPoint(point);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_point_nappe_exterieure");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_nappe_exterieure_supprime");
	}
}
