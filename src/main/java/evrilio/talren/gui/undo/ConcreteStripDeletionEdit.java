package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.RealStrip;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteStripDeletionEdit extends AbstractConcreteSoilActionDeletionEdit
{
    /**
     * Same key order as the addition edit: action names for a single strip and a family, then
     * their done messages.
     */
    public ConcreteStripDeletionEdit(ConcreteStrip strip)
    {
        super(strip, ConcreteSoilActionList.of(strip), RealStrip.class, "%b",
            "supprimer_bande", "supprimer_famille_bandes", "bande_supprimee", "famille_bandes_supprimee");
    }
}
