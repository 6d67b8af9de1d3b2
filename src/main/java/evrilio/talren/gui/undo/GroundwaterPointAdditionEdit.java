package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Inserts a GroundwaterPoint at a given index of the list of its holder.
 */
public class GroundwaterPointAdditionEdit extends IndependantTalrenEdit
{
	private final GroundwaterPoint point;
	private final Stage stage;
	private final int index;
	
	public GroundwaterPointAdditionEdit(GroundwaterPoint point, Stage stage, int index)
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
		stage.removeGroundwaterPoint(point);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		stage.addGroundwaterPoint(point, index);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("ajouter_point_nappe");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_nappe_ajoute");
	}
}
