package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Situation;

/**
 * Reorders the PolygonalSurfacePoints of a holder; the given array holds the same points in their new order.
 */
public class PolygonalSurfacePointOrderModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Sequence<PolygonalSurfacePoint> oldPoints;
	private final PolygonalSurfacePoint[] newPoints;
	
	public PolygonalSurfacePointOrderModificationEdit(PolygonalSurfacePoint[] newPoints, Situation situation)
	{
		this.situation = situation;
		this.newPoints = newPoints.clone();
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
		
		situation.removePolygonalSurfacePoints();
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
		
		situation.removePolygonalSurfacePoints();
		for(PolygonalSurfacePoint point : newPoints)
		{
			situation.addPolygonalSurfacePoint(point);
		}
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("trier_points_surface_polygonale");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("points_surface_polygonale_tries");
	}
}
