package evrilio.common.xml;

/**
 * Type commun de tout objet exportable en XML, sans paramètre de type : les interfaces métier
 * (Point, Comment, Stage, ...) l'étendent pour que leurs implémentations puissent être écrites par
 * {@link SmartElement#addContent2(XMLExportablePrototype, String)} et relues par
 * {@link AutomaticXMLImporter}.
 * <p>
 * Les constantes désignent les types des valeurs simples lues dans les attributs par
 * {@link SmartElement#getAttributeValue2(Class, String)}.
 */
public interface XMLExportablePrototype
{
    /** Attribut booléen ("true" / "false"). */
    Class<Boolean> BOOLEAN = Boolean.class;

    /** Attribut réel (écrit par Double.toString). */
    Class<Double> DOUBLE = Double.class;

    /** Attribut entier. */
    Class<Integer> INTEGER = Integer.class;

    /** Attribut entier long. */
    Class<Long> LONG = Long.class;

    /**
     * Écrit l'objet dans un nouvel élément.
     *
     * @param elementName Nom de l'élément créé.
     * @return L'élément qui décrit l'objet.
     */
    SmartElement exportToXML(String elementName);
}
