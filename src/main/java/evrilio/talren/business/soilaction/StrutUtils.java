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
 * Class used as a non-instantiable, utility class
 */
public final class StrutUtils {
	/** Private non-instantiable class */
	private StrutUtils() {
	}

	public static String generateNextStrutName() {
		return StrutUtils.generateNextStrutName(ProjectUtils.getProject());
	}

	/**
	 * Starts at count + 1 and counts up until the label is free, since deleted struts can leave
	 * the count pointing at a name still in use; for struts named 1, 3 and 4 it tries 4, then
	 * returns 5.
	 */
	public static String generateNextStrutName(Project project) {
		Sequence<RealStrut> struts = project.getConcreteReinforcements(RealStrut.class);
		int nameNumber = struts.size() + 1;

		// We may have deleted a strut in the middle of the list, so...
		String name = Resource.getLabel("nouveau_buton", new String[] { "%n", "" + nameNumber });

		while (StrutUtils.strutAlreadyExists(name, project)) {
			nameNumber++;
			name = Resource.getLabel("nouveau_buton", new String[] { "%n", "" + nameNumber });
		}

		return name;
	}

	public static boolean strutAlreadyExists(String name) {
		return strutAlreadyExists(name, ProjectUtils.getProject());
	}

	/**
	 * Exact, case-sensitive match against real struts only; family members are not checked.
	 */
	public static boolean strutAlreadyExists(String name, Project project) {
		for (RealStrut rs : project.getConcreteReinforcements(RealStrut.class)) {
			if (rs.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public enum SelectionType {
		/** On retourne les bornes de tout le buton, ligne de queue comprise */
		ALL_THE_STRUT,
		/** On retourne les bornes de tout le buton, sauf la ligne de queue */
		ALL_THE_STRUT_WITHOUT_TAIL_LINE,
		/** On retourne seulement les bornes de la tête */
		JUST_THE_HEAD,
		/** On retourne seulement les bornes de la queue */
		JUST_THE_TAIL
	}

	/**
	 * Returns the selection bounds of a strut for the given selection type.
	 */
	public static SelectionBounds getSelectionBounds(final SingleStrut strut, final PaintInfo paintInfo,
			SelectionType selectionType) {
		// A strut disabled in the current stage cannot be selected; with no stage or no situation
		// it is always selectable.
		if (ProjectUtils.getProject().getCurrentStage() != null
				&& ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
				&& !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strut.getSignature())) {
			return new NullSelectionBounds();
		}

		Point2D head = strut.getPoint();
		// Pour la strut, la queue est un point calculé
		Point2D tail = strut.getTailPoint();

		// The radius is a fixed screen distance turned into model units, so hit areas keep the
		// same size on screen at any zoom.
		double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

		SelectionBounds headBounds = null;
		SelectionBounds tailBounds = null;

		if (selectionType != SelectionType.JUST_THE_TAIL) {
			headBounds = new RoundSelectionBounds(head, radius);
		}
		if (selectionType != SelectionType.JUST_THE_HEAD) {
			tailBounds = new RoundSelectionBounds(tail, radius);
		}

		// The head-only and tail-only cases return early, so the compound bounds below always have
		// both head and tail.
		if (selectionType == SelectionType.JUST_THE_HEAD) {
			return headBounds;
		}
		if (selectionType == SelectionType.JUST_THE_TAIL) {
			return tailBounds;
		}

		SelectionBounds tailEdgeBounds;

		if (selectionType == SelectionType.ALL_THE_STRUT) {
			// Retrieve 2 points for the selection bounds of the tail line
			double tempAngle = -strut.getAngle() + 90.0;
			Point2D tailPoint1 = new Point2D.Double(tail.getX() + 1.0 * Math.cos(tempAngle / 180.0 * Math.PI),
					tail.getY() - 1.0 * Math.sin(tempAngle / 180.0 * Math.PI));

			tempAngle = -strut.getAngle() - 90.0;
			Point2D tailPoint2 = new Point2D.Double(tail.getX() + 1.0 * Math.cos(tempAngle / 180.0 * Math.PI),
					tail.getY() - 1.0 * Math.sin(tempAngle / 180.0 * Math.PI));

			tailEdgeBounds = new CompoundSelectionBounds(new SegmentSelectionBounds(tailPoint1, tailPoint2, radius),
					new RoundSelectionBounds(tailPoint1, radius), new RoundSelectionBounds(tailPoint2, radius));
		} else {
			tailEdgeBounds = new NullSelectionBounds();
		}

		// The head–tail segment is always included, so the body of the strut can be picked even
		// away from its ends.
		return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radius), tailEdgeBounds, headBounds,
				tailBounds);
	}
}
