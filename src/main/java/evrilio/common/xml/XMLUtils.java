/*
 * Converts points, rectangles and colours to and from element attributes, translates attribute
 * text into typed values, and rebuilds an XMLExportable object through the importer named by its
 * second type argument. Each export helper writes the attribute names that its paired import
 * helper reads, so the two must change together. importFromXML calls createImporter, which calls
 * findImporterClass. convertXMLTree copies a parsed JDOM tree into SmartElement nodes so that the
 * typed accessors can be used on it.
 */
package evrilio.common.xml;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Outils d'écriture et de lecture XML : formes des points, rectangles et couleurs, conversion des
 * valeurs d'attributs, import d'un objet {@link XMLExportable} par son importeur et conversion d'un
 * arbre JDOM lu d'un fichier en arbre de {@link SmartElement}.
 */
public final class XMLUtils
{
    private XMLUtils()
    {
    }

    //
    // Formes géométriques et couleurs
    //

    /**
     * Point : attributs "x" et "y".
     */
    public static SmartElement exportToXML(Point2D point, String elementName)
    {
        // Coordinates are boxed as Double, so a point at (1.5, -2) is stored as x="1.5" and
        // y="-2.0".
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("x", Double.valueOf(point.getX()));
        element.setAttribute2("y", Double.valueOf(point.getY()));
        return element;
    }

