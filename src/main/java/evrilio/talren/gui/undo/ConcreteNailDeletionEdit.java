package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.RealNail;

/**
 * Removes a single reinforcement or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteNailDeletionEdit extends AbstractConcreteSoilActionDeletionEdit
{
    public ConcreteNailDeletionEdit(ConcreteNail nail)
    {
        // A new list is built for this nail, so this edit keeps its own saved per-stage flags for
        // reinsertion.
        super(nail, ConcreteSoilActionList.of(nail), RealNail.class, "%c",
            "supprimer_clou", "supprimer_famille_clous", "clou_supprime", "famille_clous_supprimee");
    }
}
