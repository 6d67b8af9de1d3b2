package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;

/**
 * Removes a single load or a compound family from the project, so it can be reinserted later
 * at the same index.
 */
public class ConcreteLinearLoadDeletionEdit extends AbstractConcreteSoilActionDeletionEdit
{
    public ConcreteLinearLoadDeletionEdit(ConcreteLinearLoad linearLoad)
    {
        // A new list is built for this load, so this edit keeps its own saved per-stage flags for
        // reinsertion.
        super(linearLoad, ConcreteSoilActionList.of(linearLoad), RealLinearLoad.class, "%c",
            "supprimer_charge_lineaire", "supprimer_famille_charges_lineaires", "charge_lineaire_supprimee", "famille_charges_lineaires_supprimee");
    }
}
