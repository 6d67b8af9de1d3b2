/*
 * Places family members along a line of 2D points: member index n gets the initial point shifted
 * by n times the x and y increments, unless a per-index exception supplies a point. Computed
 * points are memoized in pointCache. Each setter that changes a coordinate or an increment both
 * notifies the family and empties that cache. The initial point and the exceptions round-trip
 * through XML as child point elements, and the increments as attributes.
 */
package evrilio.talren.business.family;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;

public class PointOperator
extends AbstractOperator<Point2D, PointOperator>
implements XMLExportable<PointOperator, PointOperator.PointOperatorImporter> {
    private Point2D initialPoint;
    private double xIncrement;
    private double yIncrement;
    /**
     * Holds only computed points, keyed by index; exception points are not put here, because
     * getValue consults the exceptions first.
     */
    private final Map<Integer, Point2D> pointCache;

    public PointOperator(
            Point2D initialPoint,
            double xIncrement,
            double yIncrement,
            AbstractFamily family,
            String roleName)
    {
        super(family, roleName);

        this.initialPoint = initialPoint;
        this.xIncrement = xIncrement;
        this.yIncrement = yIncrement;
        this.pointCache = new HashMap<Integer, Point2D>();
    }

    /**
     * Used by PointOperatorImporter.
     *
     * @param family which is operated by the operator.
     */
    private PointOperator(AbstractFamily family) {
        // initialPoint stays null until importFromXML assigns it; the cache must still be created
        // here because the field is final.
        super(family, null);

        this.pointCache = new HashMap<Integer, Point2D>();
    }

    public Point2D getInitialPoint() {
        return initialPoint;
    }
    
    public double getInitialPointX() {
        return initialPoint.getX();
    }

    public double getInitialPointY() {
        return initialPoint.getY();
    }

    public void setInitialPoint(Point2D initialPoint) {
        // Compares coordinates, not references, so passing an equal point keeps the cache, yet the
        // new reference is stored either way.
        if (
                initialPoint.getX() != this.initialPoint.getX() ||
                initialPoint.getY() != this.initialPoint.getY()) 
        {
            family.setAsModified(family);
            pointCache.clear();
        }

        this.initialPoint = initialPoint;
    }

    public void setInitialPointX(double x) {
        if (initialPoint.getX() != x) {
            family.setAsModified(family);
            pointCache.clear();
        }

        // setLocation mutates the stored Point2D in place, so the object handed to the constructor
        // or to setInitialPoint changes as well.
        initialPoint.setLocation(x, initialPoint.getY());
    }

    public void setInitialPointY(double y) {
        if (initialPoint.getY() != y) {
            family.setAsModified(family);
            pointCache.clear();
        }
        
        initialPoint.setLocation(initialPoint.getX(), y);
    }

    public double getXIncrement() {
        return this.xIncrement;
    }

    public void setXIncrement(double xIncrement) {
        if (xIncrement != this.xIncrement) {
            family.setAsModified(family);
            pointCache.clear();
        }

        this.xIncrement = xIncrement;
    }

    public double getYIncrement() {
        return this.yIncrement;
    }

    public void setYIncrement(double yIncrement) {
        if (yIncrement != this.yIncrement) {
            family.setAsModified(family);
            pointCache.clear();
        }

        this.yIncrement = yIncrement;
    }

    public Point2D getPoint(int index) {
        return getValue(index);
    }

    @Override
    public Point2D getRawValue(int index) {
        final Integer key = Integer.valueOf(index);

        // Returns the cached instance itself, so the same Point2D object comes back for an index
        // until a setter clears the cache.
        if (pointCache.containsKey(key)) {
            return pointCache.get(key);
        }

        // Example: initial point (1, 2) with increments 0.5 and -1 gives index 4 the point (3,
        // -2); each coordinate then passes through Tools.truncateValue with
        // GUIFactory.DECIMAL_FORMATTER_000000 before it is cached.
        final Point2D point = new Point2D.Double(
            Tools.truncateValue(
                    initialPoint.getX() + (index * xIncrement),
                    GUIFactory.DECIMAL_FORMATTER_000000),
            Tools.truncateValue(
                    initialPoint.getY() + (index * yIncrement), 
                    GUIFactory.DECIMAL_FORMATTER_000000));

        pointCache.put(key, point);
        return point;
    }

    /**
     * The initial point is shared by reference, not copied, so setInitialPointX/Y on either
     * operator moves both. The point cache is cleared here.
     */
    @Override
    public void setFrom(PointOperator copy) {
        this.initialPoint = copy.initialPoint;
        this.xIncrement = copy.xIncrement;
        this.yIncrement = copy.yIncrement;
        // Without this, points computed from the old increments would keep being served.
        pointCache.clear();

        // Exceptions are merged: matching indices are overwritten, other indices already here
        // stay, and the family is not notified.
        for (Map.Entry<Integer, Point2D> exception : copy.exceptions.entrySet()) {
            this.exceptions.put(exception.getKey(), exception.getValue());
        }
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The initial point becomes a child element named initialPoint, which the importer finds
        // with getChild2.
        element.addContent2(XMLUtils.exportToXML(initialPoint, "initialPoint"));
        element.setAttribute2("xIncrement", Double.valueOf(xIncrement));
        element.setAttribute2("yIncrement", Double.valueOf(yIncrement));

        for (Map.Entry<Integer, Point2D> exception : exceptions.entrySet()) {
            SmartElement exceptionElement = new DefaultSmartElement("exception");
            exceptionElement.setAttribute2("index", exception.getKey());
            // Each exception nests its point as a child named point rather than as an attribute.
            exceptionElement.addContent2(XMLUtils.exportToXML(exception.getValue(), "point"));
            element.addContent2(exceptionElement);
        }

        return element;

    }

    public static class PointOperatorImporter implements
    XMLImporter<PointOperator>
    {	
        public PointOperatorImporter(){
            super();
        }

        public PointOperator importFromXML(
                SmartElement element, 
                ReferenceContainer referenceContainer)
        throws ReferenceNotFoundException, Exception
        {
            PointOperator importedOperator =
                new PointOperator(
                    (AbstractFamily) referenceContainer.getReference("family"));

            importedOperator.initialPoint =
                XMLUtils.importPointFromXML(element.getChild2("initialPoint"));
            importedOperator.xIncrement =
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xIncrement");
            importedOperator.yIncrement =
                element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yIncrement");

            // If an index repeats, the last point read for it wins.
            for (SmartElement exceptionElement: element.getChildren2("exception")) {
                importedOperator.exceptions.put(
                        exceptionElement.getAttributeValue2(XMLExportablePrototype.INTEGER, "index"), 
                        XMLUtils.importPointFromXML(exceptionElement.getChild2("point")));
            }

            return importedOperator;
        }
    }
}
