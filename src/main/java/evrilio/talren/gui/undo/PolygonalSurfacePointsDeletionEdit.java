package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Removes all the PolygonalSurfacePoints of a holder; undo puts them back in their former order.
 */
public class PolygonalSurfacePointsDeletionEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Sequence<PolygonalSurfacePoint> oldPoints;
	
	public PolygonalSurfacePointsDeletionEdit(Situation situation)
	{
		this.situation = situation;
		// The list is copied, since the holder's own list is emptied by redo.
		oldPoints = new SmartList<PolygonalSurfacePoint>(situation.getPolygonalSurfacePoints());
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		for(PolygonalSurfacePoint point : oldPoints)
		{
			situation.addPolygonalSurfacePoint(point);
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
		for(PolygonalSurfacePoint point : oldPoints)
		{
			if(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == point)
			{
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
			}
		}
		situation.removePolygonalSurfacePoints();
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("supprimer_points_surface_polygonale");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_surface_polygonale_supprimes");
	}
}
