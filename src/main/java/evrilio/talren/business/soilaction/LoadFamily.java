package evrilio.talren.business.soilaction;

import java.util.Iterator;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Loadable;
import evrilio.talren.business.Modifiable;
import evrilio.talren.business.family.AbstractFamily;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.StringOperator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Helper class to implement family of "loads".<br>
 * Definition :
 * <ul>
 * <li> spread load family : series of spread loads arranged on a regular way.
 * </ul>
 * 
 * @param<F> the family type (spread family for instance)
 * @param<L> real, virtual (spread contained in a spread family) couples
 */
public abstract class LoadFamily<F extends LoadFamily<F,L>, L extends VirtualLoad<L,F>> extends AbstractFamily<L> implements CompoundLoad<L> {
  //------------------------------------------------------------------
  // Members.
  //------------------------------------------------------------------
  /**
   * The loadable.
   */
  protected final Loadable loadable;

  /**
   * Name operator.
   */
  protected final StringOperator nameOperator;

  /**
   * Angle operator.
   */
  protected final DoubleOperator angleOperator;

  /**
   * List of comments.
   */
  protected final List2<Comment> comments;

  //------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param loadable the loadable
   * @param nameSchema the name schema
   * @throws IllegalArgumentException if name schema is null
   */
  protected LoadFamily(Loadable loadable, String nameSchema) {
    // The loadable is stored before the name schema is checked, so a null schema still fails fast,
    // before any operator is built that refers to this family.
    this.loadable=loadable;
    if (nameSchema==null) throw new IllegalArgumentException("Name schema must be not null");
    // Both operators take this family as owner while it is still being built, so they must not
    // rely on subclass state during construction.
    this.nameOperator=new StringOperator(nameSchema,this,Resource.getLabel("nom_surcharge"));
    // New families start with an angle of 90 degrees.
    this.angleOperator=new DoubleOperator(90d,this,Resource.getLabel("angle_surcharge"));
    this.comments=new SmartList<>();
  }

  //------------------------------------------------------------------
  // Getters / setters.
  //------------------------------------------------------------------

  /**
   * Gets the loadable.
   * 
   * @return the loadable
   */
  public Loadable getLoadable() {return loadable;}

  /**
   * Gets the name operator.
   * 
   * @return the name operator
   */
  public StringOperator getNameOperator() {return nameOperator;}

  /**
   * Gets the angle operator.
   * 
   * @return the angle operator
   */
  public DoubleOperator getAngleOperator() {return angleOperator;}

  //------------------------------------------------------------------
  // Comments.
  //------------------------------------------------------------------
  public Comment getComment(int index) {return comments.get(index);}

  /**
   * A cloned sequence is returned, so callers cannot alter the comment list without going through
   * the methods that mark the loadable as modified.
   */
  public Sequence<Comment> getComments() {return comments.cloneSequence();}

  public int getCommentCount () {return comments.size();}

  /**
   * Appends at the end, since the current size is a valid insertion index.
   */
  public void addComment(Comment comment) {addComment(comment,comments.size());}

  /**
   * The index must be between 0 and the current size; the list throws for anything else, and the
   * loadable is then not marked as modified.
   */
  public void addComment(Comment comment, int index) {
    if (comment==null) throw new IllegalArgumentException("Comment must be not null");
    comments.add(index,comment);
    loadable.setAsModified(this);
  }

  /**
   * The loadable is marked as modified only after a successful removal, so an invalid index leaves
   * it untouched.
   */
  public void removeComment(int index) {
    comments.remove(index);
    loadable.setAsModified(this);
  }

  /**
   * The loadable is marked as modified only if the comment was actually in the list; removing an
   * absent comment changes nothing.
   */
  public void removeComment(Comment comment) {
    if (comment==null) throw new IllegalArgumentException("Comment must be not null");
    if (comments.remove(comment)) loadable.setAsModified(this);
  }

  /**
   * The modified check is done before clearing, because an empty list would hide whether anything
   * was removed.
   */
  public void removeComments() {
    if (comments.isEmpty()==false) loadable.setAsModified(this);
    comments.clear();
  }

  //------------------------------------------------------------------
  // Graphical methods.
  //------------------------------------------------------------------
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    // Starts from an initial bounds so that each member's bounds can be merged in; an empty family
    // returns that initial value unchanged.
    GraphicalBounds graphicalBounds=new DefaultGraphicalBounds(true);
    for (int i=0;i<getSize();i++) graphicalBounds.setAsUnionWith(getMemberAt(i).getGraphicalBounds(paintInfo));
    return graphicalBounds;
  }

  /**
   * The selection area is the compound of the members' areas, so the family is hit wherever any of
   * its loads is.
   */
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {return new CompoundSelectionBounds(this,paintInfo);}

  /**
   * The painted name carries the member count, for example a schema "Q" with 3 loads paints as "Q
   * [3]".
   */
  public String getPaintName() {return getName();}

  //------------------------------------------------------------------
  // Named methods.
  //------------------------------------------------------------------
  /**
   * Gets the name of the family.
   */
  public String getName() {return nameOperator.getSchema()+" ["+getSize()+"]";}

  //------------------------------------------------------------------
  // Modifiable methods.
  //------------------------------------------------------------------
  protected Modifiable getModifiableToNotify() {return loadable;}

  //------------------------------------------------------------------
  // CompoundLoad methods.
  //------------------------------------------------------------------
  public int getLoadCount() {return getSize();}

  /**
   * Loads are the family members, addressed by the same index from 0 to getLoadCount()-1.
   */
  public L getLoadAt(int index) {return getMemberAt(index);}

  /**
   * The count is read again on each hasNext, so the iterator follows members added or removed
   * while it is in use; remove is not supported.
   */
  public Iterator<L> iterator() {
    return new Iterator<L>() {private int current=0;
      public boolean hasNext() {return current<getLoadCount();}
      public L next() {return getLoadAt(current++);}};
  }
}
