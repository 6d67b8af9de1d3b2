/*
 * Fails at error level when any single load in the family has an empty name. An empty family
 * passes.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.LoadFamily;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.VirtualLoad;

/** Contrôle validant que toutes les surcharges de la famille possèdent un nom non vide. */
public class LoadFamilyEmptyNameError extends AbstractCachedControl<LoadFamily<? extends LoadFamily<?,?>, ? extends VirtualLoad<?,?>>> {
	public LoadFamilyEmptyNameError(LoadFamily<?,?> LoadFamily) {
		super(LoadFamily);
	}

	@Override
	protected boolean isPassedImpl() {
		// The wildcard-typed controllable is cast to a raw LoadFamily and then to
		// Iterable<SingleLoad>, so its elements can be read as SingleLoad.
		for(SingleLoad singleLoad : (Iterable<SingleLoad>) (LoadFamily) controllable) {
			// The scan stops at the first load whose name is empty.
			if(singleLoad.getName().isEmpty())
				return false;
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nom_surcharge_vide_erreur");
	}
}
