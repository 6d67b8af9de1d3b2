package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrut;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteStrutDeletionEdit extends AbstractConcreteSoilActionDeletionEdit
{
    /**
     * Same key order as the addition edit: action names for a single strut and a family, then
     * their done messages.
     */
    public ConcreteStrutDeletionEdit(ConcreteStrut strut)
    {
        super(strut, ConcreteSoilActionList.of(strut), RealStrut.class, "%b",
            "supprimer_buton", "supprimer_famille_butons", "buton_supprime", "famille_butons_supprimee");
    }
}
