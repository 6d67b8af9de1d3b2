package evrilio.talren.gui.tool;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.PointsAndSegmentsAdditionEdit;

/**
 * Outils communs aux outils de dessin : magnetisme de la grille, mise en forme des coordonnees et
 * creation de segments.
 * <p>
 * La grille a des lignes verticales aux abscisses multiples du pas de la grille, et des lignes
 * horizontales aux ordonnees multiples de ce pas. Un point est proche d'une ligne de la grille
 * quand il en est a moins de {@link Project#getSnapToGridStep()} pixels a l'ecran.
 */
public class ToolUtils
{
	/** Tolerance, en unites reelles, des tests d'alignement et de confusion des points. */
	private static final double EPSILON = 1E-6;

	private ToolUtils()
	{
	}

	/**
	 * Deplace la vue du glisser de la souris depuis le point donne, ou depuis le point de depart du
	 * glisser s'il est null, et renvoie le point courant du glisser, a garder pour l'evenement
	 * suivant. Le deplacement en pixels est divise par le facteur de zoom pour l'avoir en unites
	 * reelles.
	 */
	public static java.awt.Point pan(ToolContext<?> toolContext, java.awt.Point lastDragPoint)
	{
		// On the first drag event there is no previous point yet, so the step is measured from
		// where the drag began.
		if (lastDragPoint == null)
		{
			lastDragPoint = toolContext.getInitialPoint().getComponentPoint();
		}
		// The pixel step is divided by the zoom factor to give real units. For example, a 20 pixel
		// drag at zoom 2 moves the view by 10 units. The sign is current minus previous, so the
		// view follows the mouse.
		MainFrame.getMainFrame().getGraphicalPanel().translate(
			(-lastDragPoint.getX() + toolContext.getCurrentPoint().getComponentPoint().getX()) / toolContext.getPaintInfo().getZoomFactor(),
			(-lastDragPoint.getY() + toolContext.getCurrentPoint().getComponentPoint().getY()) / toolContext.getPaintInfo().getZoomFactor());
		// The caller passes this back on the next event, so each event moves the view only by the
		// step since the previous one and the moves never add up twice.
		return toolContext.getCurrentPoint().getComponentPoint();
	}

	/**
	 * Zoome la vue d'un facteur 1,1 par cran de la molette : vers le haut en avant autour du curseur,
	 * vers le bas en arriere autour du centre de la zone de dessin.
	 */
	public static void zoom(ToolContext<?> toolContext)
	{
		// A negative rotation means the wheel turned up, and the view zooms in around the cursor.
		// A rotation of -2 gives a factor of 1.1^2 = 1.21.
		if (toolContext.getWheelRotation() < 0)
		{
			MainFrame.getMainFrame().getGraphicalPanel().scale(Math.pow(1.1, -toolContext.getWheelRotation()), toolContext.getPoint().getComponentPoint());
		}
		else
		{
			// A rotation of 0 also lands here and gives a factor of 1/1.1^0 = 1, so the view is
			// left unchanged.
			java.awt.Dimension panelDimension = toolContext.getPaintInfo().getPaintZoneDimensions();
			MainFrame.getMainFrame().getGraphicalPanel().scale(1.0 / Math.pow(1.1, toolContext.getWheelRotation()), new java.awt.Point(panelDimension.width / 2, panelDimension.height / 2));
		}
	}

	/**
	 * Renvoie le point arrondi au millimetre, comme les coordonnees saisies.
	 */
	public static Point2D getFormattedPoint(Point2D point)
	{
		return new Point2D.Double(Tools.truncateValue(point.getX(), GUIFactory.DECIMAL_FORMATTER_000), Tools.truncateValue(point.getY(), GUIFactory.DECIMAL_FORMATTER_000));
	}

