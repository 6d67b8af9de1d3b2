package evrilio.common.xml;

/**
 * Références nommées partagées par les importeurs pendant une lecture : un importeur y ajoute
 * l'objet qu'il vient de créer ("project", "commentable", ...) avant de lire les enfants qui en ont
 * besoin.
 */
public interface ReferenceContainer
{
    /**
     * Ajoute ou remplace une référence. Une référence peut valoir null.
     */
    void addReference(String name, Object reference);

    /**
     * @return La référence ajoutée sous ce nom (éventuellement null).
     * @throws ReferenceNotFoundException Si aucune référence n'a été ajoutée sous ce nom.
     */
    <T> T getReference(String name) throws ReferenceNotFoundException;
}
