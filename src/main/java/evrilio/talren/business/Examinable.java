package evrilio.talren.business;

/**
 * Objet examine par un calcul (phase) : ce que le calcul d'une situation lit de sa phase.
 */
public interface Examinable {

}
