/*
 * Base for mesh triangles holding three corner nodes in a fixed order, which defines edge 1 as
 * node1-node2, edge 2 as node2-node3 and edge 3 as node3-node1. getEdgeCode reports which of these
 * sides a node pair forms, and getCentroid averages the corners.
 */
package evrilio.talren.business.mesh;

import java.awt.geom.Point2D;

public abstract class AbstractTriangle implements Triangle {

    // Fields ****************************************************************

    private final Node node1;
    private final Node node2;
    private final Node node3;

    // Constructors **********************************************************

    protected AbstractTriangle(Node node1, Node node2, Node node3) {
        this.node1 = node1;
        this.node2 = node2;
        this.node3 = node3;
    }

    // Getters and setters ***************************************************

    public Node getNode1() {
        return node1;
    }

    public Node getNode2() {
        return node2;
    }

    public Node getNode3() {
        return node3;
    }

    // Helpers ***************************************************************

    public int getEdgeCode(Node edgeNode1, Node edgeNode2) {
        // Nodes are compared by reference and in either direction, so getEdgeCode(node2, node1)
        // also returns 1; a pair that is not a side of this triangle returns -1.
        if ((node1 == edgeNode1 && node2 == edgeNode2) || (node1 == edgeNode2 && node2 == edgeNode1)) {
            return 1;
        }
        if ((node2 == edgeNode1 && node3 == edgeNode2) || (node2 == edgeNode2 && node3 == edgeNode1)) {
            return 2;
        }
        if ((node3 == edgeNode1 && node1 == edgeNode2) || (node3 == edgeNode2 && node1 == edgeNode1)) {
            return 3;
        }
        return -1;
    }

    public Point2D getCentroid() {
        // Arithmetic mean of the three corners, e.g. (0,0), (3,0) and (0,3) give (1,1).
        return new Point2D.Double(
                (node1.getX() + node2.getX() + node3.getX()) / 3,
                (node1.getY() + node2.getY() + node3.getY()) / 3
        );
    }

}
