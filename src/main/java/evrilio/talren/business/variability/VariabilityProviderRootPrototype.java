package evrilio.talren.business.variability;

import evrilio.common.Sequence;

/**
 * This is the super interface of the root object providing variable properties: the one that
 * holds all the others.
 */
public interface VariabilityProviderRootPrototype extends VariabilityProviderPrototype {

    /**
     * Gets the list of the available parameters of the root and of all the VariabilityProvider
     * objects it holds.
     *
     * @return A Sequence listing all the available parameters.
     */
    public Sequence<AvailableParameter> getAllAvailableParameters();
}
