package evrilio.talren.business;

/**
 * Objet portant des fonds de plan.
 */
public interface Backgrounded extends Modifiable {

}
