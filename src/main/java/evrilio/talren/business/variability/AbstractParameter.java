package evrilio.talren.business.variability;

import evrilio.common.Tools;

/**
 * Parameter of a VariabilityProvider, designated by the provider and the descriptor of the
 * parameter.
 */
public abstract class AbstractParameter {

    /**
     * The VariabilityProvider containing the parameter.
     */
    protected final VariabilityProvider variabilityProvider;

    /**
     * The description of the parameter.
     */
    protected final ParameterDescriptor<? extends VariabilityProvider> descriptor;

    /**
     * Constructor.
     *
     * @param variabilityProvider The VariabilityProvider containing the parameter.
     * @param descriptor The description of the parameter.
     */
    protected AbstractParameter(VariabilityProvider variabilityProvider,
            ParameterDescriptor<? extends VariabilityProvider> descriptor) {
        this.variabilityProvider = variabilityProvider;
        this.descriptor = descriptor;
    }

    public VariabilityProvider getVariabilityProvider() {
        return variabilityProvider;
    }

    public ParameterDescriptor<? extends VariabilityProvider> getDescriptor() {
        return descriptor;
    }

    /**
     * Gets the descriptor typed so that it accepts the provider of this parameter.
     *
     * @return The description of the parameter.
     */
    @SuppressWarnings("unchecked")
    public ParameterDescriptor<VariabilityProvider> getDescriptor2() {
        // The generic type is erased at run time, so nothing here checks that the descriptor fits
        // this provider. A mismatch shows only when the descriptor is used with it.
        return (ParameterDescriptor<VariabilityProvider>) descriptor;
    }

    /**
     * @return The kind and the name of the provider, then the name of the parameter.
     */
    @Override
    public String toString() {
        // With kind "Couche" and name "Sable", the result reads: Couche "Sable" : followed by the
        // parameter name made pretty. The descriptor names the parameter for this provider.
        return variabilityProvider.getClassName() + " \"" + variabilityProvider.getName() + "\" : "
                + Tools.convertToPretty(getDescriptor2().getName(variabilityProvider));
    }
}
