/*
 * Models a waterproof screen as a named segment between two points owned by a WaterproofScreened
 * object, and handles its painting, selection and XML persistence. Each setter compares the new
 * value with the stored one and calls the owner's setAsModified only when something actually
 * changes. Cloning and XML import write the point fields directly, so they never trigger that
 * notification. The owner also supplies the snap step used to size the selection tolerance, and
 * its identity decides whether result files must be removed.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Invariants: name is never null, and the two point objects are never replaced, only moved in
 * place through setLocation.
 */
public class StandardWaterproofScreen implements WaterproofScreen, XMLExportable<StandardWaterproofScreen, StandardWaterproofScreen.StandardWaterproofScreenImporter> {
    /**
     * Receives setAsModified on every effective change and supplies
     * getStaged().getSnapToGeometryStep() for selection bounds.
     */
    private final WaterproofScreened waterproofScreened;
    private String name;
    /**
     * Both points start at (0,0) from the no-argument Point2D.Double constructor until a setter,
     * clone or import moves them.
     */
    private final Point2D point1, point2;

    /**
     * Only the name is validated here; building a screen never notifies the owner.
     */
    public StandardWaterproofScreen(final WaterproofScreened waterproofScreened, final String name) {
        this.waterproofScreened = waterproofScreened;
        if(name==null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        this.name = name;
        point1 = new Point2D.Double();
        point2 = new Point2D.Double();
    }

    public WaterproofScreened getWaterproofScreened() {
        return waterproofScreened;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        if(name==null) {
            throw new IllegalArgumentException("Name must be not null");
        }
        // this.name cannot be null because of the constructor and setter checks, so equals is
        // safe; the owner is notified before the assignment, so during that call getName still
        // returns the old name.
        if(!this.name.equals(name)) {
            waterproofScreened.setAsModified(this);
        }
        this.name = name;
    }

    public Point2D getPoint1() {
        // Returns a fresh copy, so a caller that mutates the result cannot move the screen without
        // going through a setter and its notification.
        return new Point2D.Double(point1.getX(), point1.getY());
    }

    public double getPoint1X() {
        return point1.getX();
    }

    public double getPoint1Y() {
        return point1.getY();
    }

    public void setPoint1(final Point2D point1) {
        if(point1==null) {
            throw new IllegalArgumentException("Point 1 must be not null");
        }
        // Exact double comparison: passing the same coordinates again causes no notification, and
        // the owner is told before the new location is stored.
        if(this.point1.getX()!=point1.getX() || this.point1.getY()!=point1.getY()) {
            waterproofScreened.setAsModified(this);
        }
        // setLocation copies the coordinates, so the caller's Point2D is not retained and later
        // changes to it have no effect here.
        this.point1.setLocation(point1);
    }

    public void setPoint1(final double x1, final double y1) {
        if(point1.getX()!=x1 || point1.getY()!=y1) {
            waterproofScreened.setAsModified(this);
        }
        this.point1.setLocation(x1, y1);
    }

    public void setPoint1X(final double x1) {
        if(point1.getX()!=x1) {
            waterproofScreened.setAsModified(this);
        }
        // Keeps the current ordinate and replaces only the abscissa.
        this.point1.setLocation(x1, point1.getY());
    }

    public void setPoint1Y(final double y1) {
        if(point1.getY()!=y1) {
            waterproofScreened.setAsModified(this);
        }
        this.point1.setLocation(point1.getX(), y1);
    }

    public Point2D getPoint2() {
        return new Point2D.Double(point2.getX(), point2.getY());
    }

    public double getPoint2X() {
        return point2.getX();
    }

    public double getPoint2Y() {
        return point2.getY();
    }

    public void setPoint2(final Point2D point2) {
        if(point2==null) {
            throw new IllegalArgumentException("Point 2 must be not null");
        }
        if(this.point2.getX()!=point2.getX() || this.point2.getY()!=point2.getY()) {
            waterproofScreened.setAsModified(this);
        }
        this.point2.setLocation(point2);
    }

    public void setPoint2(final double x2, final double y2) {
        if(point2.getX()!=x2 || point2.getY()!=y2) {
            waterproofScreened.setAsModified(this);
        }
        this.point2.setLocation(x2, y2);
    }

    public void setPoint2X(final double x2) {
        if(point2.getX()!=x2) {
            waterproofScreened.setAsModified(this);
        }
        this.point2.setLocation(x2, point2.getY());
    }

    public void setPoint2Y(final double y2) {
        if(point2.getY()!=y2) {
            waterproofScreened.setAsModified(this);
        }
        this.point2.setLocation(point2.getX(), y2);
    }

    @Override
    public WaterproofScreen cloneWaterproofScreen(final WaterproofScreened newWaterproofScreened) {
        // Goes through the constructor, so the name is checked again; the coordinates are copied
        // straight into the new fields, so neither owner is marked as modified.
        final StandardWaterproofScreen waterproofScreen = new StandardWaterproofScreen(newWaterproofScreened, name);
        waterproofScreen.point1.setLocation(point1);
        waterproofScreen.point2.setLocation(point2);
        return waterproofScreen;
    }

    @Override
    public Line2D getEquivalentLine() {
        // The Line2D.Double constructor reads the coordinates, so later moves of this screen do
        // not change the returned line.
        return new Line2D.Double(point1, point2);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("paroi_etanche");
    }

    @Override
    public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
        // The bounds are the box around the segment from point1 to point2; paintInfo is not used.
        return new DefaultGraphicalBounds(true).setAsUnionWithLine(point1, point2);
    }

