package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point droit de l'intervalle de sortie d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class RightOutputIntervalPointModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public RightOutputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getRightOutputIntervalPointX();
		oldY = situation.getRightOutputIntervalPointY();
		oldXEntered = situation.isRightOutputIntervalPointXEntered();
		oldYEntered = situation.isRightOutputIntervalPointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setRightOutputIntervalPointX(oldX);
		situation.setRightOutputIntervalPointY(oldY);
		situation.setRightOutputIntervalPointXEntered(oldXEntered);
		situation.setRightOutputIntervalPointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setRightOutputIntervalPointX(newPoint.getX());
		situation.setRightOutputIntervalPointY(newPoint.getY());
		situation.setRightOutputIntervalPointXEntered(true);
		situation.setRightOutputIntervalPointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_point_droit_intervalle_sortie");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_droit_intervalle_sortie_modifie");
	}
}
