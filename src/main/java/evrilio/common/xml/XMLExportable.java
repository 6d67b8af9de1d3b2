package evrilio.common.xml;

/**
 * Objet exportable en XML dont la classe désigne aussi son importeur : le second paramètre de type
 * est la classe (en général imbriquée, publique et statique, avec un constructeur sans argument)
 * qui relit ce que {@link #exportToXML(String)} écrit. {@link XMLUtils#importFromXML} et
 * {@link AutomaticXMLImporter} le retrouvent par réflexion.
 *
 * @param <T> Type exporté.
 * @param <I> Type de l'importeur.
 */
public interface XMLExportable<T, I extends XMLImporter<T>> extends XMLExportablePrototype
{
}
