package evrilio.talren.business;

/**
 * Objet dont les modifications sont signalees au projet.
 */
public interface Modifiable extends ModificationSource {

}
