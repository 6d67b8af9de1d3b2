package evrilio.talren.business.variability;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;

/**
 * This is the super interface of the objects providing variable properties.<br>
 * This interface specifies the behavior common to such VariabilityProvider objects.
 *
 *
 */
public interface VariabilityProvider<P extends VariabilityProvider<P,R>,
    R extends VariabilityProvider.VariabilityProviderRestorator<P>> extends VariabilityProviderPrototype {

    /**
     * A VariabilityProviderRestorator object is able to recreate a precise instance of a
     * VariabilityProvider subclass from a SmartElement.
     */
    public static interface VariabilityProviderRestorator<P extends VariabilityProvider> {

        /**
         * Recreates a precise instance of a VariabilityProvider subclass from a SmartElement and a
         * ReferenceContainer.
         *
         * @param element The SmartElement storing information about the restored
         *  VariabilityProvider.
         * @param referenceContainer The ReferenceContainer which will keep the cross references.
         * @return The restored P.
         * @throws ReferenceNotFoundException If a cross reference analysis fails.
         * @throws Exception If anything goes wrong.
         */
        public P restoreFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception;
    }
}
