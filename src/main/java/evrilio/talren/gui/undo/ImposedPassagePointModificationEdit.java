package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point de passage impose d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class ImposedPassagePointModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final Point2D newPoint;
	private final double oldX;
	private final double oldY;
	private final boolean oldXEntered;
	private final boolean oldYEntered;
	
	public ImposedPassagePointModificationEdit(Situation situation, Point2D newPoint)
	{
		this.situation = situation;
		this.newPoint = (Point2D)newPoint.clone();
		oldX = situation.getImposedPassagePointX();
		oldY = situation.getImposedPassagePointY();
		oldXEntered = situation.isImposedPassagePointXEntered();
		oldYEntered = situation.isImposedPassagePointYEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setImposedPassagePointX(oldX);
		situation.setImposedPassagePointY(oldY);
		situation.setImposedPassagePointXEntered(oldXEntered);
		situation.setImposedPassagePointYEntered(oldYEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setImposedPassagePointX(newPoint.getX());
		situation.setImposedPassagePointY(newPoint.getY());
		situation.setImposedPassagePointXEntered(true);
		situation.setImposedPassagePointYEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_point_passage_impose");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("point_passage_impose_modifie");
	}
}
