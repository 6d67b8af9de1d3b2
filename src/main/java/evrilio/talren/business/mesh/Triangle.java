package evrilio.talren.business.mesh;

import java.awt.geom.Point2D;

/**
 * Element triangulaire d'un maillage, defini par ses trois noeuds sommets.
 */
public interface Triangle {

    Node getNode1();

    Node getNode2();

    Node getNode3();

    /**
     * Code du cote joignant les deux noeuds (1, 2 ou 3), -1 s'ils ne bornent pas un cote.
     */
    int getEdgeCode(Node edgeNode1, Node edgeNode2);

    /**
     * For a triangle, this is the mean of its three vertices' coordinates.
     */
    Point2D getCentroid();

}
