/*
 * Image placed behind a Backgrounded owner: an origin settable as a point or one axis at a time,
 * independent x and y scales, an enabled flag, a transparency threshold, and image width, height
 * and isNullImage queries.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.io.File;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

public interface Background extends Paintable, Controllable, XMLExportablePrototype, ModificationSource {

    Backgrounded getBackgrounded();

    File getImageFile();
    Point2D getOrigin();
    double getOriginX();
    double getOriginY();
    void setOrigin(Point2D origin);
    void setOrigin(double originX, double originY);
    void setOriginX(double originX);
    void setOriginY(double originY);
    double getXScale();
    void setXScale(double xScale);
    double getYScale();
    void setYScale(double yScale);
    boolean isEnabled();
    void setEnabled(boolean enabled);
    double getTransparencyThreshold();
    void setTransparencyThreshold(double transparencyThreshold);

    int getImageWidth();
    int getImageHeight();
    boolean isNullImage();
}
