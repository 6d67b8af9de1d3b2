/*
 * Builds the SmartElement accessors on the JDOM element it extends. Attribute values are turned to
 * and from text by XMLUtils. Children are found by name among the direct children only, and each
 * one is cast to SmartElement, so every child element must be one.
 */
package evrilio.common.xml;

import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Implémentation de {@link SmartElement}.
 */
public class DefaultSmartElement extends SmartElement
{
    private static final long serialVersionUID = 1L;

    public DefaultSmartElement(String name)
    {
        super(name);
    }

    public DefaultSmartElement(String name, Namespace namespace)
    {
        super(name, namespace);
    }

    public void setAttribute2(String name, Object value)
    {
        // A null value removes the attribute instead of writing text, so attributeExists2 then
        // returns false for that name.
        if (value == null)
        {
            removeAttribute(name);
        }
        else
        {
            setAttribute(name, XMLUtils.toAttributeText(value));
        }
    }

    public boolean attributeExists2(String name)
    {
        return getAttribute(name) != null;
    }

    public String getAttributeValue2(String name)
    {
        return getAttributeValue(name);
    }

    public String getAttributeValue2(String name, String defaultValue)
    {
        return getAttributeValue(name, defaultValue);
    }

    public <T> T getAttributeValue2(Class<T> type, String name)
    {
        return getAttributeValue2(type, name, null);
    }

    public <T> T getAttributeValue2(Class<T> type, String name, T defaultValue)
    {
        Attribute attribute = getAttribute(name);
        // A missing attribute gives the default with no conversion; a present one, even if empty,
        // goes through XMLUtils.fromAttributeText.
        if (attribute == null)
        {
            return defaultValue;
        }
        return XMLUtils.fromAttributeText(type, attribute.getValue());
    }

    public boolean childExists2(String name)
    {
        return getChild2(name) != null;
    }

    public SmartElement getChild2(String name)
    {
        // Returns the first direct child with exactly that name; later children with the same name
        // are ignored, and null means none was found.
        for (Iterator<?> iterator = getChildren().iterator(); iterator.hasNext();)
        {
            Element child = (Element) iterator.next();
            if (child.getName().equals(name))
            {
                return (SmartElement) child;
            }
        }
        return null;
    }

    public Sequence<SmartElement> getChildren2()
    {
        return getChildren2(null);
    }

    public Sequence<SmartElement> getChildren2(String name)
    {
        List2<SmartElement> children = new SmartList<SmartElement>();
        for (Iterator<?> iterator = getChildren().iterator(); iterator.hasNext();)
        {
            Element child = (Element) iterator.next();
            // A null name matches every direct child; the matches are gathered in document order
            // into a new SmartList.
            if (name == null || child.getName().equals(name))
            {
                children.add((SmartElement) child);
            }
        }
        return children;
    }

    public void addContent2(SmartElement child)
    {
        addContent(child);
    }

    public void addContent2(String text)
    {
        addContent(text);
    }

    public void addContent2(XMLExportablePrototype exportable, String elementName)
    {
        // The exportable builds its own element under the given name, and that element is appended
        // as the last child.
        addContent(exportable.exportToXML(elementName));
    }
}
