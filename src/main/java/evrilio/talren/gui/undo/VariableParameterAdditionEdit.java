package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Une edition d'ajout de parametre variable.
 */
public class VariableParameterAdditionEdit
    extends IndependantTalrenEdit
{
    /** Le parametre variable cree. */
    private final VariableParameter variableParameter;

    /** La situation impactee. */
    private final Situation situation;

    /*
     * L'indice retenu pour le parametre variable dans le tableau des parametres
     * de la situation.
     */
    private final int index;

    /**
     * Cree une nouvelle edition d'ajout de parametre variable.
     *
     * @param variableParameter
     * @param situation
     * @param index
     */
    public VariableParameterAdditionEdit (
        final VariableParameter variableParameter,
        final Situation         situation,
        final int               index)
    {
        // The same parameter object is kept so undo and redo remove and reinsert that very
        // instance.
        this.variableParameter = variableParameter;
        this.situation         = situation;
        // Index is supplied by the caller and reused by every redo; it assumes the parameter list
        // is as it was at creation.
        this.index             = index;
    }

    /**
     * undo:
     * @throws javax.swing.undo.CannotUndoException
     */
    public void undo ()
        throws CannotUndoException
    {
        if (!canUndo ())
        {
            throw new CannotUndoException ();
        }
        // done is cleared before the parameter is removed.
        done = false;
        // Removal goes by object, not by the stored index.
        situation.getVariabilityManager ().
            removeVariableParameter (variableParameter);
    }

    /**
     * redo:
     * @throws javax.swing.undo.CannotRedoException
     */
    public void redo ()
        throws CannotRedoException
    {
        if (!canRedo ())
        {
            throw new CannotRedoException ();
        }
        // Reinserted at the recorded index, so the parameter returns to the same position.
        situation.getVariabilityManager ().
            addVariableParameter (variableParameter, index);
        // done is set only after the parameter is added.
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("ajouter_parametre_variable");
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("parametre_variable_cree");
    }
}
