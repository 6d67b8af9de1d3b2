/*
 * Node placed at the midpoint of one side of a triangle, with the side chosen by Index and the
 * coordinate by Axis, so each getter reduces to averaging one coordinate of two corner nodes.
 * Coordinates are worked out on first read and cached, so a node keeps the value the corners gave
 * at that moment.
 */
package evrilio.talren.business.mesh;

public class SubparametricNode extends AbstractNode {

    // Enums *****************************************************************

    public enum Index {
        /**
         * _4 is the midpoint of node1-node2, matching edge code 1 in AbstractTriangle; _5 and _6
         * likewise match codes 2 and 3. With node1 at (0,0) and node2 at (4,2), _4 lies at (2,1).
         */
        _4 {
            protected double getCoord(Triangle triangle, Axis axis) {
                return (axis.getCoord(triangle.getNode1()) + axis.getCoord(triangle.getNode2())) / 2.;
            }
        },
        _5 {
            protected double getCoord(Triangle triangle, Axis axis) {
                return (axis.getCoord(triangle.getNode2()) + axis.getCoord(triangle.getNode3())) / 2.;
            }
        },
        _6 {
            protected double getCoord(Triangle triangle, Axis axis) {
                return (axis.getCoord(triangle.getNode3()) + axis.getCoord(triangle.getNode1())) / 2.;
            }
        };

        // Helpers ***********************************************************

        protected abstract double getCoord(Triangle triangle, Axis axis);

        // Enums *************************************************************

        protected enum Axis {
            /**
             * Lets each Index constant read either coordinate through the same averaging code.
             */
            X {
                public double getCoord(Node node) {
                    return node.getX();
                }
            },
            Y {
                public double getCoord(Node node) {
                    return node.getY();
                }
            };

            // Helpers *******************************************************

            protected abstract double getCoord(Node node);

        }

    }

    // Fields ****************************************************************

    private final Triangle triangle;
    private final Index index;
    private double cachedX, cachedY;

    // Constructor ***********************************************************

    public SubparametricNode(Triangle triangle, Index index) {
        this.triangle = triangle;
        this.index = index;
        // NaN marks a coordinate not yet computed; a midpoint that itself comes out NaN is
        // recomputed on every read.
        cachedX = Double.NaN;
        cachedY = Double.NaN;
    }

    // Getters and setters ***************************************************

    public double getX() {
        if (Double.isNaN(cachedX)) {
            cachedX = index.getCoord(triangle, Index.Axis.X);
        }
        return cachedX;
    }

    public double getY() {
        if (Double.isNaN(cachedY)) {
            cachedY = index.getCoord(triangle, Index.Axis.Y);
        }
        return cachedY;
    }

}
