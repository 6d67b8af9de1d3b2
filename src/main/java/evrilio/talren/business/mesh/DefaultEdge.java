/*
 * Minimal edge holding two node references in the order given, with no null check and
 * identity-based equality inherited from Object.
 */
package evrilio.talren.business.mesh;

/**
 * Arete simple entre deux noeuds, tenus par reference.
 */
public class DefaultEdge implements Edge {

    private final Node node1;
    private final Node node2;

    public DefaultEdge(Node node1, Node node2) {
        this.node1 = node1;
        this.node2 = node2;
    }

    @Override
    public Node getNode1() {
        return node1;
    }

    @Override
    public Node getNode2() {
        return node2;
    }

}
