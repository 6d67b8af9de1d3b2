package evrilio.talren.business.mesh;

/**
 * Arete d'un maillage, bornee par deux noeuds.
 */
public interface Edge {

    /**
     * DefaultEdge returns its ends in constructor order.
     */
    Node getNode1();

    Node getNode2();

}
