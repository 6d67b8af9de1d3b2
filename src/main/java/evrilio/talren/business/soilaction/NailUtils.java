package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Contains generic utility methods about nails.
 * 
 */
public final class NailUtils {
  //------------------------------------------------------------------
  // Constants.
  //------------------------------------------------------------------
  public static enum SelectionType {ALL_THE_NAIL,
                                    /**
                                     * JUST_THE_HEAD and JUST_THE_TAIL each give a single round
                                     * area, while ALL_THE_NAIL also covers the shaft between the
                                     * two ends.
                                     */
                                    JUST_THE_HEAD,
                                    JUST_THE_TAIL};

  //------------------------------------------------------------------
  // Constructors.
  //------------------------------------------------------------------
  /**
   * Private constructor to prevent instantiation.
   */
  private NailUtils() {
    // This class must not be instantiated.
  }

  //------------------------------------------------------------------
  // Methods.
  //------------------------------------------------------------------
  /**
   * Gets a name for a new nail.<br>
   * This name is guaranteed to be unique
   * in the current reinforcement calculation.<br>
   * This name is guaranted to be unique in the current
   * project.<br>
   * This method should be used with caution because it
   * uses the current project and hence this behavior can
   * be unexpected from the caller method perspective.<br>
   * The name depend on the language of the project.<br>
   * To prevent potential surprises, you can use
   * generateNextNailName(Project project). 
   * 
   * @return a name
   */
  public static String generateNextNailName() {
    // Goes through the global current project, so the result depends on which project is current
    // when it is called.
    return generateNextNailName(ProjectUtils.getProject());
  }

  /**
   * Gets a name for a new nail.<br>
   * This name is guaranteed to be unique
   * in the current reinforcement calculation.<br>
   * The name depend on the language of the project.
   * 
   * @param project the current project
   * @return a name
   */
  public static String generateNextNailName(Project project) {
    // Only RealNail instances are counted and compared, so names used by other reinforcement types
    // are not checked.
    Sequence<RealNail> nails=project.getConcreteReinforcements(RealNail.class);
    // Starts from count plus one; for example, with 3 nails where "4" is already taken, the loop
    // tries 5 next.
    int nextNumber=nails.size()+1;
    String nailName=Resource.getLabel("nouveau_clou",new String[] {"%n",""+nextNumber});
    // Keeps incrementing until the generated name is free, so a gap left by deleted nails never
    // produces a duplicate.
    while (nailAlreadyExists(nailName,project)) {
      nailName=Resource.getLabel("nouveau_clou",new String[] {"%n",""+(++nextNumber) });
    }
    return nailName;
  }

  /**
   * Checks whether the current project has already a nail
   * having the specified name.<br>
   * It uses the static method ProjectUtils.getProject() to
   * retrieve the current project.
   * 
   * @param nailName the nail name
   * @return true if there is already such a nail
   */
  public static boolean nailAlreadyExists(String nailName) {
    return nailAlreadyExists(nailName,ProjectUtils.getProject());
  }
  
  /**
   * Checks whether the specified project has already a nail
   * having the specified name.
   * 
   * @param nailName the nail name
   * @param project the project to use
   * @return true if there is already such a nail
   */
  public static boolean nailAlreadyExists(String nailName, Project project) {
    // A linear scan by exact, case-sensitive name match, repeated on each call made by the name
    // generator.
    Sequence<RealNail> nails=project.getConcreteReinforcements(RealNail.class);
    for (RealNail anotherNail : nails) {
      if (anotherNail.getName().equals(nailName)) return true;
    }
    return false;
  }
  
  /**
   * Gets the selected bounds of a single nail.
   * 
   * @param nail the nail
   * @param paintInfo the paint info
   * @param selectionType the selection type
   * @return the selection bounds
   */
  public static SelectionBounds getSelectionBounds(SingleNail nail, PaintInfo paintInfo, SelectionType selectionType) {
    //Verification reinforcement active
    if (ProjectUtils.getProject().getCurrentStage()!=null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation()!=null)
    {
      // A nail disabled in the current stage gets empty bounds, so it cannot be picked; the check
      // only runs when a stage and situation exist.
      if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(nail.getSignature()))
        return new NullSelectionBounds();
    }
   
    // Head and tail are computed once and shared by all the bounds built below.
    Point2D head=nail.getPoint();
    Point2D tail=nail.getTailPoint();

    //Selection area
    double radius=ProjectUtils.getProject().getSnapToGeometryStep()/paintInfo.getZoomFactor();
    
    // Only the bounds asked for by the selection type are built; the other stays null and is never
    // returned.
    SelectionBounds headBounds=null;
    SelectionBounds tailBounds=null;

    if (selectionType!=SelectionType.JUST_THE_TAIL) headBounds=new RoundSelectionBounds(head,radius);
    if (selectionType!=SelectionType.JUST_THE_HEAD) tailBounds=new RoundSelectionBounds(tail,radius);
    
    // The hit radius is the snap step divided by the zoom, so it stays the same size on screen;
    // for example a step of 0.5 at zoom 2 gives 0.25.
    if (selectionType==SelectionType.JUST_THE_HEAD) return headBounds;
    else if (selectionType==SelectionType.JUST_THE_TAIL) return tailBounds;
    else return new CompoundSelectionBounds(new SegmentSelectionBounds(head,tail,radius),headBounds,tailBounds);
  }
}
