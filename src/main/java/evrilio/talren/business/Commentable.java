/*
 * Owner of an indexed list of Comments, inserted at the end or at an index and removed by index,
 * instance or all together, plus an anchor point.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

public interface Commentable extends Paintable, Nameable, Modifiable {

    Comment getComment(int index);
    Sequence<Comment> getComments();
    int getCommentCount();

    void addComment(Comment comment);
    void addComment(Comment comment, int index);
    void removeComment(int index);
    void removeComment(Comment comment);
    void removeComments();

    Point2D getAnchorForComments();
}
