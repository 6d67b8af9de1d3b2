package evrilio.talren.business;

/**
 * Objet portant des surcharges.
 */
public interface Loadable extends Modifiable {

}
