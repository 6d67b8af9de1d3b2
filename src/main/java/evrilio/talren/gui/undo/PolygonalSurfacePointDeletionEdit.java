package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Removes a PolygonalSurfacePoint from the list of its holder; undo puts it back at its former index.
 */
public class PolygonalSurfacePointDeletionEdit extends IndependantTalrenEdit
{
	private final PolygonalSurfacePoint point;
	private final Situation situation;
	private final int index;
	
	public PolygonalSurfacePointDeletionEdit(PolygonalSurfacePoint point, Situation situation)
	{
		this.point = point;
		this.situation = situation;
		// The index is captured at construction, so undo reinserts the point where it was.
		this.index = situation.getPolygonalSurfacePoints().indexOf2(point);
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.addPolygonalSurfacePoint(point, index);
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
		situation.removePolygonalSurfacePoint(point);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_point_surface_polygonale");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_surface_polygonale_supprime");
	}
}
