package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point gauche de l'intervalle d'entree d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class LeftInputIntervalPointModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public LeftInputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getLeftInputIntervalPointX();
		oldY = situation.getLeftInputIntervalPointY();
		oldXEntered = situation.isLeftInputIntervalPointXEntered();
		oldYEntered = situation.isLeftInputIntervalPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setLeftInputIntervalPointX(oldX);
		situation.setLeftInputIntervalPointY(oldY);
		situation.setLeftInputIntervalPointXEntered(oldXEntered);
		situation.setLeftInputIntervalPointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setLeftInputIntervalPointX(newPoint.getX());
		situation.setLeftInputIntervalPointY(newPoint.getY());
		situation.setLeftInputIntervalPointXEntered(true);
		situation.setLeftInputIntervalPointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_point_gauche_intervalle_entree");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_gauche_intervalle_entree_modifie");
	}
}
