package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Une edition de suppression de parametre variable.
 */
public class VariableParameterDeletionEdit
    extends IndependantTalrenEdit
{
    /** Le parametre variable supprime. */
    private final VariableParameter variableParameter;

    /** La situation impactee. */
    private final Situation situation;

    /*
     * L'indice du parametre variable dans le tableau des parametres
     * de la situation.
     */
    private final int index;

    /**
     * Cree une nouvelle edition de suppression de parametre variable.
     *
     * @param variableParameter
     * @param situation
     */
    public VariableParameterDeletionEdit (
        final VariableParameter variableParameter,
        final Situation         situation)
    {
        // The same instance is kept so undo reinserts exactly the deleted parameter.
        this.variableParameter = variableParameter;
        this.situation         = situation;

        // Index is taken before the deletion happens, so the edit must be created while the
        // parameter is still in the list.
        index = situation.getVariabilityManager ().getVariableParameters ().
            indexOf2 (variableParameter);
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
        // done is cleared before reinsertion at the original position.
        done = false;
        // Reinsertion uses the index recorded at construction, so the parameter's order in the
        // list is preserved.
        situation.getVariabilityManager ().
            addVariableParameter (variableParameter, index);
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
        // Redo removes by object, so it does not depend on the index still being right.
        situation.getVariabilityManager ().
            removeVariableParameter (variableParameter);
        done = true;
    }

    /** {@inheritDoc} */
    public String getPresentationName ()
    {
        return Resource.getLabel ("supprimer_parametre_variable");
    }

    /** {@inheritDoc} */
    public String getDoneMessage ()
    {
        return Resource.getLabel ("parametre_variable_supprime");
    }
}
