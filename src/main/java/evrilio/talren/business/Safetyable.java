package evrilio.talren.business;

/**
 * Objet portant des jeux de coefficients de securite.
 */
public interface Safetyable extends Modifiable {

}
