package evrilio.talren.business.variability;

import java.awt.Image;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.ModificationSource;

/**
 * This is the super interface of the objects providing variable properties.<br>
 * This interface specifies the behavior common to such VariabilityProvider objects.
 *
 *
 */
public interface VariabilityProviderPrototype extends Nameable, ModificationSource {


    /**
     * The "providerType" attribute name.
     */
    public static final String PROVIDER_TYPE = "providerType";

    /**
     * Gets the list of the available parameters.<br>
     *
     * @return A Sequence listing the available parameters.
     */
    public Sequence<AvailableParameter> getAvailableParameters();

    /**
     * Stores the VariabilityProvider to a SmartElement.<br>
     * The SmartElement requires the VariabilityProvider class identification to be able to
     * recreate it.
     *
     * @param element The SmartElement storing the VariabilityProvider.
     */
    public void storeToXML(SmartElement element);
    
    /**
     * Returns the preview icon of the VariabilityProvider object
     * 
     * @return The preview icon of the VariabilityProvider object
     */
    public Image getThumbnailIcon();
}
