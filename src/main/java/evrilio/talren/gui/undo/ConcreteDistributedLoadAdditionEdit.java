package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteDistributedLoad;
import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Adds a single load or a compound family to the project, at the end of the list.
 */
public class ConcreteDistributedLoadAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    public ConcreteDistributedLoadAdditionEdit(ConcreteDistributedLoad distributedLoad)
    {
        // A new list is built for this load, so this edit holds its own saved per-stage flags.
        super(distributedLoad, ConcreteSoilActionList.of(distributedLoad), RealDistributedLoad.class, "%c",
            "ajouter_charge_repartie", "ajouter_famille_charges_reparties", "charge_repartie_creee", "famille_charges_reparties_creee");
    }
}