    @Override
    public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
        // The ratio of the screen-space tolerance (step/zoom) to the segment length; for example a
        // step of 10, zoom 2 and length 20 give 10/(20*2) = 0.25, and length 8 gives 0.625. With
        // coincident points and a positive step the distance is 0 and the ratio is infinite.
        final double thickness = waterproofScreened.getStaged().getSnapToGeometryStep()/(point1.distance(point2)*paintInfo.getZoomFactor());
        // When the tolerance exceeds half the segment length (0.625 in the example), the screen
        // cannot be selected.
        if(thickness>0.5d) {
            return new NullSelectionBounds();
        }
        // The tolerance band around the segment is the same step/zoom as above, 5 in the example.
        return new SegmentSelectionBounds(point1, point2, waterproofScreened.getStaged().getSnapToGeometryStep()/paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        return Resource.getLabel("paroi_etanche")+" "+getName();
    }

    @Override
    public ControlSet getControls(final ControlSet context) {
        return context;
    }

    @Override
    public boolean shouldRemoveResultFiles(final Situation modified) {
        // Identity comparison: only a modification whose examinable is this exact owner requires
        // removing result files.
        return modified.getExaminable()==waterproofScreened;
    }

    @Override
    public SmartElement exportToXML(final String elementName) {
        // Writes a "type" attribute with the simple class name, the name attribute, and point1 and
        // point2 child elements; the importer below reads back the name and the two points.
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        element.addContent2(XMLUtils.exportToXML(point1, "point1"));
        element.addContent2(XMLUtils.exportToXML(point2, "point2"));
        return element;
    }

    public static class StandardWaterproofScreenImporter implements XMLImporter<StandardWaterproofScreen> {
        @Override
        public StandardWaterproofScreen importFromXML(final SmartElement element, final ReferenceContainer referenceContainer) throws ReferenceNotFoundException,
                Exception {
            // The owner is not stored in the XML; it must already be registered in the container
            // under "waterproofScreened".
            final StandardWaterproofScreen waterproofScreen = new StandardWaterproofScreen((WaterproofScreened) referenceContainer.getReference("waterproofScreened"), 
                    element.getAttributeValue2("name")); 
            // The imported coordinates are written into the fields directly rather than through
            // the setters, so loading does not mark the owner as modified.
            waterproofScreen.point1.setLocation(XMLUtils.importPointFromXML(element.getChild2("point1")));
            waterproofScreen.point2.setLocation(XMLUtils.importPointFromXML(element.getChild2("point2")));
            return waterproofScreen;
        }
    }
}
