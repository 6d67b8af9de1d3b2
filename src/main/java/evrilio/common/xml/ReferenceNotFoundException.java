package evrilio.common.xml;

/**
 * Levée quand une référence demandée à un {@link ReferenceContainer} n'y a pas été ajoutée. Elle
 * porte le nom de la référence et, s'il est connu, le type attendu.
 */
public class ReferenceNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String referenceName;
    private final Class<?> referenceClass;

    public ReferenceNotFoundException(String referenceName)
    {
        // No expected type, so the message holds only the name.
        this(referenceName, null);
    }

    public ReferenceNotFoundException(String referenceName, Class<?> referenceClass)
    {
        // For the name "project" and Integer, the message reads "Reference not found: project
        // (java.lang.Integer)".
        super("Reference not found: " + referenceName + (referenceClass == null ? "" : " (" + referenceClass.getName() + ")"));
        this.referenceName = referenceName;
        this.referenceClass = referenceClass;
    }

    public String getReferenceName()
    {
        return referenceName;
    }

    public boolean referenceClassSpecified()
    {
        // False after the one-argument constructor or when a null class was given.
        return referenceClass != null;
    }

    /**
     * @return Le type attendu, ou null s'il n'est pas connu.
     */
    public Class<?> getReferenceClass()
    {
        return referenceClass;
    }
}