    /**
     * Both attributes are required: a missing one makes getAttributeValue2 return null, and
     * doubleValue then throws NullPointerException.
     */
    public static Point2D importPointFromXML(SmartElement element)
    {
        return new Point2D.Double(
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x").doubleValue(),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y").doubleValue());
    }

    /**
     * Rectangle : attributs "x", "y", "width" et "height".
     */
    public static SmartElement exportToXML(RectangularShape shape, String elementName)
    {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("x", Double.valueOf(shape.getX()));
        element.setAttribute2("y", Double.valueOf(shape.getY()));
        element.setAttribute2("width", Double.valueOf(shape.getWidth()));
        element.setAttribute2("height", Double.valueOf(shape.getHeight()));
        return element;
    }

    public static RectangularShape importRectangularShapeFromXML(SmartElement element)
    {
        // Whatever RectangularShape was exported, an ellipse for instance, it reads back as a
        // Rectangle2D.Double with the same frame.
        return new Rectangle2D.Double(
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x").doubleValue(),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y").doubleValue(),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "width").doubleValue(),
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "height").doubleValue());
    }

    /**
     * Couleur : attributs "red", "green", "blue" et "alpha" (0 à 255).
     */
    public static SmartElement exportToXML(Color color, String elementName)
    {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("red", Integer.valueOf(color.getRed()));
        element.setAttribute2("green", Integer.valueOf(color.getGreen()));
        element.setAttribute2("blue", Integer.valueOf(color.getBlue()));
        element.setAttribute2("alpha", Integer.valueOf(color.getAlpha()));
        return element;
    }

    public static Color importColorFromXML(SmartElement element)
    {
        // A missing alpha defaults to 255, which gives an opaque colour; Color rejects any
        // component outside 0 to 255 with IllegalArgumentException.
        return new Color(
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "red").intValue(),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "green").intValue(),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "blue").intValue(),
                element.getAttributeValue2(XMLExportablePrototype.INTEGER, "alpha", Integer.valueOf(255)).intValue());
    }

    //
    // Valeurs des attributs
    //

    /**
     * Texte d'une valeur d'attribut : le nom pour une constante d'énumération (toString est traduit),
     * toString pour le reste.
     */
    static String toAttributeText(Object value)
    {
        if (value instanceof Enum<?>)
        {
            return ((Enum<?>) value).name();
        }
        // value must not be null here, or toString throws NullPointerException.
        return value.toString();
    }

    /**
     * Relit le texte écrit par {@link #toAttributeText(Object)} dans le type donné.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static <T> T fromAttributeText(Class<T> type, String text)
    {
        Object value;
        // String text is kept as is, spaces included; every other type is trimmed first, so " 12 "
        // read as Integer gives 12, and null text fails for those types.
        if (type == String.class)
        {
            value = text;
        }
        else if (type == Boolean.class)
        {
            // Gives true only for "true" in any letter case; "yes" or "1" give false, not an
            // error.
            value = Boolean.valueOf(text.trim());
        }
        else if (type == Double.class)
        {
            value = Double.valueOf(text.trim());
        }
        else if (type == Integer.class)
        {
            // Malformed numbers throw NumberFormatException; "1.5" read as Integer fails rather
            // than being rounded.
            value = Integer.valueOf(text.trim());
        }
        else if (type == Long.class)
        {
            value = Long.valueOf(text.trim());
        }
        else if (type.isEnum())
        {
            // Matches the exact constant name, case included; an unknown name throws
            // IllegalArgumentException.
            value = Enum.valueOf((Class<? extends Enum>) type, text.trim());
        }
        else
        {
            throw new IllegalArgumentException("Unsupported attribute type: " + type.getName());
        }
        // The unchecked cast holds because each branch yields an instance of type.
        return (T) value;
    }

    //
    // Import des objets exportables
    //

    /**
     * Relit un objet de la classe donnée avec l'importeur que cette classe déclare comme second
     * paramètre de type de {@link XMLExportable}.
     */
    public static <T> T importFromXML(Class<T> exportableClass, SmartElement element, ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception
    {
        // A new importer is created on each call.
        XMLImporter<?> importer = createImporter(exportableClass);
        // A result of another class fails here with ClassCastException.
        return exportableClass.cast(importer.importFromXML(element, referenceContainer));
    }

    /**
     * Crée l'importeur déclaré par une classe exportable (en remontant ses super-classes).
     */
    static XMLImporter<?> createImporter(Class<?> exportableClass) throws Exception
    {
        Class<?> importerClass = findImporterClass(exportableClass);
        if (importerClass == null)
        {
            throw new IllegalArgumentException(exportableClass.getName() + " does not declare an XMLImporter");
        }
        // Needs a no-argument constructor declared by the importer itself, else
        // NoSuchMethodException; a non-static inner importer has none, since its constructor takes
        // the enclosing instance.
        Constructor<?> constructor = importerClass.getDeclaredConstructor();
        // Lets a private constructor, or one in a non-public class, be called.
        constructor.setAccessible(true);
        return (XMLImporter<?>) constructor.newInstance();
    }

    private static Class<?> findImporterClass(Class<?> exportableClass)
    {
        // Walks up the superclasses, so a subclass uses the importer of the nearest class that
        // declares XMLExportable.
        for (Class<?> c = exportableClass; c != null; c = c.getSuperclass())
        {
            // Only interfaces named directly in an implements clause are seen; an interface that
            // extends XMLExportable does not count.
            for (Type type : c.getGenericInterfaces())
            {
                if (type instanceof ParameterizedType
                        && ((ParameterizedType) type).getRawType() == XMLExportable.class)
                {
                    // Index 1 is the importer argument: for implements XMLExportable<Point,
                    // Point.Importer> this is Point.Importer.
                    Type importerType = ((ParameterizedType) type).getActualTypeArguments()[1];
                    if (importerType instanceof ParameterizedType)
                    {
                        importerType = ((ParameterizedType) importerType).getRawType();
                    }
                    // A type variable or wildcard is not a Class, so that declaration is skipped
                    // and the search goes on.
                    if (importerType instanceof Class<?>)
                    {
                        return (Class<?>) importerType;
                    }
                }
            }
        }
        return null;
    }

    //
    // Conversion d'arbres JDOM
    //

    /**
     * Copie un arbre JDOM (lu par un SAXBuilder par exemple) en arbre de {@link SmartElement} :
     * mêmes noms, espaces de noms, attributs, textes et enfants.
     */
    public static SmartElement convertXMLTree(Element element)
    {
        SmartElement smartElement = new DefaultSmartElement(element.getName(), element.getNamespace());
        for (Iterator<?> iterator = element.getAdditionalNamespaces().iterator(); iterator.hasNext();)
        {
            smartElement.addNamespaceDeclaration((org.jdom.Namespace) iterator.next());
        }
        for (Iterator<?> iterator = element.getAttributes().iterator(); iterator.hasNext();)
        {
            // Cloned because a JDOM attribute can have only one parent element; adding the
            // still-attached original would throw IllegalAddException.
            smartElement.setAttribute((Attribute) ((Attribute) iterator.next()).clone());
        }
        for (Iterator<?> iterator = element.getContent().iterator(); iterator.hasNext();)
        {
            Object content = iterator.next();
            if (content instanceof Element)
            {
                smartElement.addContent(convertXMLTree((Element) content));
            }
            else if (content instanceof CDATA)
            {
                // CDATA is tested before Text because it extends Text in JDOM; the other order
                // would turn CDATA sections into plain text.
                smartElement.addContent(new CDATA(((CDATA) content).getText()));
            }
            else if (content instanceof Text)
            {
                smartElement.addContent(new Text(((Text) content).getText()));
            }
            else if (content instanceof org.jdom.Content)
            {
                // Comments, processing instructions and similar nodes are cloned for the same
                // single-parent reason.
                smartElement.addContent((org.jdom.Content) ((org.jdom.Content) content).clone());
            }
        }
        return smartElement;
    }
}
