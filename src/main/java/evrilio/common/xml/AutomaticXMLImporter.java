package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Relit un objet dont le type concret est donné par son nom simple (l'attribut "type" que les
 * exports écrivent avec getClass().getSimpleName()). La classe est cherchée parmi les associations
 * historiques (anciens noms), puis dans le paquetage du type commun et dans ceux des classes
 * associées ; elle doit être un sous-type du type commun et déclarer son importeur par
 * {@link XMLExportable}.
 *
 * @param <P> Type commun des objets relus.
 */
public class AutomaticXMLImporter<P>
{
    private final Class<P> prototypeClass;
    /**
     * Checked first, by exact name; the packages of these classes are searched as well.
     */
    private final Map<String, Class<? extends P>> historicalAssociations = new HashMap<String, Class<? extends P>>();

    private AutomaticXMLImporter(Class<P> prototypeClass)
    {
        this.prototypeClass = prototypeClass;
    }

    public static <P> AutomaticXMLImporter<P> instance(Class<P> prototypeClass)
    {
        return new AutomaticXMLImporter<P>(prototypeClass);
    }

    /**
     * Associe un nom de type (ancien nom d'une classe, par exemple) à une classe.
     *
     * @return Cet importeur.
     */
    public AutomaticXMLImporter<P> addHistoricalAssociation(String typeName, Class<? extends P> type)
    {
        // A later association under the same name replaces the earlier one.
        historicalAssociations.put(typeName, type);
        return this;
    }

    /**
     * @return L'objet relu, ou null si le type est inconnu.
     */
    public P importFromXML(String type, SmartElement element, ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception
    {
        // A null or unknown type gives null rather than an exception.
        Class<?> concreteClass = findClass(type);
        if (concreteClass == null)
        {
            return null;
        }
        XMLImporter<?> importer = XMLUtils.createImporter(concreteClass);
        // Throws ClassCastException if the importer returns something that is not a P.
        return prototypeClass.cast(importer.importFromXML(element, referenceContainer));
    }

    private Class<?> findClass(String type)
    {
        if (type == null)
        {
            return null;
        }
        // An association wins over a class with the same simple name in the searched packages.
        Class<? extends P> associated = historicalAssociations.get(type);
        if (associated != null)
        {
            return associated;
        }
        // The package of the common type first, then those of the associated classes in map order,
        // until one matches.
        Class<?> found = findClass(prototypeClass.getPackage(), type);
        for (Class<? extends P> c : historicalAssociations.values())
        {
            if (found != null)
            {
                break;
            }
            found = findClass(c.getPackage(), type);
        }
        return found;
    }

    private Class<?> findClass(Package p, String type)
    {
        // Without a package, the bare type name is used.
        String name = (p == null ? "" : p.getName() + ".") + type;
        try
        {
            // Loads and initialises the class with the loader of the common type.
            Class<?> c = Class.forName(name, true, prototypeClass.getClassLoader());
            // A class that exists but is not a subtype counts as not found, and the search goes
            // on.
            if (prototypeClass.isAssignableFrom(c))
            {
                return c;
            }
        }
        catch (ClassNotFoundException e)
        {
            // Type inconnu dans ce paquetage
        }
        return null;
    }
}
