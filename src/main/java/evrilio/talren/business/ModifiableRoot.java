package evrilio.talren.business;

/**
 * Racine des objets modifiables : tient l'etat modifie (a enregistrer) de l'ensemble.
 */
public interface ModifiableRoot extends Modifiable {

    /**
     * True once a modification notice has reached the root, until resetModified.
     */
    boolean isModified();

    /**
     * Revient a l'etat non modifie (apres un enregistrement ou une ouverture).
     */
    void resetModified();

    /**
     * @return <code>true</code> si l'objet est le projet d'exemple
     */
    boolean isExampleFile();

}
