/*
 * Gives every family member index the same enum constant, except where a per-index exception
 * overrides it. setInitialValue notifies the family on change, and setFrom copies another
 * operator. exportToXML writes attributes that the importer reads back; that importer is created
 * through instance with the enum's class.
 */
package evrilio.talren.business.family;

import java.util.Map;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;

public class EnumOperator<E extends Enum<E> & XMLExportableEnum<E>>
extends AbstractOperator<E, EnumOperator<E>>
implements XMLExportable<EnumOperator<E>, EnumOperator.EnumOperatorImporter<E>> {
    private E initialValue;

    public EnumOperator(E initialValue, AbstractFamily family, String roleName) {
        super(family, roleName);

        this.initialValue = initialValue;
    }

    /**
     * Used by EnumOperatorImporter.
     *
     * @param family which is operated by the operator.
     */
    private EnumOperator(AbstractFamily family) {
        // Leaves roleName and initialValue null until importFromXML assigns initialValue directly.
        super(family, null);
    }

    public E getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(E initialValue){
        // Comparing references is enough here because each enum constant is a single instance.
        if (initialValue != this.initialValue) {
            family.setAsModified(family);
        }

        this.initialValue = initialValue;
    }

    @Override
    public E getRawValue(int index) {
        // The index is ignored, so without exceptions all members share initialValue.
        return initialValue;
    }

    @Override
    public void setFrom(EnumOperator<E> copy) {
        // Exceptions already here at indices absent from copy survive, since entries are put
        // without clearing first; the family is not notified.
        this.initialValue = copy.initialValue;

        for (Map.Entry<Integer, E> exception : copy.exceptions.entrySet()) {
            this.exceptions.put(exception.getKey(), exception.getValue());
        }
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("initialValue", initialValue);

        for (Map.Entry<Integer, E> exception : exceptions.entrySet()) {
            SmartElement exceptionElement = new DefaultSmartElement("exception");
            exceptionElement.setAttribute2("index", exception.getKey());
            exceptionElement.setAttribute2("value", exception.getValue());
            element.addContent2(exceptionElement);
        }

        return element;
    }

    public static class EnumOperatorImporter<E extends Enum<E> & XMLExportableEnum<E>>
    implements XMLImporter<EnumOperator<E>>
    {
        /**
         * Needed because type erasure leaves no E at run time, so the importer must be told which
         * enum class to parse attribute values into.
         */
        private final Class<E> enumClass;

        /**
         * Private, so callers go through instance, which infers E from the class passed in.
         */
        private EnumOperatorImporter(Class<E> enumClass) {
            super();

            this.enumClass = enumClass;
        }

        public EnumOperator<E> importFromXML(
                SmartElement element, 
                ReferenceContainer referenceContainer) 
        throws ReferenceNotFoundException, Exception
        {
            EnumOperator<E> importedOperator =
                new EnumOperator<E>((AbstractFamily) referenceContainer.getReference("family"));

            importedOperator.initialValue =
                element.getAttributeValue2(enumClass, "initialValue");

            // Exception values are parsed into enumClass, the same way as initialValue.
            for (SmartElement exceptionElement: element.getChildren2("exception")) {
                importedOperator.exceptions.put(
                        exceptionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index"), 
                        exceptionElement.getAttributeValue2(enumClass, "value"));
            }

            return importedOperator;
        }

        public static <E extends Enum<E> & XMLExportableEnum<E>>
        EnumOperatorImporter<E> instance(Class<E> enumClass) {
            return new EnumOperatorImporter<E>(enumClass);
        }
    }
}
