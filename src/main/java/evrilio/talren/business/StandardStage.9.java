package evrilio.talren.business;

import java.awt.geom.Line2D;
import evrilio.common.List2;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

public class StandardStage implements Stage,
        ComplexPaintable<StandardStage.StandardStagePainterHelper>,
        XMLExportable<StandardStage, StandardStage.StandardStageImporter> {
    /**
     * The importer helpers iterate this field directly, so it must be non-null even when the stage
     * has no nodes.
     */
    private final List2<MeshNode> meshNodes;



    /** Specialized painterHelper for StandardStage objects. **/
    public interface StandardStagePainterHelper extends ComplexPaintable.PainterHelper {
        /** Obtains the external groundwater pressure points. **/
        List2<GroundwaterPoint> getGroundwaterPoints();
        /** Obtains the bottom external pressure points. **/
        List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
        /** Obtains the mesh triangles. **/
        List2<MeshTriangle> getMeshTriangles();
        /** Obtains the isovalue triangles. **/
        List2<IsovalueTriangle> getIsovalueTriangles();
        /** Obtains the external groundwater lines. **/
        List2<Line2D> getGroundwaterLines();
        /** Obtains the mesh nodes. **/
        List2<MeshNode> getMeshNodes();
        /** Obtains the external groundwater points. **/
        List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
        /** Obtains the comments. **/
        List2<Comment> getComments();
    }



    /**
     * This static class encapsulates the logic for importing a {@code StandardStage} object
     * encoded as an XML element.
     */
    public static class StandardStageImporter implements XMLImporter<StandardStage> {

        /** Calculates the minimum pressure value on the stage (negative pressures count as zero). **/
        private static double calculateUMin(StandardStage stage) {
            // The empty check matters because otherwise the loop would never run and
            // Double.MAX_VALUE would be returned.
            if (stage.getMeshNodeCount() == 0) {
                return 0;
            }

            double uMin = Double.MAX_VALUE;
            for (MeshNode meshNode : stage.meshNodes) {
                // Negative pressures are clamped to zero, so the result is never below 0. For
                // example, nodes at -5, 3 and 7 give a minimum of 0.
                double pressure = Math.max(meshNode.getPressure(), 0);
                if (pressure < uMin) {
                    uMin = pressure;
                }
            }
            return uMin;
        }

        /** Calculates the maximum pressure value on the stage (negative pressures count as zero). **/
        private static double calculateUMax(StandardStage stage) {
            if (stage.getMeshNodeCount() == 0) {
                // With no nodes this returns 1, not 0, so the empty-stage range is [0, 1] together
                // with calculateUMin, which keeps the range nonzero.
                return 1;
            }

            // Starts at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest
            // positive double. Because pressures are clamped to at least zero, the result is
            // always at least 0.
            double uMax = -Double.MAX_VALUE;
            for (MeshNode meshNode : stage.meshNodes) {
                double pressure = Math.max(meshNode.getPressure(), 0);
                if (pressure > uMax) {
                    uMax = pressure;
                }
            }
            return uMax;
        }
    }
}
