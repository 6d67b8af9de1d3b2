package evrilio.talren.business;

/**
 * Racine des objets modifiables : tient l'etat modifie du projet.
 */
public interface ModifiableRoot extends Modifiable {

}
