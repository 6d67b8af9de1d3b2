package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point droit de l'intervalle d'entree d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class RightInputIntervalPointModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public RightInputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getRightInputIntervalPointX();
		oldY = situation.getRightInputIntervalPointY();
		oldXEntered = situation.isRightInputIntervalPointXEntered();
		oldYEntered = situation.isRightInputIntervalPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setRightInputIntervalPointX(oldX);
		situation.setRightInputIntervalPointY(oldY);
		situation.setRightInputIntervalPointXEntered(oldXEntered);
		situation.setRightInputIntervalPointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setRightInputIntervalPointX(newPoint.getX());
		situation.setRightInputIntervalPointY(newPoint.getY());
		situation.setRightInputIntervalPointXEntered(true);
		situation.setRightInputIntervalPointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_point_droit_intervalle_entree");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_droit_intervalle_entree_modifie");
	}
}
