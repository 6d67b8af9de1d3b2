/*
 * Text note owned by a Commentable and placed by a relative point, settable as a whole or one
 * coordinate at a time; cloneComment takes the Commentable the result is to belong to.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

public interface Comment extends Paintable, Controllable, XMLExportablePrototype, ModificationSource {

    Commentable getCommentable();

    Point2D getRelativePoint();
    double getRelativePointX();
    double getRelativePointY();
    void setRelativePoint(Point2D relativePoint);
    void setRelativePoint(double relativePointX, double relativePointY);
    void setRelativePointX(double relativePointX);
    void setRelativePointY(double relativePointY);
    String getText();
    void setText(String text);

    Comment cloneComment(Commentable commentable);
}
