/*
 * Yields a double per family member index, either one constant or an arithmetic progression from
 * an initial value, and per-index exceptions override either. Setters notify the family only when
 * the value actually changes, and setFrom copies another operator's settings. exportToXML and
 * DoubleOperatorImporter write and read the same attributes and exception children.
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;

public class DoubleOperator
extends AbstractOperator<Double, DoubleOperator> 
implements XMLExportable<DoubleOperator, DoubleOperator.DoubleOperatorImporter> {
    /**
     * In constant mode this is the value for every index; otherwise it is the value at index 0.
     */
    private double initialValue;
    private boolean constantValue;
    /**
     * Ignored while constantValue is true; the constant-value constructor sets it to 0.0.
     */
    private double increment;

    public DoubleOperator(
            double constantValue, 
            AbstractFamily family, 
            String roleName) 
    {
        super(family, roleName);

        this.initialValue = constantValue;
        this.constantValue = true;
        this.increment = 0.0;
    }

    public DoubleOperator(
            double initialValue, 
            double increment,
            AbstractFamily family, 
            String roleName) 
    {
        super(family, roleName);

        this.initialValue = initialValue;
        this.increment = increment;
        this.constantValue = false;
    }

    /**
     * Used by DoubleOperatorImporter.
     *
     * @param family which is operated by the operator.
     */
    private DoubleOperator(AbstractFamily family) {
        // Leaves the role name null and the numbers at Java defaults; the importer then assigns
        // the fields directly, which bypasses the setters and their notifications.
        super(family, null);
    }

    public double getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(double initialValue) {
        if (initialValue != this.initialValue) {
            family.setAsModified(family);
        }

        this.initialValue = initialValue;
    }

    public boolean isConstantValue() {
        return this.constantValue;
    }

    public void setConstantValue(boolean constantValue) {
        if (constantValue != this.constantValue) {
            family.setAsModified(family);
        }

        this.constantValue = constantValue;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        if (increment != this.increment) {
            family.setAsModified(family);
        }

        this.increment = increment;
    }

    /**
     * Unboxes getValue, so an exception at index still takes precedence over the computed value.
     */
    public double getValue2(int index) {
        return getValue(index).doubleValue();
    }

    @Override
    public Double getRawValue(int index) {
        // Example: initial value 2.0 and increment 0.5 give index 3 the value 2.0 + 3 * 0.5 = 3.5;
        // in constant mode the same index gives 2.0.
        if (constantValue) {
            return initialValue;
        }

        return initialValue + (index * increment);
    }

    @Override
    public void setFrom(DoubleOperator copy) {
        // Copies the settings without notifying the family and merges the exceptions: entries from
        // copy overwrite the same indices here, but indices that only this operator has are kept.
        this.initialValue = copy.initialValue;
        this.constantValue = copy.constantValue;
        this.increment = copy.increment;

        for (Map.Entry<Integer, Double> exception : copy.exceptions.entrySet()) {
            this.exceptions.put(exception.getKey(), exception.getValue());
        }
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // These attribute names must match the ones read back in importFromXML.
        element.setAttribute2("initialValue", Double.valueOf(initialValue));
        element.setAttribute2("constantValue", Boolean.valueOf(constantValue));
        element.setAttribute2("increment", Double.valueOf(increment));

        for (Map.Entry<Integer, Double> exception : exceptions.entrySet()) {
            SmartElement exceptionElement = new DefaultSmartElement("exception");
            exceptionElement.setAttribute2("index", exception.getKey());
            exceptionElement.setAttribute2("value", exception.getValue());
            element.addContent2(exceptionElement);
        }

        return element;
    }

    public static class DoubleOperatorImporter 
    implements XMLImporter<DoubleOperator>
    {	
        public DoubleOperatorImporter() {
            super();
        }

        public DoubleOperator importFromXML(
                SmartElement element, 
                ReferenceContainer referenceContainer) 
        throws ReferenceNotFoundException, Exception
        {
            // The owning family comes from the reference container's "family" entry, which must
            // hold an AbstractFamily for this cast to succeed.
            DoubleOperator importedOperator = 
                new DoubleOperator((AbstractFamily) referenceContainer.getReference("family"));

            importedOperator.initialValue = 
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "initialValue");
            importedOperator.constantValue = 
                element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "constantValue");
            importedOperator.increment = 
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "increment");

            // Each exception child supplies an integer index and a double value; if an index
            // repeats, the last one read wins.
            for (SmartElement exceptionElement: element.getChildren2("exception")) {
                importedOperator.exceptions.put(
                        exceptionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index"), 
                        exceptionElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "value"));
            }

            return importedOperator;
        }
    }
}
