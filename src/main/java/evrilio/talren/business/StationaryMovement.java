/*
 * Implements a point movement that leaves a movable point where it is, so its only location is the
 * point's current position. The movement holds no coordinates of its own and reads them from the
 * MovablePoint each time it is asked. Its XML form records only the movement type; on import the
 * point comes from the reference container.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

public class StationaryMovement implements PointMovement<StationaryMovement>, XMLExportable<StationaryMovement, StationaryMovement.StationaryMovementImporter> {
    private final MovablePoint movablePoint;

    public StationaryMovement(final MovablePoint movablePoint) {
        this.movablePoint = movablePoint;
    }

    @Override
    public MovablePoint getMovablePoint() {
        return movablePoint;
    }

    @Override
    public StationaryMovement clonePointMovement(final MovablePoint newMovablePoint) {
        return new StationaryMovement(newMovablePoint);
    }

    @Override
    public Sequence<Point2D> getAllLocations() {
        // Builds a one-element list from the point's coordinates at call time, so a later move of
        // the point shows up on the next call.
        return new SmartList<Point2D>().add2(new Point2D.Double(movablePoint.getX(), movablePoint.getY()));
    }

    @Override
    public int getLocationCount() {
        // Kept consistent with getAllLocations, which always returns exactly one location.
        return 1;
    }
    
    @Override
    public ControlSet getControls(final ControlSet context) {
        return context;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getClassName() {
        return "";
    }

    @Override
    public boolean shouldRemoveResultFiles(final Situation modified) {
        // Identity comparison with the point's polygonal-surface holder; changes to any other
        // situation keep the result files.
        return modified==movablePoint.getPolygonalSurfaceHolder();
    }

    @Override
    public SmartElement exportToXML(final String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // Only the type is written, because the movement has no state besides the point it is
        // attached to.
        element.setAttribute2("movementType", getClass().getSimpleName());
        return element;
    }

    public static class StationaryMovementImporter implements XMLImporter<StationaryMovement> {
        @Override
        public StationaryMovement importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The point must already be registered in the container under "movablePoint".
            return new StationaryMovement((MovablePoint) referenceContainer.getReference("movablePoint"));
        }
    }
}