	/**
	 * Indique si tous les objets donnes sont des instances de la classe donnee.
	 */
	public static boolean arePaintablesAllOfClass(Paintable[] paintables, Class<?> clazz)
	{
		for (Paintable paintable : paintables)
		{
			if (!clazz.isInstance(paintable))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Indique si le point est proche d'une ligne horizontale de la grille (indice 0) et d'une ligne
	 * verticale de la grille (indice 1).
	 */
	public static boolean[] isPointNearTheGrid(Project project, Point2D point, double zoomFactor)
	{
		double gridSize = project.getGridSize();
		// The snap step is in screen pixels, so it is turned into real units. For example, 5
		// pixels at zoom 2 is 2.5 units.
		double tolerance = project.getSnapToGridStep() / zoomFactor;
		// Without a grid step there is no grid line to be near.
		if (!(gridSize > 0))
		{
			return new boolean[] { false, false };
		}
		// Index 0 tests Y against the horizontal lines and index 1 tests X against the vertical
		// lines. With a grid of 10, y = 12 rounds to 10 and is 2 away.
		return new boolean[] {
			Math.abs(point.getY() - Math.rint(point.getY() / gridSize) * gridSize) <= tolerance,
			Math.abs(point.getX() - Math.rint(point.getX() / gridSize) * gridSize) <= tolerance
		};
	}

	/**
	 * Renvoie le point aimante par la grille : chaque coordonnee proche d'une ligne de la grille est
	 * ramenee sur cette ligne, les autres sont gardees.
	 */
	public static Point2D getSnappedPoint(Project project, Point2D point, double zoomFactor)
	{
		double gridSize = project.getGridSize();
		boolean[] nearTheGrid = isPointNearTheGrid(project, point, zoomFactor);
		// The indices are crossed on purpose: X snaps when it is near a vertical line (index 1).
		// When there is no grid both flags are false, so the division by gridSize is never used.
		return new Point2D.Double(
			nearTheGrid[1] ? Math.rint(point.getX() / gridSize) * gridSize : point.getX(),
			nearTheGrid[0] ? Math.rint(point.getY() / gridSize) * gridSize : point.getY());
	}

	/**
	 * Renvoie le point d'intersection du segment avec la grille le plus proche du point donne, s'il
	 * en est assez proche ; sinon le point donne.
	 */
	public static Point2D getSnappedPointOnSegment(Project project, Point2D point, Segment segment, double zoomFactor)
	{
		// Only crossings within snapping distance are kept, and the closest one wins. On a tie the
		// first one found stays.
		SnappablePoint nearestSnappablePoint = null;
		for (SnappablePoint snappablePoint : getAllSnappablePoints(segment))
		{
			if (snappablePoint.isNear(point, zoomFactor) && (nearestSnappablePoint == null || snappablePoint.distance(point) < nearestSnappablePoint.distance(point)))
			{
				nearestSnappablePoint = snappablePoint;
			}
		}
		if (nearestSnappablePoint == null)
		{
			return point;
		}
		return new Point2D.Double(nearestSnappablePoint.getX(), nearestSnappablePoint.getY());
	}

	/**
	 * Renvoie les points ou le segment coupe les lignes de la grille du projet courant, extremites
	 * comprises quand elles sont sur la grille. Un segment porte par une ligne de la grille n'est pas
	 * coupe par cette ligne.
	 */
	public static SnappablePoint[] getAllSnappablePoints(Segment segment)
	{
		// The grid of the current project is read here, not one passed in by the caller.
		double gridSize = ProjectUtils.getProject().getGridSize();
		double x1 = segment.getPoint1().getX();
		double y1 = segment.getPoint1().getY();
		double x2 = segment.getPoint2().getX();
		double y2 = segment.getPoint2().getY();
		List2<SnappablePoint> snappablePoints = new SmartList<SnappablePoint>();
		// Without a grid step there is no grid line to cross.
		if (!(gridSize > 0))
		{
			return new SnappablePoint[0];
		}
		// Crossings with the vertical lines of the grid.
		if (Math.abs(x2 - x1) > EPSILON)
		{
			for (long k = (long)Math.ceil((Math.min(x1, x2) - EPSILON) / gridSize); k * gridSize <= Math.max(x1, x2) + EPSILON; k++)
			{
				double x = k * gridSize;
				double y = y1 + (y2 - y1) * (x - x1) / (x2 - x1);
				snappablePoints.add(new SnappablePoint(x, y, isOnGrid(y, gridSize), true));
			}
		}
		// Crossings with the horizontal lines of the grid, unless already found on a vertical line.
		if (Math.abs(y2 - y1) > EPSILON)
		{
			for (long k = (long)Math.ceil((Math.min(y1, y2) - EPSILON) / gridSize); k * gridSize <= Math.max(y1, y2) + EPSILON; k++)
			{
				double y = k * gridSize;
				double x = x1 + (x2 - x1) * (y - y1) / (y2 - y1);
				// A crossing whose X is on the grid was already added by the vertical pass as a
				// point on both grids. The exception is a vertical segment, because the vertical
				// pass added nothing for it.
				if (!isOnGrid(x, gridSize) || Math.abs(x2 - x1) <= EPSILON)
				{
					snappablePoints.add(new SnappablePoint(x, y, true, isOnGrid(x, gridSize)));
				}
			}
		}
		return snappablePoints.toArray(new SnappablePoint[snappablePoints.size()]);
	}

	/**
	 * This test is strict and uses the real-unit EPSILON, unlike the pixel-based tolerance of the
	 * proximity tests.
	 */
	private static boolean isOnGrid(double value, double gridSize)
	{
		return Math.abs(value - Math.rint(value / gridSize) * gridSize) < EPSILON;
	}

	/**
	 * Cree les segments qui joignent les deux points donnes, dans une seule edition annulable. Les
	 * points existants situes sur la droite entre eux coupent la liaison en plusieurs segments ; a
	 * chaque croisement avec un segment existant, un point est cree et le segment croise est coupe
	 * en deux. Les liaisons qui existent deja ne sont pas doublees.
	 *
	 * @throws IllegalGeometryStateException si deux points de la liaison sont confondus
	 */
	public static void smartlyCreateSegmentsBetweenPoints(Point point1, Point point2) throws IllegalGeometryStateException
	{
		final Project project = ProjectUtils.getProject();
		final double x1 = point1.getX();
		final double y1 = point1.getY();
		final double dx = point2.getX() - x1;
		final double dy = point2.getY() - y1;
		final double squaredLength = dx * dx + dy * dy;
		// Coincident ends are rejected before the square root, so length is never zero in the
		// divisions below.
		if (squaredLength < EPSILON * EPSILON)
		{
			throw new IllegalGeometryStateException(point1, point2);
		}
		final double length = Math.sqrt(squaredLength);

		// Points of the link, with their position along it (0 for point1, 1 for point2).
		final List2<Point> chain = new SmartList<Point>();
		final List2<Double> positions = new SmartList<Double>();
		chain.add(point1);
		positions.add(0.0);
		chain.add(point2);
		positions.add(1.0);

		// Existing points lying on the link.
		for (Point point : project.getPoints())
		{
			// Only the two ends are skipped, and by identity. Another point at the same place as
			// an end is kept with t near 0 and is rejected later as a coincident pair.
			if (point == point1 || point == point2)
			{
				continue;
			}
			// t is the projection of the point on the link, and distance is its perpendicular
			// distance in real units. EPSILON / length turns the real tolerance into a tolerance
			// on t: for a length of 100 it is 1E-8.
			double t = ((point.getX() - x1) * dx + (point.getY() - y1) * dy) / squaredLength;
			double distance = Math.abs((point.getX() - x1) * dy - (point.getY() - y1) * dx) / length;
			if (distance < EPSILON && t > -EPSILON / length && t < 1 + EPSILON / length)
			{
				chain.add(point);
				positions.add(t);
			}
		}

		// Crossings with existing segments, strictly inside both.
		final List2<Segment> replacedSegments = new SmartList<Segment>();
		final List2<Point> newPoints = new SmartList<Point>();
		final List2<Segment> newSegments = new SmartList<Segment>();
		for (Segment segment : project.getSegments())
		{
			double sx = segment.getPoint1().getX();
			double sy = segment.getPoint1().getY();
			double sdx = segment.getPoint2().getX() - sx;
			double sdy = segment.getPoint2().getY() - sy;
			double denominator = dx * sdy - dy * sdx;
			// The cross product is near zero when the two segments are parallel. A parallel
			// segment gives no single crossing point.
			if (Math.abs(denominator) < EPSILON * EPSILON)
			{
				continue; // Parallel: any overlap is made of existing points, found above.
			}
			// t locates the crossing along the link and u locates it along the existing segment.
			// Both must be strictly inside, so crossings at ends, which are points already found,
			// are skipped.
			double t = ((sx - x1) * sdy - (sy - y1) * sdx) / denominator;
			double u = ((sx - x1) * dy - (sy - y1) * dx) / denominator;
			double tolerance = EPSILON / Math.sqrt(sdx * sdx + sdy * sdy);
			if (t <= EPSILON / length || t >= 1 - EPSILON / length || u <= tolerance || u >= 1 - tolerance)
			{
				continue;
			}
			// The crossing is rounded to the millimetre like typed coordinates, so the new point
			// may lie slightly off the exact intersection.
			Point2D location = getFormattedPoint(new Point2D.Double(x1 + t * dx, y1 + t * dy));
			Point newPoint = new StandardPoint(project, PointUtils.getNextValidNumber(newPoints.size()), location.getX(), location.getY());
			newPoints.add(newPoint);
			chain.add(newPoint);
			positions.add(t);
			// The crossed segment is replaced by two halves that meet at the new point.
			replacedSegments.add(segment);
			newSegments.add(new StandardSegment(project, SegmentUtils.getNextValidNumber(newSegments.size()), segment.getPoint1(), newPoint));
			newSegments.add(new StandardSegment(project, SegmentUtils.getNextValidNumber(newSegments.size()), newPoint, segment.getPoint2()));
		}

		// The points of the link are sorted along it.
		List2<Integer> order = new SmartList<Integer>();
		for (int i = 0; i < chain.size(); i++)
		{
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>()
		{
			public int compare(Integer o1, Integer o2)
			{
				return Double.compare(positions.get(o1), positions.get(o2));
			}
		});

		for (int i = 0; i + 1 < order.size(); i++)
		{
			Point a = chain.get(order.get(i));
			Point b = chain.get(order.get(i + 1));
			// Two consecutive points closer than EPSILON, such as a crossing that falls on an
			// existing point, cannot be joined.
			if (Math.abs(positions.get(order.get(i + 1)) - positions.get(order.get(i))) * length < EPSILON)
			{
				throw new IllegalGeometryStateException(a, b);
			}
			boolean linked = false;
			// Pairs already joined by a segment are left alone, so running this again between the
			// same points adds nothing.
			for (Segment segment : a.getLinkedSegments())
			{
				if (segment.getOtherPoint(a) == b)
				{
					linked = true;
					break;
				}
			}
			if (!linked)
			{
				newSegments.add(new StandardSegment(project, SegmentUtils.getNextValidNumber(newSegments.size()), a, b));
			}
		}

		// With nothing created, no empty edit is put on the undo stack. A replaced segment always
		// comes with a new point, so it cannot be lost here.
		if (newPoints.isEmpty() && newSegments.isEmpty())
		{
			return;
		}
		// The edit is applied and recorded at once, so a single undo removes every point and
		// segment created here.
		MainFrame.getMainFrame().getUndoManager().addEdit(new PointsAndSegmentsAdditionEdit(
			replacedSegments.toArray(new Segment[replacedSegments.size()]),
			newPoints.toArray(new Point[newPoints.size()]),
			newSegments.toArray(new Segment[newSegments.size()]),
			PointsAndSegmentsAdditionEdit.PointsAndSegmentsAdditionEditType.POINTS_AND_SEGMENTS_CREATION).doo());
	}

	/**
	 * Un point d'un segment situe sur une ligne de la grille.
	 */
	@SuppressWarnings("serial")
	public static class SnappablePoint extends Point2D.Double
	{
		private final boolean onHorizontalGrid;
		private final boolean onVerticalGrid;

		public SnappablePoint(double x, double y, boolean onHorizontalGrid, boolean onVerticalGrid)
		{
			super(x, y);
			this.onHorizontalGrid = onHorizontalGrid;
			this.onVerticalGrid = onVerticalGrid;
		}

		/** Indique si le point est sur une ligne horizontale de la grille. */
		public boolean isOnHorizontalGrid()
		{
			return onHorizontalGrid;
		}

		/** Indique si le point est sur une ligne verticale de la grille. */
		public boolean isOnVerticalGrid()
		{
			return onVerticalGrid;
		}

		/** Indique si le point donne est assez proche pour etre aimante par celui-ci. */
		public boolean isNear(Point2D point, double zoomFactor)
		{
			// The distance in real units times the zoom gives pixels, which are compared with the
			// pixel snap step.
			return distance(point) * zoomFactor <= ProjectUtils.getProject().getSnapToGridStep();
		}
	}

	/**
	 * Signale deux points confondus, entre lesquels aucun segment ne peut etre cree.
	 */
	@SuppressWarnings("serial")
	public static class IllegalGeometryStateException extends Exception
	{
		private final Point[] pair;

		public IllegalGeometryStateException(Point point1, Point point2)
		{
			super("Points " + point1.getName() + " and " + point2.getName() + " are at the same location");
			pair = new Point[] { point1, point2 };
		}

		/** Renvoie les deux points confondus. */
		public Point[] getPair()
		{
			return pair;
		}
	}
}
