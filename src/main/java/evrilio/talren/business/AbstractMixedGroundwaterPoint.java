/*
 * Point owned by a GroundwaterHolder: every coordinate change that AbstractPoint detects is
 * reported to that holder, and for selection it offers a circle around its position. getPoint2D
 * hands back the point itself, so callers see later moves.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GUIFactory;
import evrilio.common.GraphicalBounds;
import evrilio.common.Tools;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public abstract class AbstractMixedGroundwaterPoint extends AbstractPoint implements MixedGroundwaterPoint {

    protected final GroundwaterHolder groundwaterHolder;

    protected AbstractMixedGroundwaterPoint(final GroundwaterHolder groundwaterHolder) {
        this.groundwaterHolder = groundwaterHolder;
    }

    protected AbstractMixedGroundwaterPoint(final GroundwaterHolder groundwaterHolder, final double x, final double y) {
        super(x, y);
        this.groundwaterHolder = groundwaterHolder;
    }

    @Override
    public GroundwaterHolder getGroundwaterHolder() {
        return groundwaterHolder;
    }

    /**
     * Goes through setLocation(double, double), so truncation and modification reporting apply as
     * for any other move.
     */
    public void setLocation(final Vertex vertex) {
        setLocation(vertex.getX(), vertex.getY());
    }

    @Override
    protected Modifiable getModifiableToNotify() {
        return groundwaterHolder;
    }

    @Override
    public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
        return new DefaultGraphicalBounds(true);
    }

    @Override
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
        // Radius is the snap step divided by the zoom factor, so the pick circle keeps the same
        // size on screen; e.g. step 10 at zoom 2 gives a radius of 5.
        return new RoundSelectionBounds(new Point2D.Double(x, y), groundwaterHolder.getStaged().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        return "(x=" + Tools.formatValue(x, GUIFactory.DECIMAL_FORMATTER_00) + " y=" + Tools.formatValue(y, GUIFactory.DECIMAL_FORMATTER_00) + ")";
    }

    @Override
    public Point2D getPoint2D() {
        return this;
    }
}
