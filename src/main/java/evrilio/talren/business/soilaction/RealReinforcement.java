/*
 * Models a single reinforcement placed on a reinforceable: its name, head point, entry flags for
 * each coordinate, spacing, angle, spread geometry, tr value and attached comments, while
 * subclasses add their own properties and the conversion to a family. Every setter and comment
 * operation reports to the owning reinforceable through setAsModified(this), and most do so only
 * when the stored value actually changes. Identity is expressed through this object's position in
 * the reinforceable's concrete reinforcement list, which is used both for XML identification and
 * for variability storage.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ModificationSource;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Staged;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.variability.VariabilityProviderPrototype;

public abstract class RealReinforcement
implements SingleReinforcement, ConcreteReinforcement, VariabilityProviderPrototype, ReinforcementSignature
{
  /**
   * Owner that receives every modification notice and whose concrete reinforcement list gives this
   * object its index.
   */
  protected final Reinforceable reinforceable;
  protected String name;
  /**
   * Final and mutated in place with setLocation, so the same Point2D instance lives as long as the
   * reinforcement.
   */
  protected final Point2D point;
  /**
   * Record whether the user supplied each coordinate, kept apart from the point because the point
   * starts at (0, 0), which is indistinguishable from an entered zero.
   */
  protected boolean pointXEntered;
  protected boolean pointYEntered;
  protected double horizontalSpacing;
  protected double angle;
  protected double spreadBaseWidth;
  protected double spreadAngle;
  protected double tr;
  protected final List2<Comment> comments;
  
  
  /**
   * Sets defaults of spacing 1, spread base width 1, spread angle 10, and angle and tr 0;
   * construction does not call setAsModified.
   */
  protected RealReinforcement(Reinforceable reinforceable, String name)
  {
    // Initialisation
    this.reinforceable = reinforceable;
    if (name == null)
      throw new IllegalArgumentException("Name must be not null");
    this.name = name;
    this.point = new Point2D.Double();
    this.pointXEntered = false;
    this.pointYEntered = false;
    this.horizontalSpacing = 1;
    this.angle = 0;
    this.spreadBaseWidth = 1;
    this.spreadAngle = 10;
    this.tr = 0;
    this.comments = new SmartList<>();
    
    return;
  }
  
  
  @Override
  public Reinforceable getReinforceable()
  {
    return this.reinforceable;
  }

  
  @Override
  public String getName()
  {
    return this.name;
  }
  
  
  public void setName(String name)
  {
    if (name == null)
      throw new IllegalArgumentException("Name must be not null");
    // The old name is never null because the constructor and this setter reject null, so equals is
    // safe here; an unchanged name sends no notice.
    if (!this.name.equals(name))
      this.reinforceable.setAsModified(this);
    this.name = name;
    
    return;
  }
  
  
  @Override
  public String getActivableName() 
  {
    return this.getName();
  }

  
  /**
   * The object itself is the signature, so it remains valid only while this instance is contained
   * in the staged's concrete reinforcements.
   */
  @Override
  public boolean isSignatureValid(Staged staged)
  {
    return staged.getConcreteReinforcements().contains2(this);
  }
  
  
  @Override
  public void identify(SmartElement element, boolean enabled)
  {
    element.setAttribute2("technicalSupport", "renforcement " + this.name + " est " + (enabled ? "activé" : "désactivé"));
    // Stores this reinforcement's position in the owner's list, for example 2 when it is the third
    // entry.
    element.setAttribute2("reinforcement", this.reinforceable.getConcreteReinforcements().indexOf2(this));
    
    return;
  }
  
  
  @Override
  public Point2D getPoint()
  {
    // Returns a copy so callers cannot move the reinforcement without going through a setter and
    // its notification.
    return new Point2D.Double(this.point.getX(), this.point.getY());
  }

  
  @Override
  public double getPointX()
  {
    return this.point.getX();
  }

  
  @Override
  public double getPointY()
  {
    return this.point.getY();
  }
  
  
  public void setPoint(Point2D point)
  {
    if (point == null)
      throw new IllegalArgumentException("Point must be not null");
    // Notifies if either coordinate differs, for example moving from (1, 2) to (1, 3); setLocation
    // copies the values, so later changes to the argument have no effect.
    if ((this.point.getX() != point.getX()) || (this.point.getY() != point.getY()))
      this.reinforceable.setAsModified(this);
    this.point.setLocation(point);
    
    return;
  }
  
  
  public void setPoint(double x, double y)
  {
    if ((this.point.getX() != x) || (this.point.getY() != y))
      this.reinforceable.setAsModified(this);
    this.point.setLocation(x, y);
    
    return;
  }
  
  
  public void setPointX(double x)
  {
    if (this.point.getX() != x)
      this.reinforceable.setAsModified(this);
    this.point.setLocation(x, this.point.getY());
    
    return;
  }
  
  
  public void setPointY(double y)
  {
    if (this.point.getY() != y)
      this.reinforceable.setAsModified(this);
    this.point.setLocation(this.point.getX(), y);
    
    return;
  }
  
  
  @Override
  public boolean isPointXEntered()
  {
    return this.pointXEntered;
  }
  
  
  @Override
  public void setPointXEntered(boolean pointXEntered)
  {
    if (this.pointXEntered != pointXEntered)
      this.reinforceable.setAsModified(this);
    this.pointXEntered = pointXEntered;
    
    return;
  }

  
  @Override
  public boolean isPointYEntered()
  {
    return this.pointYEntered;
  }
  
  
  @Override
  public void setPointYEntered(boolean pointYEntered)
  {
    if (this.pointYEntered != pointYEntered)
      this.reinforceable.setAsModified(this);
    this.pointYEntered = pointYEntered;
    
    return;
  }

  
  @Override
  public double getHorizontalSpacing()
  {
    return this.horizontalSpacing;
  }


  public void setHorizontalSpacing(double horizontalSpacing)
  {
    if (this.horizontalSpacing != horizontalSpacing)
      this.reinforceable.setAsModified(this);
    this.horizontalSpacing = horizontalSpacing;
    
    return;
  }

  
  @Override
  public double getAngle()
  {
    return this.angle;
  }


  public void setAngle(double angle)
  {
    if (this.angle != angle)
      this.reinforceable.setAsModified(this);
    this.angle = angle;
    
    return;
  }

  
  @Override
  public double getSpreadBaseWidth()
  {
    return this.spreadBaseWidth;
  }


  public void setSpreadBaseWidth(double spreadBaseWidth)
  {
    if (this.spreadBaseWidth != spreadBaseWidth)
      this.reinforceable.setAsModified(this);
    this.spreadBaseWidth = spreadBaseWidth;
    
    return;
  }


  @Override
  public double getSpreadAngle()
  {
    return this.spreadAngle;
  }


  public void setSpreadAngle(double spreadAngle)
  {
    if (this.spreadAngle != spreadAngle)
      this.reinforceable.setAsModified(this);
    this.spreadAngle = spreadAngle;
    
    return;
  }


  @Override
  public double getTr()
  {
    return this.tr;
  }


  public void setTr(double tr)
  {
    if (this.tr != tr)
      this.reinforceable.setAsModified(this);
    this.tr = tr;
    
    return;
  }
  

  @Override
  public Comment getComment(int index)
  {
    return this.comments.get(index);
  }
  
  
  @Override
  public Sequence<Comment> getComments()
  {
    return this.comments.cloneSequence();
  }


  @Override
  public int getCommentCount() 
  {
    return this.comments.size();
  }

  
  @Override
  public void addComment(Comment comment)
  {
    // Passing the current size as the index appends the comment at the end of the list.
    this.addComment(comment, this.comments.size());
    
    return;
  }


  @Override
  public void addComment(Comment comment, int index) 
  {
    if (comment == null)
      throw new IllegalArgumentException("Comment must be not null");
    this.comments.add(index, comment);
    // Always marks the owner modified, whereas removeComment(Comment) does so only when an element
    // was actually removed.
    this.reinforceable.setAsModified(this);
    
    return;
  }

  
  @Override
  public void removeComment(int index) 
  {
    // Marks the owner modified unconditionally, unlike removal by value.
    this.comments.remove(index);
    this.reinforceable.setAsModified(this);
    
    return;
  }

  
  @Override
  public void removeComment(Comment comment) 
  {
    if (comment == null)
      throw new IllegalArgumentException("Comment must be not null");
    if (this.comments.remove(comment))
      this.reinforceable.setAsModified(this);
    
    return;
  }

  
  @Override
  public void removeComments()
  {
    // Clearing an already empty list produces no modification notice.
    if (!this.comments.isEmpty())
      this.reinforceable.setAsModified(this);
    this.comments.clear();
    
    return;
  }

  
  @Override
  public Point2D getAnchorForComments()
  {
    // Returns the live point rather than a copy, so anchored comments follow later moves; changing
    // the returned object skips setAsModified.
    return this.point;
  }

  
  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo)
  {
    return ReinforcementUtils.getGraphicalBounds(this, paintInfo);
  }
  
  
  @Override
  public void storeToXML(SmartElement element)
  {
    element.setAttribute2("providerType", this.getClass().getSimpleName());
    // Performs a linear identity scan with == and stays -1 if this instance is not in the owner's
    // list; for example, being the first entry stores 0. RealStripRestorator later reads
    // providerIndex back through getConcreteReinforcement.
    int index = -1;
    for (int i = 0; i < this.reinforceable.getConcreteReinforcementCount(); i++)
    {
      if (this.reinforceable.getConcreteReinforcement(i) == this)
      {
        index = i;
        
        break;
      }
    }
    element.setAttribute2("providerIndex", index);
    
    return;
  }
  
  
  @Override
  public ReinforcementSignature getSignature()
  {
    return this;
  }
  

  /**
   * Transforms this real reinforcement to a reinforcement family.
   *
   * @return a {@link ReinforcementFamily reinforcement family}.
   */
  public abstract ReinforcementFamily<?, ?> transformToFamily();
  

  /**
   * Returns true regardless of the situation.
   */
  @Override
  public boolean shouldRemoveResultFiles(Situation situation)
  {
    return true;
  }
  

  @Override
  public void setAsModified(ModificationSource source)
  {
    // Forwards the given source unchanged instead of this, so the owner sees the object where the
    // change originated.
    this.reinforceable.setAsModified(source);
    
    return;
  }
}
