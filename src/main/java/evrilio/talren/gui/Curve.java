package evrilio.talren.gui;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Une courbe à montrer dans un CurvePanel : un nom (celui de la série dans la légende), ses
 * points dans l'ordre, et les libellés de ses axes.
 */
public class Curve {

    private final String name;
    private final List<Point2D> points;
    private final String xLabel;
    private final String yLabel;

    public Curve(String name, List<? extends Point2D> points, String xLabel, String yLabel) {
        this.name = name;
        // The points are copied, so later changes to the caller's list do not alter the curve, and
        // the copy cannot be modified.
        this.points = Collections.unmodifiableList(new java.util.ArrayList<Point2D>(points));
        this.xLabel = xLabel;
        this.yLabel = yLabel;
    }

    public Curve(String name, Point2D[] points, String xLabel, String yLabel) {
        // The array is wrapped, then copied by the other constructor.
        this(name, Arrays.asList(points), xLabel, yLabel);
    }

    public String getName() {
        return name;
    }

    public List<Point2D> getPoints() {
        return points;
    }

    public String getXLabel() {
        return xLabel;
    }

    public String getYLabel() {
        return yLabel;
    }
}
