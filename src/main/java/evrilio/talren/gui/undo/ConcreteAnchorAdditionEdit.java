package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.RealAnchor;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteAnchorAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    public ConcreteAnchorAdditionEdit(ConcreteAnchor anchor)
    {
        // A new list is built for this anchor, so this edit holds its own saved per-stage flags.
        super(anchor, ConcreteSoilActionList.of(anchor), RealAnchor.class, "%t",
            "ajouter_tirant", "ajouter_famille_tirants", "tirant_cree", "famille_tirants_creee");
    }
}
