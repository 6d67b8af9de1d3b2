/*
 * Finds project points whose x and y both lie within 0.001 of another point's and fails when any
 * exist, listing their names in the message. isPassedImpl and getMessage each rebuild the list
 * from the current project through the static helper. The overload that takes a Project lets the
 * same search run on any project.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.tree.GeometryNode;

/** Contrôle validant que les points du projet sont tous différents (non confondus) */
public class GeometryDuplicatedPointsError extends AbstractCachedControl<GeometryNode.ExternalizableGeometryController> {
	public GeometryDuplicatedPointsError(GeometryNode.ExternalizableGeometryController controller) {
		super(controller);
	}

	@Override
	protected boolean isPassedImpl() {
		return getDuplicatedPoints().isEmpty();
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		List2<String> duplicatedPoints = getDuplicatedPoints();
		// The message is the label, then " : ", then the names separated by commas, for example
		// "label : P1, P2".
		StringBuilder message = new StringBuilder(Resource.getLabel("points_identiques_erreur") + " : ");
		for(int i=0; i<duplicatedPoints.size(); i++) {
			String pointName = duplicatedPoints.get(i);
			message.append(pointName);
			// A separator goes only between names, so the last name has no trailing comma.
			if(i+1 < duplicatedPoints.size())
				message.append(", ");
		}
		return message.toString();
	}

	public static List2<String> getDuplicatedPoints() {
		return getDuplicatedPoints(ProjectUtils.getProject());
	}

	/**
	 * Each unordered pair is compared once because j starts after i, so n points need n(n-1)/2
	 * comparisons. The contains checks keep each name once, in first-seen order, even when a point
	 * matches several others.
	 */
	public static List2<String> getDuplicatedPoints(Project project) {
		List2<String> pointNames = new SmartList();
		for(int i=0; i<project.getPointCount(); i++) {
			Point pointI = project.getPoint(i);
			for(int j=i+1; j<project.getPointCount(); j++) {
				Point pointJ = project.getPoint(j);
				// The tolerance applies to each coordinate, not to the distance. For example, (0,
				// 0) and (0.0009, 0.0009) match although they are about 0.0013 apart.
				if(Tools.areApproximatelyEqual(pointI.getX(), pointJ.getX(), 0.001)
						&& Tools.areApproximatelyEqual(pointI.getY(), pointJ.getY(), 0.001)) {
					if(!pointNames.contains(pointI.getName()))
						pointNames.add(pointI.getName());
					if(!pointNames.contains(pointJ.getName()))
						pointNames.add(pointJ.getName());
				}
			}
		}
		return pointNames;
	}

}
