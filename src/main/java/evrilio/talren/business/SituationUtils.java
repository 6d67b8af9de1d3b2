/*
 * Builds numbered default names for Situations, and for Stages through StageUtils, and spreads
 * division points along part of a slope envelope, each with an orientation normal to it.
 * computeIntervalDivisions first fixes the used stretch of each edge. It then shares the division
 * count among edges by the fraction of each edge used, and walks that stretch with a step carried
 * across edge ends. Last, it angles each point by the edge holding it or by the edges meeting at a
 * vertex.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.regex.Matcher;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.generic.GenericEnvelope;

/**
 * Utility methods operating on <code>Situation</code>s.
 * @see Situation
 */
public final class SituationUtils {

	/**
	 * A default Situation instance, used as a non null placeholder.
	 */
	public static final Situation NULL_SITUATION = new StandardSituation();

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private SituationUtils() {}

	/**
	 * If the name is "name (45)", then returns the name with number incremented ("name (46)").
	 * If not, returns previousName followed by " (1)".
	 */
	public static String getNextValidName(String previousName) {
		// matches() needs the whole name to end in a space and digits in parentheses, so "Slope
		// (45)" gives group "45" while "Slope(45)" gets the " (1)" suffix; a null name throws from
		// matcher.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(".* \\(([0-9]+)\\)");
		Matcher matcher = pattern.matcher(previousName);
		if (matcher.matches()) {
			int index;
			try {
				// Digits beyond the int range fail to parse, and the name is then treated like an
				// unnumbered one.
				index = Integer.parseInt(matcher.group(1));
			} catch (NumberFormatException e) {
				return previousName + " (1)";
			}
			try {
				// The last "(" belongs to the trailing group, so "Slope (45)" becomes "Slope (46)"
				// with its space kept.
				return previousName.substring(0, previousName.lastIndexOf("(")) + "(" + (index + 1) + ")";
			} catch (IndexOutOfBoundsException e) {
				return previousName + " (1)";
			}
		} else {
			return previousName + " (1)";
		}
	}

