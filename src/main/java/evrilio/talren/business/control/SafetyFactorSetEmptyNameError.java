/*
 * Fails as an error when the safety factor set's name is the empty string, using the label from
 * Resource as the message.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SafetyFactorSet;

/**
 * Controle vide du nom de la ponderation.
 */
public class SafetyFactorSetEmptyNameError extends AbstractCachedControl<SafetyFactorSet> {
	/**
	 * Initialise le controleur.
	 */
	public SafetyFactorSetEmptyNameError(SafetyFactorSet controled) {
		super(controled);
	}

	@Override
	protected boolean isPassedImpl() {
		// Only emptiness is tested, so a name made of spaces passes.
		return !controllable.getName().isEmpty();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("nom_ponderation_vide_erreur");
	}
}
