package evrilio.common.xml;

/**
 * Relit un objet depuis l'élément écrit par son export.
 *
 * @param <T> Type relu.
 */
public interface XMLImporter<T>
{
    /**
     * @param element Élément écrit par l'export de l'objet.
     * @param referenceContainer Références vers les objets déjà relus (propriétaire, ...).
     * @return L'objet relu.
     * @throws ReferenceNotFoundException Si une référence attendue manque.
     * @throws Exception Si l'élément ne peut être relu.
     */
    T importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception;
}