	/**
	 * Returns an available Situation name for a given Stage.
	 * The returned value is the value of the "situation" i18n key, followed by a number,
	 * such as "Situation 1". The number is one more than the greatest of the numbers already used
	 * in such names and the number of Situations already created.
	 */
	public static String getNextValidName(Stage stage) {
		int maxIndex = 0;
		// The label goes into the pattern unquoted, so only names exactly equal to the label, a
		// space and digits are counted.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(Resource.getLabel("situation") + " ([0-9]+)");
		for (Situation situation : stage.getSituations()) {
			Matcher matcher = pattern.matcher(situation.getName());
			if (matcher.matches()) {
				try {
					int index = Integer.parseInt(matcher.group(1));
					if (index > maxIndex) {
						maxIndex = index;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		// Using the count as a floor keeps the number above both: label names numbered 2 and 7
		// among three situations give 8, and three unnumbered names give 4.
		maxIndex = Math.max(maxIndex, stage.getSituationCount());
		return Resource.getLabel("situation") + " " + (maxIndex + 1);
	}

	/**
	 * Divides the part of the envelope between the two interval points (lying on the edges at index1 and index2)
	 * into intervalDivisionCount parts, and returns each division point with the orientation normal to the envelope.
	 */
	public static <E extends Edge<V>, V extends Vertex> Sequence<OrientedDivision> computeIntervalDivisions
			(GenericEnvelope<E, V> slopeEnvelope, int index1, int index2, Point2D leftIntervalPoint, Point2D rightIntervalPoint, int intervalDivisionCount) {
		// An interval given in reverse edge order yields an empty list.
		if (index2 < index1) {
			return new SmartList<OrientedDivision>();
		}
		Edge<V>[] inputEdges = new Edge[index2 - index1 + 1];
		for (int i = 0; i < inputEdges.length; i++) {
			inputEdges[i] = slopeEnvelope.getEnvelopeEdges().get(index1 + i);
		}
		Point2D[][] leftAndRightPoints = new Point2D[index2 - index1 + 1][];
		// Each pair bounds the part of an edge inside the interval: the two interval points for a
		// single edge; otherwise the left point to the first edge's outputting vertex, whole
		// middle edges, and the last edge's inputting vertex to the right point.
		if (index1 == index2) {
			leftAndRightPoints[0] = new Point2D[]{leftIntervalPoint, rightIntervalPoint};
		} else {
			for (int i = 0; i < leftAndRightPoints.length; i++) {
				if (i == 0) {
					leftAndRightPoints[i] = new Point2D[]{leftIntervalPoint, slopeEnvelope.getOutputtingVertexForEdgeAt(index1).getPoint2D()};
				} else if (i == leftAndRightPoints.length - 1) {
					leftAndRightPoints[i] = new Point2D[]{slopeEnvelope.getInputtingVertexForEdgeAt(index2).getPoint2D(), rightIntervalPoint};
				} else {
					leftAndRightPoints[i] = new Point2D[]{slopeEnvelope.getInputtingVertexForEdgeAt(index1 + i).getPoint2D(), slopeEnvelope.getOutputtingVertexForEdgeAt(index1 + i).getPoint2D()};
				}
			}
		}
		double[] realLengths = new double[index2 - index1 + 1];
		for (int i = 0; i < realLengths.length; i++) {
			realLengths[i] = inputEdges[i].getLength();
		}
		double[] usedLengths = new double[index2 - index1 + 1];
		for (int i = 0; i < usedLengths.length; i++) {
			usedLengths[i] = leftAndRightPoints[i][0].distance(leftAndRightPoints[i][1]);
		}
		// Each ratio is the fraction of its edge inside the interval, so divisions are shared by
		// fractions, not absolute lengths.
		double[] ratios = new double[index2 - index1 + 1];
		double totalRatio = 0d;
		for (int i = 0; i < ratios.length; i++) {
			ratios[i] = usedLengths[i] / realLengths[i];
			totalRatio += ratios[i];
		}
		double[] counts = new double[index2 - index1 + 1];
		// Example: ratios 0.5 and 1 with six divisions give totalRatio 1.5 and counts 2 and 4.
		for (int i = 0; i < counts.length; i++) {
			counts[i] = intervalDivisionCount * ratios[i] / totalRatio;
		}
		double[] deltas = new double[index2 - index1 + 1];
		for (int i = 0; i < deltas.length; i++) {
			deltas[i] = usedLengths[i] / counts[i];
		}
		// The left point always comes first, so a completed walk holds intervalDivisionCount + 1
		// points.
		List2<Point2D> points = new SmartList<Point2D>();
		points.add(leftIntervalPoint);
		int currentSegmentIndex = 0;
		double currentSegmentPosition = 0d;
		for (int i = 0; i < intervalDivisionCount; i++) {
			// A zero-length part would get a zero count and no usable step, so it is skipped. i is
			// decremented so the skip uses up no division, and the last part is never skipped.
			if (usedLengths[currentSegmentIndex] == 0d && currentSegmentIndex < usedLengths.length - 1) {
				currentSegmentIndex++;
				i--;
				continue;
			}
			currentSegmentPosition += deltas[currentSegmentIndex];
			// A step passing the end by more than 1E-6 carries over. With length 5, count 2.5 and
			// step 2, points sit at 2 and 4, and the leftover fraction 1 - (2.5 - 2) = 0.5 times a
			// next step of 5 is 2.5. One step is subtracted because the repeated iteration adds it
			// back, which puts the next point 2.5 along the next part.
			if (currentSegmentPosition > usedLengths[currentSegmentIndex] + 1E-6) {
				currentSegmentPosition -= deltas[currentSegmentIndex];
				currentSegmentPosition = 1d - ((counts[currentSegmentIndex] - (currentSegmentPosition / deltas[currentSegmentIndex])));
				currentSegmentIndex++;
				currentSegmentPosition *= deltas[currentSegmentIndex];
				currentSegmentPosition -= deltas[currentSegmentIndex];
				i--;
			} else {
				if (currentSegmentPosition > usedLengths[currentSegmentIndex]) {
					currentSegmentPosition = usedLengths[currentSegmentIndex];
				}
				double factor = currentSegmentPosition / usedLengths[currentSegmentIndex];
				double x = (1d - factor) * leftAndRightPoints[currentSegmentIndex][0].getX() + factor * leftAndRightPoints[currentSegmentIndex][1].getX();
				double y = (1d - factor) * leftAndRightPoints[currentSegmentIndex][0].getY() + factor * leftAndRightPoints[currentSegmentIndex][1].getY();
				points.add(new Point2D.Double(x, y));
			}
		}
		OrientedDivision[] orientedDivisions = new OrientedDivision[points.size()];
		for (int i = 0; i < orientedDivisions.length; i++) {
			V vertex = null;
			// A point equal to an envelope vertex under PointUtils.equals takes its angle from the
			// neighbouring edges; any other point takes it from the edge holding it.
			for (V v : slopeEnvelope.getEnvelopeVertices()) {
				if (PointUtils.equals(points.get(i), v.getPoint2D())) {
					vertex = v;
					break;
				}
			}
			if (vertex != null) {
				// Edge angles plus π/2 give the normal. The first point uses only the edge from
				// getInputtingEdgeAtPoint, the last only the one from getOutputtingEdgeAtPoint,
				// and inner vertices the mean of both angles.
				if (i == 0) {
					E nextEdge = slopeEnvelope.getInputtingEdgeAtPoint(vertex.getPoint2D());
					double nextAngle = Tools.getAbsoluteAngle(vertex.getPoint2D(), slopeEnvelope.getOutputtingVertexForEdge(nextEdge).getPoint2D());
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), nextAngle + Math.PI / 2d);
				} else if (i == orientedDivisions.length - 1) {
					E previousEdge = slopeEnvelope.getOutputtingEdgeAtPoint(vertex.getPoint2D());
					double previousAngle = Tools.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdge(previousEdge).getPoint2D(), vertex.getPoint2D());
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), previousAngle + Math.PI / 2d);
				} else {
					E previousEdge = slopeEnvelope.getOutputtingEdgeAtPoint(vertex.getPoint2D());
					E nextEdge = slopeEnvelope.getInputtingEdgeAtPoint(vertex.getPoint2D());
					double previousAngle = Tools.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdge(previousEdge).getPoint2D(), vertex.getPoint2D());
					double nextAngle = Tools.getAbsoluteAngle(vertex.getPoint2D(), slopeEnvelope.getOutputtingVertexForEdge(nextEdge).getPoint2D());
					orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), (previousAngle + nextAngle) / 2d + Math.PI / 2d);
				}
			} else {
				E edge = slopeEnvelope.getEdgeAtPoint(points.get(i));
				double angle = Tools.getAbsoluteAngle(slopeEnvelope.getInputtingVertexForEdge(edge).getPoint2D(), slopeEnvelope.getOutputtingVertexForEdge(edge).getPoint2D());
				orientedDivisions[i] = new DefaultOrientedDivision(points.get(i), angle + Math.PI / 2d);
			}
		}
		return new SmartList<OrientedDivision>(orientedDivisions);
	}

	private static class DefaultOrientedDivision implements OrientedDivision {

		private final Point2D point;
		private final Point2D realPoint;
		private final double orientation;

		private DefaultOrientedDivision(Point2D point, double orientation) {
			// Coordinates are truncated with GUIFactory.DECIMAL_FORMATTER_00 into a new point,
			// while realPoint keeps the reference passed in.
			this.point = new Point2D.Double(Tools.truncateValue(point.getX(), GUIFactory.DECIMAL_FORMATTER_00), Tools.truncateValue(point.getY(), GUIFactory.DECIMAL_FORMATTER_00));
			this.realPoint = point;
			this.orientation = orientation;
		}

		@Override
		public Point2D getPoint() {
			return point;
		}

		@Override
		public Point2D getRealPoint() {
			return realPoint;
		}

		@Override
		public double getOrientation() {
			return orientation;
		}

		@Override
		public String toString() {
			return point.toString() + "(" + orientation + "°)";
		}
	}

	/**
	 * In DefaultOrientedDivision, getPoint is the truncated point, getRealPoint the untruncated
	 * one, and getOrientation the edge angle plus π/2.
	 */
	public interface OrientedDivision {

		Point2D getPoint();
		Point2D getRealPoint();
		double getOrientation();
	}
}
