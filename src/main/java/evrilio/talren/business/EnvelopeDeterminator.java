package evrilio.talren.business;

/**
 * Objet a partir duquel une enveloppe de talus est determinee : en donne l'abscisse minimale.
 */
public interface EnvelopeDeterminator {

    /**
     * Same signature as GeometryBased.getXMin, so a class implementing both interfaces provides
     * one method for both.
     */
    double getXMin();

}
