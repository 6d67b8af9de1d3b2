package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Inserts a ExternalGroundwaterPoint at a given index of the list of its holder.
 */
public class ExternalGroundwaterPointAdditionEdit extends IndependantTalrenEdit
{
	private final ExternalGroundwaterPoint point;
	private final Stage stage;
	private final int index;
	
	public ExternalGroundwaterPointAdditionEdit(ExternalGroundwaterPoint point, Stage stage, int index)
	{
		this.point = point;
		this.stage = stage;
		this.index = index;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		// The selection is cleared so the panel does not keep a point that is no longer in the list.
		if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
		{
			MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
		}
		stage.removeExternalGroundwaterPoint(point);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		stage.addExternalGroundwaterPoint(point, index);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("ajouter_point_nappe_exterieure");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_nappe_exterieure_ajoute");
	}
}
