package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;

/**
 * Changes the pore pressure given at a point of a polygonal failure surface.
 */
public class PolygonalSurfacePointPorePressureModificationEdit extends IndependantTalrenEdit
{
	private final PolygonalSurfacePoint point;
	private final double oldValue;
	private final double newValue;
	
	public PolygonalSurfacePointPorePressureModificationEdit(PolygonalSurfacePoint point, double newValue)
	{
		this.point = point;
		oldValue = point.getPorePressure();
		this.newValue = newValue;
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		point.setPorePressure(oldValue);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		point.setPorePressure(newValue);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_pression_interstitielle_point_surface_polygonale");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("pression_interstitielle_point_surface_polygonale_modifiee");
	}
}
