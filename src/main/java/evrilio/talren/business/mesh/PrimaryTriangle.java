/*
 * Triangle that adds three edge-midpoint nodes, numbered 4, 5 and 6, on top of its corners. Each
 * is created on first request as a SubparametricNode tied to this triangle and then cached.
 */
package evrilio.talren.business.mesh;

public class PrimaryTriangle extends AbstractTriangle {

    // Fields ****************************************************************

    private Node cachedNode4 = null;
    private Node cachedNode5 = null;
    private Node cachedNode6 = null;

    // Constructors **********************************************************

    public PrimaryTriangle(Node node1, Node node2, Node node3) {
        super(node1, node2, node3);
    }

    // Getters and setters ***************************************************

    public Node getNode4() {
        // Created lazily so that repeated calls return one shared node instance; nodes 5 and 6
        // follow the same pattern.
        if (cachedNode4 == null) {
            cachedNode4 = new SubparametricNode(this, SubparametricNode.Index._4);
        }
        return cachedNode4;
    }

    public Node getNode5() {
        if (cachedNode5 == null) {
            cachedNode5 = new SubparametricNode(this, SubparametricNode.Index._5);
        }
        return cachedNode5;
    }

    public Node getNode6() {
        if (cachedNode6 == null) {
            cachedNode6 = new SubparametricNode(this, SubparametricNode.Index._6);
        }
        return cachedNode6;
    }

}
