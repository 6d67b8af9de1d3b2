/*
 * Builds a string per family member index from a schema in which each "%n" is replaced by the
 * one-based member number, and per-index exceptions override the generated text. setSchema
 * notifies the family on change, and exportToXML and the importer round-trip the schema and
 * exceptions as attributes.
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

public class StringOperator
extends AbstractOperator<String, StringOperator>
implements XMLExportable<StringOperator, StringOperator.StringOperatorImporter> {
    private String schema;
    /**
     * Matched literally, because String.replace takes no regex; this has no link to the line
     * separator of String.format.
     */
    public static final String INDEX_PATTERN = "%n";

    public StringOperator(String schema, AbstractFamily family, String roleName) {
        super(family, roleName);

        this.schema = schema;
    }

    /**
     * Used by StringOperatorImporter.
     *
     * @param family which is operated by the operator.
     */
    private StringOperator(AbstractFamily family) {
        // schema stays null until importFromXML assigns it.
        super(family, null);
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        // The comparison is by value, so an equal string built elsewhere does not notify.
        if (!this.schema.equals(schema)) {
            family.setAsModified(family);
        }

        this.schema = schema;
    }

    public String getString(int index) {
        return getValue(index);
    }

    @Override
    public String getRawValue(int index) {
        // Example: schema "Pile %n" gives index 0 "Pile 1" and index 9 "Pile 10"; a schema without
        // "%n" gives the same text for every index.
        return schema.replace(INDEX_PATTERN, String.valueOf(index + 1));
    }

    @Override
    public void setFrom(StringOperator copy) {
        // Exceptions are merged rather than replaced, and the family is not notified.
        this.schema = copy.schema;

        for (Map.Entry<Integer, String> exception : copy.exceptions.entrySet()) {
            this.exceptions.put(exception.getKey(), exception.getValue());
        }
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("schema", schema);

        for (Map.Entry<Integer, String> exception : exceptions.entrySet()) {
            SmartElement exceptionElement = new DefaultSmartElement("exception");
            exceptionElement.setAttribute2("index", exception.getKey());
            // Exceptions use the attribute "string" rather than "value", and the importer reads
            // that same name.
            exceptionElement.setAttribute2("string", exception.getValue());
            element.addContent2(exceptionElement);
        }

        return element;

    }

    public static class StringOperatorImporter implements
    XMLImporter<StringOperator>
    {	
        public StringOperatorImporter(){
            super();
        }

        public StringOperator importFromXML(
                SmartElement element, 
                ReferenceContainer referenceContainer)
        throws ReferenceNotFoundException, Exception
        {
            StringOperator importedOperator =
                new StringOperator(
                    (AbstractFamily) referenceContainer.getReference("family"));

            // Read as a plain string attribute, with no type conversion.
            importedOperator.schema = element.getAttributeValue2("schema");

            for (SmartElement exceptionElement: element.getChildren2("exception")) {
                importedOperator.exceptions.put(
                        exceptionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index"), 
                        exceptionElement.getAttributeValue2("string"));
            }

            return importedOperator;
        }
    }
}
