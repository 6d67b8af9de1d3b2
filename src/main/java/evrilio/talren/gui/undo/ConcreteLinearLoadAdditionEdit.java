package evrilio.talren.gui.undo;

import evrilio.talren.business.soilaction.ConcreteLinearLoad;
import evrilio.talren.business.soilaction.RealLinearLoad;

/**
 * Adds a single load or a compound family to the project, at the end of the list.
 */
public class ConcreteLinearLoadAdditionEdit extends AbstractConcreteSoilActionAdditionEdit
{
    public ConcreteLinearLoadAdditionEdit(ConcreteLinearLoad linearLoad)
    {
        // A new list is built for this load, so this edit holds its own saved per-stage flags.
        super(linearLoad, ConcreteSoilActionList.of(linearLoad), RealLinearLoad.class, "%c",
            "ajouter_charge_lineaire", "ajouter_famille_charges_lineaires", "charge_lineaire_creee", "famille_charges_lineaires_creee");
    }
}
