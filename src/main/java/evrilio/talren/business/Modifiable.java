package evrilio.talren.business;

/**
 * Objet dont les modifications sont signalees : la notification remonte jusqu'au projet, qui
 * passe a l'etat modifie.
 */
public interface Modifiable extends ModificationSource {

    /**
     * Signale une modification.
     *
     * @param modificationSource l'objet modifie (peut etre null)
     */
    void setAsModified(ModificationSource modificationSource);

}
