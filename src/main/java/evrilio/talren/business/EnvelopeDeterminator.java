package evrilio.talren.business;

/**
 * Objet qui determine l'enveloppe du talus.
 */
public interface EnvelopeDeterminator {

}
