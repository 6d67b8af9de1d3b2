/*
 * Represents a passage condition that pairs an optional soil layer with a condition type and
 * belongs to one SoilLayerConditionable owner. The setters notify the owner only when a value
 * actually changes, and the display name is derived from the condition's position in its owner.
 * Export writes the soil layer as an index into the staged soil layer list, and the importer reads
 * it back through the "soilLayerConditionable" reference, treating a negative index as no layer.
 * Equality depends on owner and type identity, and a condition without a layer equals only itself.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.SoilLayerConditionNullSoilLayerError;

public class StandardSoilLayerCondition
implements
SoilLayerCondition,
XMLExportable<StandardSoilLayerCondition,StandardSoilLayerCondition.StandardSoilLayerConditionImporter> {

    /**
     * Starts with no soil layer and the IMPOSED_PASSAGE type. The importer uses this constructor
     * and then sets both fields directly.
     */
    public StandardSoilLayerCondition(SoilLayerConditionable soilLayerConditionable) {
        this.soilLayerConditionable=soilLayerConditionable;
        this.soilLayer=null;
        this.soilLayerConditionType=SoilLayerConditionType.IMPOSED_PASSAGE;
    }

    public StandardSoilLayerCondition(
    SoilLayerConditionable soilLayerConditionable,
    SoilLayer soilLayer,
    SoilLayerConditionType soilLayerConditionType) {

        this.soilLayerConditionable=soilLayerConditionable;
        this.soilLayer=soilLayer;
        if (soilLayerConditionType==null) {
            throw new IllegalArgumentException("Soil layer condition type must be not null");
        }
        this.soilLayerConditionType=soilLayerConditionType;
    }

    public SoilLayerConditionable getSoilLayerConditionable() {
        return this.soilLayerConditionable;
    }

    public SoilLayer getSoilLayer() {
        return this.soilLayer;
    }

    public void setSoilLayer(SoilLayer soilLayer) {
        // Layers are compared by identity, and the owner is notified before the assignment.
        if (this.soilLayer!=soilLayer) {
            this.soilLayerConditionable.setAsModified(this);
        }
        this.soilLayer=soilLayer;
    }

    public SoilLayerConditionType getSoilLayerConditionType() {
        return this.soilLayerConditionType;
    }

    public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType) {
        if (soilLayerConditionType==null) {
            throw new IllegalArgumentException("Soil layer condition type must be not null");
        }
        if (this.soilLayerConditionType!=soilLayerConditionType) {
            this.soilLayerConditionable.setAsModified(this);
        }
        this.soilLayerConditionType=soilLayerConditionType;
    }

    public SoilLayerCondition cloneSoilLayerCondition(SoilLayerConditionable newSoilLayerConditionable) {
        // The copy belongs to the new owner but keeps the same soil layer and type instances.
        return new StandardSoilLayerCondition(newSoilLayerConditionable,this.soilLayer,this.soilLayerConditionType);
    }

    public String getName() {
        // The position is shown 1-based: at index 0 the name reads "condition 1 de" followed by
        // the owner's name.
        return Resource.getLabel("condition")
            + " " + (this.soilLayerConditionable.indexOf(this) + 1)
            + " " + Resource.getLabel("de")
            + " " + this.soilLayerConditionable.getName();
    }

    public String getClassName() {
        return Resource.getLabel("condition_passage2");
    }

    public ControlSet getControls(ControlSet controlSet) {
        // A SoilLayerConditionNullSoilLayerError control is added on every call, and that control
        // decides whether anything is reported.
        controlSet.addControl(new SoilLayerConditionNullSoilLayerError(this,this.soilLayerConditionable));
        return controlSet;
    }

    public boolean shouldRemoveResultFiles(Situation situation) {
        // Result files are invalidated only when the given situation is this condition's owner
        // instance.
        return situation==this.soilLayerConditionable;
    }

    public SmartElement exportToXML(String elementName) {
        SmartElement element=new DefaultSmartElement(elementName);
        element.setAttribute2("type",this.getClass().getSimpleName());
        element.setAttribute2(
            "technicalSupport",
            this.soilLayer==null ? "null" : "\u00ab" + this.soilLayer.getName() + "\u00bb est " + ( this.soilLayerConditionType==SoilLayerConditionType.IMPOSED_PASSAGE ? "impos\u00e9" : "refus\u00e9"));
        // The technicalSupport note is for human readers only, and the importer never reads it.
        element.setAttribute2(
            "soilLayer",
            Integer.valueOf(this.soilLayerConditionable.getExaminable().getStaged().getSoilLayers().indexOf2(this.soilLayer)));
        element.setAttribute2("soilLayerConditionType",this.soilLayerConditionType);
        return element;
    }

    /**
     * Note that the two objects should have the same instance of soil
     * layer condition type.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof StandardSoilLayerCondition)) {
            return false;
        }
        StandardSoilLayerCondition soilLayerCondition=(StandardSoilLayerCondition)obj;
        // Owners are compared by identity, so equal conditions under different owners are
        // distinct.
        if (this.soilLayerConditionable!=soilLayerCondition.getSoilLayerConditionable()) {
            return false;
        }
        if (this.soilLayerConditionType!=soilLayerCondition.soilLayerConditionType) {
            return false;
        }
        // A condition without a soil layer equals only itself.
        if (this.soilLayer==null || soilLayerCondition.soilLayer==null) {
            return this==soilLayerCondition;
        } else {
            return this.soilLayer==soilLayerCondition.soilLayer;
        }
    }

    private final SoilLayerConditionable soilLayerConditionable;

    private SoilLayer soilLayer;

    private SoilLayerConditionType soilLayerConditionType;

    public static class StandardSoilLayerConditionImporter
    implements
    XMLImporter<StandardSoilLayerCondition> {

        public StandardSoilLayerCondition importFromXML(
        SmartElement element,
        ReferenceContainer referenceContainer)  throws
        ReferenceNotFoundException,
        Exception {

            SoilLayerConditionable soilLayerConditionable=(SoilLayerConditionable)referenceContainer.getReference("soilLayerConditionable");
            StandardSoilLayerCondition soilLayerCondition=new StandardSoilLayerCondition(soilLayerConditionable);
            int index=((Integer)element.getAttributeValue2(XMLExportablePrototype.INTEGER,"soilLayer")).intValue();
            // A negative index leaves the layer null, which restores a condition exported without
            // a soil layer.
            if (index>-1) {
                soilLayerCondition.soilLayer=soilLayerConditionable.getExaminable().getStaged().getSoilLayer(index);
            }
            // The type is assigned directly, bypassing the setter's null check and the
            // modification notice during loading.
            soilLayerCondition.soilLayerConditionType=((SoilLayerConditionType)element.getAttributeValue2(SoilLayerConditionType.class,"soilLayerConditionType"));
            return soilLayerCondition;
        }
    }
}
