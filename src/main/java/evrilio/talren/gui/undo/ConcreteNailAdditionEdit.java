package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.RealNail;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteNailAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    public ConcreteNailAdditionEdit(ConcreteNail nail)
    {
        // A new list is built for this nail, so this edit holds its own saved per-stage flags.
        super(nail, ConcreteSoilActionList.of(nail), RealNail.class, "%c",
            "ajouter_clou", "ajouter_famille_clous", "clou_cree", "famille_clous_creee");
    }
}
