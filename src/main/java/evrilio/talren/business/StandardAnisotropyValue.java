/*
 * Holds an anisotropy angle and cohesion pair belonging to a soil layer value holder, and tells
 * that holder through setAsModified whenever either value actually changes. Export writes both
 * numbers and the simple class name as XML attributes. The nested importer takes the holder from
 * the reference container under the key "soilLayerValueHolder", so that reference must be
 * registered before import runs. The display name formats the angle with the unit-dependent
 * formatter and appends the holder's name, and cloning copies both numbers onto a different
 * holder.
 */
package evrilio.talren.business;

import java.text.ParseException;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.AnisotropyValueInvalidAngleError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class StandardAnisotropyValue implements AnisotropyValue, XMLExportable <StandardAnisotropyValue,
                                                                               StandardAnisotropyValue.StandardAnisotropyValueImporter> {

    /**
     * Owner told of every real change; it is final, so attaching the values to another holder goes
     * through cloneAnisotropyValue.
     */
    private final SoilLayerValueHolder soilLayerValueHolder;
    private double angle;
    private double cohesion;


    //
    // CONSTRUCTORS
    //

    public StandardAnisotropyValue (SoilLayerValueHolder soilLayerValueHolder) {
        this.soilLayerValueHolder = soilLayerValueHolder;
        // Both values start at zero, and constructing never notifies the holder.
        angle = 0.0;
        cohesion = 0.0;
    }


    public StandardAnisotropyValue (SoilLayerValueHolder soilLayerValueHolder,
                                    double angle,
                                    double cohesion) {
        this.soilLayerValueHolder = soilLayerValueHolder;
        this.angle = angle;
        this.cohesion = cohesion;
    }


    //
    // GETTING METHODS
    //

    public SoilLayerValueHolder getSoilLayerValueHolder() {
        return soilLayerValueHolder;
    }

    public double getAngle() {
        return angle;
    }


    public double getCohesion() {
        return cohesion;
    }



    //
    // SETTING METHODS
    //
    public void setAngle (double angle) {
        // The holder is notified before the field is written and only when the value differs;
        // since NaN never equals itself, setting NaN always notifies.
        if (this.angle != angle) {
            soilLayerValueHolder.setAsModified(this);
        }
        this.angle = angle;
    }


    public void setCohesion (double cohesion) {
        if (this.cohesion != cohesion) {
            soilLayerValueHolder.setAsModified(this);
        }
        this.cohesion = cohesion;
    }


    //
    // OTHER METHODS
    //

    public AnisotropyValue cloneAnisotropyValue(SoilLayerValueHolder newSoilLayerValueHolder) {
        // The copy is bound to the new holder and shares nothing mutable with this one, so later
        // edits on either side report only to their own holder.
        return new StandardAnisotropyValue(newSoilLayerValueHolder, angle, cohesion);
    }




    //
    // ITEM METHODS
    //

    public String getName() {
        String value;
        try {
            // If formatting throws, the angle appears as "#" and the name is still built, as the
            // label for "angle", the formatted angle, the label for "de" and the holder name,
            // joined by single spaces.
            value = PropertyPanelUtils.getSystemUnitDependantFormatter().valueToString(angle);
        } catch (ParseException e) {
            value = "#";
        }
        return Resource.getLabel("angle")+" "+
                value+" "+
                Resource.getLabel("de")+" "+
                soilLayerValueHolder.getName();
    }

    public String getClassName() {
        return Resource.getLabel("angle_anisotropie");
    }

    public ControlSet getControls (ControlSet controlSet) {
        // Adds one new angle check bound to this value and its holder, and returns the same set it
        // was given, so calls can be chained across items.
        controlSet.addControl(new AnisotropyValueInvalidAngleError(this, soilLayerValueHolder));
        return controlSet;
    }

    public boolean shouldRemoveResultFiles(Situation situation) {
        // Returns true for every situation, whatever is passed.
        return true;
    }



    //
    // XML Import/Export
    //

    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", this.getClass().getSimpleName());
        element.setAttribute2("angle", angle);
        element.setAttribute2("cohesion", cohesion);
        return element;
    }


    public static class StandardAnisotropyValueImporter implements XMLImporter<StandardAnisotropyValue> {
        public StandardAnisotropyValue importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            // Angle and cohesion are read as doubles from the attributes written by exportToXML,
            // and the holder comes from the container, not from the element.
            return new StandardAnisotropyValue((SoilLayerValueHolder)referenceContainer.getReference("soilLayerValueHolder"),
                                               element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle"),
                                               element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "cohesion"));
        }
    }

}
