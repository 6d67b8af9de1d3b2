package evrilio.talren.business.soilaction;

import evrilio.common.Nameable;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Staged;

/**
 * Interface qui définit la signature d'un groupe de renforcements.
 * La vérification de la signature permet de déterminer s'il faut exécuter
 * le calcul.
 */
public interface ReinforcementSignature extends Nameable {

	/**
	 * Look if the signature is still valid (the group of reinforcements
	 * that was used for this calculation has not changed).
	 * 
	 * @param parent Calculation parent
	 * @return True if groups are identical
	 */
	boolean isSignatureValid(Staged parent);

	/**
	 * Identifies the existence of an instance of the group.
	 * An implementation of this method adds a path to the input XML.
	 * 
	 * @param parentElement XML Element to complete
	 * @param fullXML True if all information must be exported (file
	 *     exportation), or false if there are informations incompatible
	 *     with patterns architecture (pattern export)
	 */
	void identify(SmartElement parentElement, boolean fullXML);

	/**
	 * Returns the group associated with this signature.
	 * 
	 * @return The reinforcement group
	 */
	public default ReinforcementGroup getGroup() {
		// Defaults to no group; implementations that are tied to a group override this.
		return null;
	}

}
