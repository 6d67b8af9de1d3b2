/*
 * Holds the non-null text and the position point of a note attached to a Commentable owner, and
 * tells the owner through setAsModified whenever the text or either coordinate actually changes.
 * For painting it gives an empty paint name and a NullSelectionBounds, and it adds no checks.
 * Export writes the point and the text as child elements. The nested importer takes the owner from
 * the reference container under the key "commentable" and restores the point directly, without
 * notifying the owner.
 */
package evrilio.talren.business;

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
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardComment implements Comment, XMLExportable<StandardComment, StandardComment.StandardCommentImporter> {

    /**
     * Owner told of changes and used to build the display name; the constructor rejects null, and
     * as a final field it changes only through cloneComment.
     */
    private final Commentable commentable;

    /**
     * Final but moved in place by the setters; getRelativePoint returns a copy, so changes go
     * through a setter that notifies.
     */
    private final Point2D relativePoint;

    private String text;


    //
    // Constructeur
    //
    public StandardComment(Commentable commentable, String text) {

        // Both arguments are checked before any field is assigned.
        if (commentable == null) {
            throw new IllegalArgumentException ("Commentable must be not null");
        }

        if (text == null) {
            throw new IllegalArgumentException ("Text must be not null");
        }

        this.commentable = commentable;
        // Every new comment starts at (0, 0) until moved or restored.
        relativePoint =  new Point2D.Double();
        this.text = text;
    }


    //
    // GETTING METHODS
    //
    public Commentable getCommentable() {
        return commentable;
    }


    public Point2D getRelativePoint() {
        return new Point2D.Double(relativePoint.getX(), relativePoint.getY());
    }


    public double getRelativePointX() {
        return relativePoint.getX();
    }


    public double getRelativePointY() {
        return relativePoint.getY();
    }


    public String getText() {
        return text;
    }



    //
    // SETTING METHODS
    //

    public void setRelativePoint (Point2D relativePoint) {

        if (relativePoint == null) {
            throw new IllegalArgumentException ("Relative point must be not null");
        }

        // Notifies only if either coordinate differs; setLocation copies the values, so the
        // caller's point is not kept.
        if (this.relativePoint.getX() != relativePoint.getX() || this.relativePoint.getY() != relativePoint.getY()) {
            commentable.setAsModified(this);
        }
        this.relativePoint.setLocation(relativePoint);
    }


    public void setRelativePoint(double x, double y) {
        if (relativePoint.getX() != x || relativePoint.getY() != y) {
            commentable.setAsModified(this);
        }
        relativePoint.setLocation(x, y);
    }


    public void setRelativePointX(double x) {
        if (relativePoint.getX() != x) {
            commentable.setAsModified(this);
        }
        relativePoint.setLocation(x, relativePoint.getY());
    }


    public void setRelativePointY(double y) {
        if (relativePoint.getY() != y) {
            commentable.setAsModified(this);
        }
        relativePoint.setLocation(relativePoint.getX(), y);
    }


    public void setText (String text) {

        if (text == null) {
            throw new IllegalArgumentException ("Text must be not null");
        }

        // Compared with equals, so equal text in a different String instance does not notify; the
        // constructor and the check above keep both sides non-null.
        if (!this.text.equals(text)) {
            commentable.setAsModified(this);
        }
        this.text = text;
    }



    //
    // OTHER METHODS
    //
    public StandardComment cloneComment(Commentable newCommentable) {

        // Going through the constructor applies the same null checks to the new owner.
        StandardComment comment = new StandardComment(newCommentable, text);
        // The point is copied straight into the field, so the new owner is not notified.
        comment.relativePoint.setLocation(relativePoint);
        return comment;
    }


    //
    // ITEM METHODS
    //
    public String getName() {
        // The label for "commentaire_de", the owner's class name, then the owner's name in double
        // quotes, separated by spaces.
        return Resource.getLabel("commentaire_de")+" "+commentable.getClassName()+" \""+commentable.getName()+"\"";
    }


    public String getClassName() {
        return Resource.getLabel("commentaire2");
    }



    //
    // Paintable Implementation
    //
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {

        return new DefaultGraphicalBounds(true);
    }

    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {

        return new NullSelectionBounds();
    }

    public String getPaintName() {
        // Empty for comments, unlike other paintables that return a label.
        return "";
    }


    //
    // Controlable Implementation
    //
    public ControlSet getControls(ControlSet controlSet) {

        return controlSet;
    }


    public boolean shouldRemoveResultFiles(Situation situation) {

        // Returns true for every situation.
        return true;
    }


    //
    // XML Import/Export
    //
    public SmartElement exportToXML(String elementName) {

        SmartElement element = new DefaultSmartElement(elementName);

        element.setAttribute2("type", this.getClass().getSimpleName());
        element.addContent2(XMLUtils.exportToXML(relativePoint, "relativePoint"));
        // The text goes into its own child element's content rather than an attribute.
        SmartElement textElement = new DefaultSmartElement("text");
        textElement.setText(text);
        element.addContent2(textElement);
        return element;
    }


    public static class StandardCommentImporter implements XMLImporter<StandardComment> {

        public StandardComment importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {

            // The text passes through the constructor, so a null text is rejected as it is on
            // creation.
            StandardComment comment = new StandardComment((Commentable)referenceContainer.getReference("commentable"),
                                                          element.getChild2("text").getText());
            // Written straight to the field after construction, so import never marks the owner as
            // modified.
            comment.relativePoint.setLocation(XMLUtils.importPointFromXML(element.getChild2("relativePoint")));
            return comment;
        }

    }

}
