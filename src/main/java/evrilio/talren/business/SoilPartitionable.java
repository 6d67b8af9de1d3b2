package evrilio.talren.business;

/**
 * Objet dont les polygones sont affectes a des couches de sol.
 */
public interface SoilPartitionable extends Modifiable {

}
