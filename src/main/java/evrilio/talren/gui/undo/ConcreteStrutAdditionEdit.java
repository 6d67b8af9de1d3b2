package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrut;

/**
 * Adds a single reinforcement or a compound family to the project, at the end of the list.
 */
public class ConcreteStrutAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    /**
     * Label keys are positional: action names for a single strut and for a family, then their done
     * messages.
     */
    public ConcreteStrutAdditionEdit(ConcreteStrut strut)
    {
        super(strut, ConcreteSoilActionList.of(strut), RealStrut.class, "%b",
            "ajouter_buton", "ajouter_famille_butons", "buton_cree", "famille_butons_creee");
    }
}
