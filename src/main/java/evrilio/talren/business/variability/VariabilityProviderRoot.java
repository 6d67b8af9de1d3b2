package evrilio.talren.business.variability;

/**
 * This is the super interface of the objects providing variable properties.<br>
 * This interface specifies the behavior common to such VariabilityProvider objects.
 *
 *
 */
public interface VariabilityProviderRoot<
    P extends VariabilityProviderRoot<P,R>,
    R extends VariabilityProvider.VariabilityProviderRestorator<P>>
        extends VariabilityProvider<P,R>, VariabilityProviderRootPrototype {

}
