package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

import evrilio.common.Sequence;

/**
 *  <p>A vertex of a paintable geometric shape that has a distance to some point.</p>
 *  <p>Vertices can be ranked by their {@linkplain #distance(Point2D) distance} to a reference point.</p>
 */
public interface Vertex {
    /**
     * @return a point corresponding to this vertex.
     */
    Point2D getPoint2D();

    /**
     * @return the location of this vertex.
     */
    Point2D getLocation();
    
    /**
     * @return the abscissa of this vertex.
     */
    double getX();
    
    /**
     * @return the ordinate of this vertex.
     */
    double getY();
    
    /**
     * @return the distance between this vertex and the specified point.
     */
    double distance(Point2D p);
    
    /**
     * Truncates to thousandths before subtracting, so values closer than 0.001 may compare equal.
     * Very large coordinates can overflow the int subtraction and invert the order.
     */
    public static final Comparator<Vertex> VERTEX_ABSCISSA_COMPARATOR = new Comparator<Vertex>() {
        @Override
        public int compare(Vertex o1, Vertex o2) {
            return (int) (1000*o1.getX()) - (int) (1000*o2.getX());
        }
        
    };

    /**
     * Same truncation and overflow limits as the abscissa comparator, applied to ordinates.
     */
    public static final Comparator<Vertex> VERTEX_ORDINATE_COMPARATOR = new Comparator<Vertex>() {
        @Override
        public int compare(Vertex o1, Vertex o2) {
            return (int) (1000*o1.getY()) - (int) (1000*o2.getY());
        }
        
    };

    interface IndexDeterminationAlgorithm {
        public <V extends Vertex> int determinateIndex(V element, Sequence<V> existingElements);
    }
    
    /**
     * Returns the index of the first element with a strictly larger abscissa, so equal abscissas
     * go after existing ones. This keeps a list sorted only if it was sorted by abscissa already.
     */
    public static final IndexDeterminationAlgorithm ABSCISSA_ORDER_ALGORITHM = new IndexDeterminationAlgorithm() {
        @Override
        public <V extends Vertex> int determinateIndex(V element, Sequence<V> existingElements) {
            for (int i=0; i<existingElements.size(); i++) {
                if (element.getX()<existingElements.get(i).getX()) {
                    return i;
                }
            }
            return existingElements.size();
        }
    };
    
    /**
     * Always appends, keeping insertion order.
     */
    public static final IndexDeterminationAlgorithm BIDIMENSIONAL_ORDER_ALGORITHM = new IndexDeterminationAlgorithm() {
        @Override
        public <V extends Vertex> int determinateIndex(V element, Sequence<V> existingElements) {
            return existingElements.size();
        }
    };
    
    /**
     * <p>A comparator that compares vertices with respect to their
     * {@linkplain Vertex#distance(Point2D) distance to one reference vertex}.</p>
     */
    public static class VertexDistanceComparator<V extends Vertex> implements Comparator<V> {
        private final V referenceVertex;

        public VertexDistanceComparator(final V referenceVertex) {
            this.referenceVertex = referenceVertex;
        }

        @Override
        public int compare(final V o1, final V o2) {
            // Distances are compared with Double.compare, so there is no truncation as in the
            // coordinate comparators.
            return Double.compare(referenceVertex.distance(o1.getPoint2D()), referenceVertex.distance(o2.getPoint2D()));
        }
    }
}
