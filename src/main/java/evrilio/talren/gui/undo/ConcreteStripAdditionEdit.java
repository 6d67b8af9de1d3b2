package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.RealStrip;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteStripAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    /**
     * Label keys are positional: action names for a single strip and for a family, then their done
     * messages.
     */
    public ConcreteStripAdditionEdit(ConcreteStrip strip)
    {
        super(strip, ConcreteSoilActionList.of(strip), RealStrip.class, "%b",
            "ajouter_bande", "ajouter_famille_bandes", "bande_creee", "famille_bandes_creee");
    }
}
