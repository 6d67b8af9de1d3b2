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
 * Static helpers for anchor selection and naming; the private constructor keeps the class from
 * being instantiated.
 */
public final class AnchorUtils
{
  private AnchorUtils()
  {
    // Ne fait rien : constructeur empěchant l'instanciation de la classe.
  }

  public enum SelectionType
  {
    ALL_THE_ANCHOR,

    JUST_THE_HEAD,

    JUST_THE_MIDDLE,

    JUST_THE_TAIL
  }

  /**
   * Calcule et retourne la zone occupée par le tirant ajustée aux besoins de sélection.
   *
   * @param anchor la classe anchor considérée.
   * @param paintInfo les informations à prendre en compte pour le calcul.
   * @param selectionType le type de sélection adapté : anchor entier, tęte seulement, milieu seulement, pied seulement.
   */
  public static SelectionBounds getSelectionBounds(SingleAnchor anchor, PaintInfo paintInfo, SelectionType selectionType)
  {
    // When a stage and a situation are both current and this anchor is not enabled in that stage,
    // it cannot be selected at all. With no current stage or no situation, the anchor is always
    // selectable.
    if (ProjectUtils.getProject().getCurrentStage() != null &&
        ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
        ! ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(anchor.getSignature()))
    {
      return new NullSelectionBounds();
    }

    Point2D head = anchor.getPoint();
    Point2D middle = anchor.getMiddlePoint();
    Point2D tail = anchor.getTailPoint();
    // The pick radius is divided by the zoom factor so it stays the same size on screen: a snap
    // step of 0.5 at zoom 2 gives a radius of 0.25 in project units. A zoom factor of zero would
    // make the radius infinite.
    double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

    SelectionBounds headBounds = null;
    SelectionBounds middleBounds = null;
    SelectionBounds tailBounds = null;

    // Each point's bounds are built only when the selection type needs them. The ones left null
    // are never returned, except as parts of the compound bounds for ALL_THE_ANCHOR, where all
    // three are set.
    if (selectionType != SelectionType.JUST_THE_TAIL && selectionType != SelectionType.JUST_THE_MIDDLE)
    {
      headBounds = new RoundSelectionBounds(head, radius);
    }
    if (selectionType != SelectionType.JUST_THE_HEAD && selectionType != SelectionType.JUST_THE_TAIL)
    {
      middleBounds = new RoundSelectionBounds(middle, radius);
    }
    if (selectionType != SelectionType.JUST_THE_HEAD && selectionType != SelectionType.JUST_THE_MIDDLE)
    {
      tailBounds = new RoundSelectionBounds(tail, radius);
    }

    if (selectionType == SelectionType.JUST_THE_HEAD)
    {
      return headBounds;
    }
    else if (selectionType == SelectionType.JUST_THE_MIDDLE)
    {
      return middleBounds;
    }
    else if (selectionType == SelectionType.JUST_THE_TAIL)
    {
      return tailBounds;
    }
    else
    {
      // The whole anchor can be picked anywhere along the head-to-tail segment, as well as around
      // each of its three points.
      return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radius), headBounds, middleBounds,
          tailBounds);
    }
  }

  /**
   * Génère le prochain nom de tirant disponible dans le projet courant.
   *
   * @return le nom généré.
   */
  public static String generateNextAnchorName()
  {
    return generateNextAnchorName(ProjectUtils.getProject());
  }

  /**
   * Génère le prochain nom de tirant disponible dans le projet spécifié.
   *
   * @return le nom généré.
   */
  public static String generateNextAnchorName(Project project)
  {
    Sequence<RealAnchor> anchors = project.getConcreteReinforcements(RealAnchor.class);
    // The search starts at the anchor count plus one, so with 3 anchors the first name tried uses
    // 4. It then moves upward until it finds a name no anchor uses, so gaps left by deleted or
    // renamed anchors are never reused below that start.
    int nameNumber = anchors.size() + 1;
    String name = Resource.getLabel("nouveau_tirant", new String[] {"%n", nameNumber + ""});

    while (anchorAlreadyExists(name, project))
    {
      nameNumber++;
      name = Resource.getLabel("nouveau_tirant", new String[] {"%n", nameNumber + ""});
    }

    return name;
  }

  /**
   * @return l'information indiquant si le nom spécifié correspond ŕ celui d'une anchor existant
   *         déjŕ dans le projet.
   * @param name le nom ŕ vérifier.
   */
  public static boolean anchorAlreadyExists(String name)
  {
    return anchorAlreadyExists(name, ProjectUtils.getProject());
  }

  /**
   * @return l'information indiquant si le nom spécifié correspond ŕ celui d'une anchor existant
   *         déjŕ dans le projet.
   * @param name le nom ŕ vérifier.
   * @param project le project dans lequel effectuer le contrôle.
   */
  public static boolean anchorAlreadyExists(String name, Project project)
  {
    for (RealAnchor anchor : project.getConcreteReinforcements(RealAnchor.class))
    {
      // Names are compared exactly, so names that differ only in case count as distinct. An anchor
      // whose name is null would throw here.
      if (anchor.getName().equals(name))
      {
        return true;
      }
    }
    return false;
  }
}
