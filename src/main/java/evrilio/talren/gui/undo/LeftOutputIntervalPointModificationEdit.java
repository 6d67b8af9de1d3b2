package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point gauche de l'intervalle de sortie d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class LeftOutputIntervalPointModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public LeftOutputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getLeftOutputIntervalPointX();
		oldY = situation.getLeftOutputIntervalPointY();
		oldXEntered = situation.isLeftOutputIntervalPointXEntered();
		oldYEntered = situation.isLeftOutputIntervalPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setLeftOutputIntervalPointX(oldX);
		situation.setLeftOutputIntervalPointY(oldY);
		situation.setLeftOutputIntervalPointXEntered(oldXEntered);
		situation.setLeftOutputIntervalPointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setLeftOutputIntervalPointX(newPoint.getX());
		situation.setLeftOutputIntervalPointY(newPoint.getY());
		situation.setLeftOutputIntervalPointXEntered(true);
		situation.setLeftOutputIntervalPointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_point_gauche_intervalle_sortie");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_gauche_intervalle_sortie_modifie");
	}
}
