/*
 * Keeps a situation's limit emergence abscissa and its entered flag as read when the edit is
 * built, so undo can put both back, while redo writes the new value and marks it as entered. The
 * old state is captured in the constructor, so the edit must be created before the situation is
 * changed.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Modification annulable de l'abscisse limite d'emergence d'une situation. La valeur devient
 * saisie ; l'annulation rend l'ancienne valeur et son etat de saisie.
 */
public class LimitEmergenceAbscissaModificationEdit extends IndependantTalrenEdit
{
	private final Situation situation;
	private final double newAbscissa;
	private final double oldAbscissa;
	private final boolean oldEntered;
	
	public LimitEmergenceAbscissaModificationEdit(Situation situation, double newAbscissa)
	{
		this.situation = situation;
		this.newAbscissa = newAbscissa;
		oldAbscissa = situation.getLimitEmergenceAbscissa();
		oldEntered = situation.isLimitEmergenceAbscissaEntered();
	}
	
	@Override
	public void undo() throws CannotUndoException
	{
		if(!canUndo())
		{
			throw new CannotUndoException();
		}
		done = false;
		
		situation.setLimitEmergenceAbscissa(oldAbscissa);
		situation.setLimitEmergenceAbscissaEntered(oldEntered);
	}
	
	@Override
	public void redo() throws CannotRedoException
	{
		if(!canRedo())
		{
			throw new CannotRedoException();
		}
		
		situation.setLimitEmergenceAbscissa(newAbscissa);
		// Redo sets the flag to true whatever oldEntered held, so undo is the only path that can
		// return it to false.
		situation.setLimitEmergenceAbscissaEntered(true);
		
		done = true;
	}
	
	@Override
	public String getPresentationName()
	{
		return Resource.getLabel("modifier_abscisse_emergence_limite");
	}
	
	@Override
	public String getDoneMessage()
	{
		return Resource.getLabel("abscisse_emergence_limite_modifiee");
	}
}
