package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point de depart de la zone de recherche manuelle d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class ManualSearchAreaLocationModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public ManualSearchAreaLocationModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getStartPointX();
		oldY = situation.getStartPointY();
		oldXEntered = situation.isStartPointXEntered();
		oldYEntered = situation.isStartPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setStartPointX(oldX);
		situation.setStartPointY(oldY);
		situation.setStartPointXEntered(oldXEntered);
		situation.setStartPointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setStartPointX(newPoint.getX());
		situation.setStartPointY(newPoint.getY());
		situation.setStartPointXEntered(true);
		situation.setStartPointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_zone_recherche_manuelle");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("zone_recherche_manuelle_modifiee");
	}
}
