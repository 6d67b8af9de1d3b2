package evrilio.talren.business;

/**
 * Objet portant des renforcements.
 */
public interface Reinforceable extends Modifiable {

}
