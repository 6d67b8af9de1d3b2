/*
 * Static helpers for strips in a project: producing an unused default name for a new strip,
 * checking whether a RealStrip name is already taken, and building hit-test selection bounds
 * around a strip's head, tail or whole segment. Each overload without a Project argument uses
 * ProjectUtils.getProject().
 */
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

public final class StripUtils {

  //***** constructors *****//

  private StripUtils() {
  }


  //***** public methods *****//

  public static String generateNextStripName() {
    return generateNextStripName(ProjectUtils.getProject());
  }

  public static String generateNextStripName(Project project) {
    Sequence<RealStrip> strips = project.getConcreteReinforcements(RealStrip.class);

    // The counter starts at the strip count plus one and increases until the label is free.
    // Example: with 3 strips it tries 4, and if that name is already used it moves on to 5.
    int nameNumber = strips.size() + 1;
    String name = Resource.getLabel("nouvelle_bande", new String[] { "%n", nameNumber + "" });
    while (stripAlreadyExists(name, project))
      name = Resource.getLabel("nouvelle_bande", new String[] { "%n", (++nameNumber) + "" });

    return name;
  }

  public static boolean stripAlreadyExists(String name) {
    return stripAlreadyExists(name, ProjectUtils.getProject());
  }

  /**
   * Exact, case-sensitive match scanned over RealStrip entries only, so names of family members
   * are not checked.
   */
  public static boolean stripAlreadyExists(String name, Project project) {
    for (RealStrip strip : project.getConcreteReinforcements(RealStrip.class))
      if (strip.getName().equals(name))
        return true;
    return false;
  }

  public static SelectionBounds getSelectionBounds(SingleStrip strip, PaintInfo paintInfo, SelectionType selectionType) {
    // Only when there is a current stage with a current situation and this strip's signature is
    // disabled there does the strip become unselectable; with no stage or situation the check is
    // skipped.
    if (ProjectUtils.getProject().getCurrentStage() != null
      && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
      && !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strip.getSignature()))
      return new NullSelectionBounds();
    Point2D head = strip.getPoint();
    Point2D tail = strip.getTailPoint();
    // Radius is the snap step divided by zoom. Example: a step of 0.5 at zoom 2 gives 0.25, so a
    // higher zoom gives a smaller radius in model units.
    double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();
    SelectionBounds headBounds = null, tailBounds = null;
    // JUST_THE_TAIL leaves headBounds null and JUST_THE_HEAD leaves tailBounds null; ALL_THE_STRIP
    // builds both discs and combines them with a segment band of the same radius.
    if (selectionType != SelectionType.JUST_THE_TAIL)
      headBounds = new RoundSelectionBounds(head, radius);
    if (selectionType != SelectionType.JUST_THE_HEAD)
      tailBounds = new RoundSelectionBounds(tail, radius);
    if (selectionType == SelectionType.JUST_THE_HEAD)
      return headBounds;
    if (selectionType == SelectionType.JUST_THE_TAIL)
      return tailBounds;
    return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radius), headBounds, tailBounds);
  }


  //***** other *****//

  public enum SelectionType {
    ALL_THE_STRIP, JUST_THE_HEAD, JUST_THE_TAIL
  }

}
