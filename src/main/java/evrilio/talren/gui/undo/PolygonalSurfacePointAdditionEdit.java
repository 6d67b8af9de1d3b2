package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Inserts a PolygonalSurfacePoint at a given index of the list of its holder.
 */
public class PolygonalSurfacePointAdditionEdit extends IndependantTalrenEdit
{
	private final PolygonalSurfacePoint point;
	private final Situation situation;
	private final int index;
	
	public PolygonalSurfacePointAdditionEdit(PolygonalSurfacePoint point, Situation situation, int index)
	{
		this.point = point;
		this.situation = situation;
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
		situation.removePolygonalSurfacePoint(point);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.addPolygonalSurfacePoint(point, index);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("ajouter_point_surface_polygonale");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_surface_polygonale_ajoute");
	}
}
