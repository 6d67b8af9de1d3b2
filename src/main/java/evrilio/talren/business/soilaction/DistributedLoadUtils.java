package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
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
 * Contains generic utility methods about distributed loads.
 */
public final class DistributedLoadUtils {
  /**
   * Only the four JUST_THE_ values are tested by getSelectionBounds. ALL_THE_DISTRIBUTED_LOAD,
   * like any other value including null, falls through to the bounds of the whole load.
   */
  public static enum SelectionType {ALL_THE_DISTRIBUTED_LOAD,
                                    /**
                                     * Each JUST_THE_... value gives a single round area around
                                     * one end (head) of the load or around the end of one of its
                                     * two outer arrows (tail).
                                     */
                                    JUST_THE_LEFT_HEAD,
                                    JUST_THE_LEFT_TAIL,
                                    JUST_THE_RIGHT_HEAD,
                                    JUST_THE_RIGHT_TAIL};

  /**
   * Private constructor to prevent instantiation.
   */
  private DistributedLoadUtils() {
  }

  /**
   * Gets a name for a new distributed load of the current project.
   *
   * @return a name
   * @see #generateNextDistributedLoadName(Project)
   */
  public static String generateNextDistributedLoadName() {
    return generateNextDistributedLoadName(ProjectUtils.getProject());
  }

  /**
   * Gets a name for a new distributed load, unique among the real distributed loads of the
   * project. Numbering starts after the count of those loads and goes up until the name is free.
   *
   * @param project the project
   * @return a name
   */
  public static String generateNextDistributedLoadName(Project project) {
    Sequence<RealDistributedLoad> loads=project.getConcreteLoads(RealDistributedLoad.class);
    // The first candidate number is one past the count of real distributed loads. With three loads
    // the label is first built with 4, then with 5, 6 and so on while the name is taken.
    int nextNumber=loads.size()+1;
    String name=Resource.getLabel("nouvelle_surcharge_repartie",new String[] {"%n",""+nextNumber});
    // Every candidate triggers a full scan of the real loads, so a run of k taken names costs k
    // scans. Names of family members are never checked.
    while (distributedLoadAlreadyExists(name,project)) {
      name=Resource.getLabel("nouvelle_surcharge_repartie",new String[] {"%n",""+(++nextNumber)});
    }
    return name;
  }

  /**
   * Checks whether the project has already a real distributed load having the specified name.
   *
   * @param name the name
   * @param project the project to use
   * @return true if there is already such a load
   */
  private static boolean distributedLoadAlreadyExists(String name, Project project) {
    for (RealDistributedLoad load : project.getConcreteLoads(RealDistributedLoad.class)) {
      // The match is exact and case-sensitive.
      if (load.getName().equals(name)) return true;
    }
    return false;
  }

  /**
   * Gets the graphical bounds of a distributed load: its two points and the ends of its two outer
   * arrows.
   *
   * @param load the load
   * @param paintInfo the paint info
   * @return the graphical bounds
   */
  public static GraphicalBounds getGraphicalBounds(SingleDistributedLoad load, PaintInfo paintInfo) {
    GraphicalBounds graphicalBounds=new DefaultGraphicalBounds(true);
    graphicalBounds.setAsUnionWithLine(load.getPoint1(),load.getPoint2());
    // The arrow ends are computed from paintInfo, so these bounds hold only for the paint info
    // they were built with.
    graphicalBounds.setAsUnionWithLine(load.getLeftTailPoint(paintInfo),load.getRightTailPoint(paintInfo));
    return graphicalBounds;
  }

  /**
   * Gets the selection bounds of a distributed load. A load disabled in the current stage cannot
   * be selected.
   *
   * @param load the load
   * @param paintInfo the paint info
   * @param selectionType the selection type
   * @return the selection bounds
   */
  public static SelectionBounds getSelectionBounds(SingleDistributedLoad load, PaintInfo paintInfo, SelectionType selectionType) {
    // The enabled test runs only when a current stage with a current situation exists. Without
    // one, every load stays selectable.
    if (ProjectUtils.getProject().getCurrentStage()!=null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation()!=null)
    {
      if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(load.getSignature()))
        return new NullSelectionBounds();
    }

    Point2D leftHead=load.getPoint1();
    Point2D leftTail=load.getLeftTailPoint(paintInfo);
    Point2D rightHead=load.getPoint2();
    Point2D rightTail=load.getRightTailPoint(paintInfo);

    // Dividing by the zoom keeps the pick area the same size on screen. A step of 6 gives a radius
    // of 3 model units at zoom 2, and a radius of 12 at zoom 0.5.
    double radius=ProjectUtils.getProject().getSnapToGeometryStep()/paintInfo.getZoomFactor();

    // Each end selection is a single disc of that radius around the chosen point, and nothing else
    // of the load.
    if (selectionType==SelectionType.JUST_THE_LEFT_HEAD) return new RoundSelectionBounds(leftHead,radius);
    else if (selectionType==SelectionType.JUST_THE_LEFT_TAIL) return new RoundSelectionBounds(leftTail,radius);
    else if (selectionType==SelectionType.JUST_THE_RIGHT_HEAD) return new RoundSelectionBounds(rightHead,radius);
    else if (selectionType==SelectionType.JUST_THE_RIGHT_TAIL) return new RoundSelectionBounds(rightTail,radius);
    // The whole load: the line of the points, the line of the arrow ends and the two outer arrows.
    else return new CompoundSelectionBounds(new SegmentSelectionBounds(leftHead,rightHead,radius),
                                            new SegmentSelectionBounds(leftTail,rightTail,radius),
                                            new SegmentSelectionBounds(leftHead,leftTail,radius),
                                            new SegmentSelectionBounds(rightHead,rightTail,radius));
  }
}
