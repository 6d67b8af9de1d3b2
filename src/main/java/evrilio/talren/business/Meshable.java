package evrilio.talren.business;

/**
 * Objet portant un maillage de pressions interstitielles.
 */
public interface Meshable extends Modifiable {

}
