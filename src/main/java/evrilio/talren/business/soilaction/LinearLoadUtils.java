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
 * Contains generic utility methods about linear loads.
 */
public final class LinearLoadUtils {
  /**
   * getSelectionBounds tests only JUST_THE_TAIL. ALL_THE_LINEAR_LOAD and any other value, null
   * included, give the whole load.
   */
  public static enum SelectionType {ALL_THE_LINEAR_LOAD,
                                    /**
                                     * JUST_THE_TAIL gives a single round area around the end of
                                     * the arrow, while ALL_THE_LINEAR_LOAD covers the whole arrow.
                                     */
                                    JUST_THE_TAIL};

  /**
   * Private constructor to prevent instantiation.
   */
  private LinearLoadUtils() {
  }

  /**
   * Gets a name for a new linear load of the current project.
   *
   * @return a name
   * @see #generateNextLinearLoadName(Project)
   */
  public static String generateNextLinearLoadName() {
    return generateNextLinearLoadName(ProjectUtils.getProject());
  }

  /**
   * Gets a name for a new linear load, unique among the real linear loads of the project.
   * Numbering starts after the count of those loads and goes up until the name is free.
   *
   * @param project the project
   * @return a name
   */
  public static String generateNextLinearLoadName(Project project) {
    Sequence<RealLinearLoad> loads=project.getConcreteLoads(RealLinearLoad.class);
    // Numbering starts one past the count of real linear loads. With two loads the first candidate
    // uses 3, then 4 and upwards while the name is taken.
    int nextNumber=loads.size()+1;
    String name=Resource.getLabel("nouvelle_surcharge_lineaire",new String[] {"%n",""+nextNumber});
    // Each candidate rescans all real linear loads. Names used by family members are not checked.
    while (linearLoadAlreadyExists(name,project)) {
      name=Resource.getLabel("nouvelle_surcharge_lineaire",new String[] {"%n",""+(++nextNumber)});
    }
    return name;
  }

  /**
   * Checks whether the project has already a real linear load having the specified name.
   *
   * @param name the name
   * @param project the project to use
   * @return true if there is already such a load
   */
  private static boolean linearLoadAlreadyExists(String name, Project project) {
    for (RealLinearLoad load : project.getConcreteLoads(RealLinearLoad.class)) {
      if (load.getName().equals(name)) return true;
    }
    return false;
  }

  /**
   * Gets the graphical bounds of a linear load: its point and the end of its arrow.
   *
   * @param load the load
   * @param paintInfo the paint info
   * @return the graphical bounds
   */
  public static GraphicalBounds getGraphicalBounds(SingleLinearLoad load, PaintInfo paintInfo) {
    // The tail end is computed from paintInfo, so the bounds are valid only for that paint info.
    return new DefaultGraphicalBounds(true).setAsUnionWithLine(load.getPoint(),load.getTailPoint(paintInfo));
  }

  /**
   * Gets the selection bounds of a linear load. A load disabled in the current stage cannot be
   * selected.
   *
   * @param load the load
   * @param paintInfo the paint info
   * @param selectionType the selection type
   * @return the selection bounds
   */
  public static SelectionBounds getSelectionBounds(SingleLinearLoad load, PaintInfo paintInfo, SelectionType selectionType) {
    // Disabled loads are filtered out only when a current stage with a current situation exists.
    // Otherwise the load is always selectable.
    if (ProjectUtils.getProject().getCurrentStage()!=null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation()!=null)
    {
      if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(load.getSignature()))
        return new NullSelectionBounds();
    }

    Point2D head=load.getPoint();
    Point2D tail=load.getTailPoint(paintInfo);

    // The snap step divided by the zoom keeps the pick radius constant on screen: a step of 6 at
    // zoom 2 gives a radius of 3.
    double radius=ProjectUtils.getProject().getSnapToGeometryStep()/paintInfo.getZoomFactor();

    // The tail disc is built once and used either alone or as one part of the whole-load bounds.
    SelectionBounds tailBounds=new RoundSelectionBounds(tail,radius);
    // The whole load adds a disc around the point to the arrow segment and to the tail disc.
    if (selectionType==SelectionType.JUST_THE_TAIL) return tailBounds;
    else return new CompoundSelectionBounds(new SegmentSelectionBounds(head,tail,radius),new RoundSelectionBounds(head,radius),tailBounds);
  }
}
