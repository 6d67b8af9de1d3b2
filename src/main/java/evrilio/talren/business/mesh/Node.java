package evrilio.talren.business.mesh;

/**
 * Noeud d'un maillage, repere par ses coordonnees.
 */
public interface Node {

    /**
     * AbstractNode.toString() prints these as (x, y).
     */
    double getX();

    double getY();

}
