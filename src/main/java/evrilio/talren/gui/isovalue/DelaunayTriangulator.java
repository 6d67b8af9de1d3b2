package evrilio.talren.gui.isovalue;

import java.awt.geom.Point2D;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.mesh.MessageReceiver;

/**
 * Triangulation de Delaunay d'un nuage de points (algorithme de Bowyer-Watson) : les points sont
 * insérés un à un, puis computeTriangles() rend les triangles dont les sommets sont les points
 * insérés eux-mêmes.
 */
public class DelaunayTriangulator {

	private final MessageReceiver messageReceiver;
	private final List2<ImmutablePoint> nodes = new SmartList<ImmutablePoint>();

	public DelaunayTriangulator(MessageReceiver messageReceiver) {
		this.messageReceiver = messageReceiver;
	}

	/**
	 * Ajoute un point ; un point déjà présent est ignoré et signalé.
	 */
	public void insertNode(ImmutablePoint point) {
		// Only exact coordinate equality is rejected; near duplicates are kept. The check scans
		// every point already inserted.
		for (ImmutablePoint node : nodes) {
			if (node.getX() == point.getX() && node.getY() == point.getY()) {
				messageReceiver.postMessage("Delaunay : point en double ignoré (" + point.getX() + " ; " + point.getY() + ")");
				return;
			}
		}
		nodes.add(point);
	}

	/**
	 * @return les triangles, chacun un tableau de trois points insérés
	 */
	public List2<Point2D[]> computeTriangles() {
		List2<Point2D[]> result = new SmartList<Point2D[]>();
		// Fewer than three points give no triangle.
		if (nodes.size() < 3) {
			return result;
		}

		// Super-triangle contenant tous les points
		double xMin = Double.MAX_VALUE, yMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
		for (ImmutablePoint node : nodes) {
			xMin = Math.min(xMin, node.getX());
			yMin = Math.min(yMin, node.getY());
			xMax = Math.max(xMax, node.getX());
			yMax = Math.max(yMax, node.getY());
		}
		double size = Math.max(xMax - xMin, yMax - yMin);
		if (size == 0) {
			return result;
		}
		double centerX = (xMin + xMax) / 2;
		double centerY = (yMin + yMax) / 2;
		// Example: points spanning x 0..10 and y 0..4 give size 10, center (5, 2) and vertices
		// (-195, -8), (5, 202), (205, -8), well outside every point.
		Point2D super1 = new Point2D.Double(centerX - 20 * size, centerY - size);
		Point2D super2 = new Point2D.Double(centerX, centerY + 20 * size);
		Point2D super3 = new Point2D.Double(centerX + 20 * size, centerY - size);

		List2<Triangle> triangles = new SmartList<Triangle>();
		triangles.add(new Triangle(super1, super2, super3));

		for (ImmutablePoint node : nodes) {
			// Les triangles dont le cercle circonscrit contient le point forment une cavité
			List2<Triangle> badTriangles = new SmartList<Triangle>();
			for (Triangle triangle : triangles) {
				if (triangle.circumcircleContains(node)) {
					badTriangles.add(triangle);
				}
			}
			// Le bord de la cavité : les arêtes qui n'appartiennent qu'à un seul mauvais triangle
			List2<Point2D[]> edges = new SmartList<Point2D[]>();
			for (Triangle triangle : badTriangles) {
				for (Point2D[] edge : triangle.getEdges()) {
					boolean shared = false;
					for (Triangle other : badTriangles) {
						// Vertices are compared by reference, which works because each point
						// object is reused in every triangle that has it.
						if (other != triangle && other.hasEdge(edge[0], edge[1])) {
							shared = true;
							break;
						}
					}
					if (!shared) {
						edges.add(edge);
					}
				}
			}
			// Triangle does not override equals, so removeAll removes exactly these objects.
			triangles.removeAll(badTriangles);
			for (Point2D[] edge : edges) {
				// Each new triangle joins one edge of the cavity's border to the inserted point.
				triangles.add(new Triangle(edge[0], edge[1], node));
			}
		}

		// Les triangles qui touchent le super-triangle sont retirés
		for (Triangle triangle : triangles) {
			// Compared by reference, so an inserted point with a super vertex's coordinates still
			// counts as inserted.
			if (!triangle.hasVertex(super1) && !triangle.hasVertex(super2) && !triangle.hasVertex(super3)) {
				result.add(new Point2D[] {triangle.a, triangle.b, triangle.c});
			}
		}
		return result;
	}

	private static class Triangle {
		private final Point2D a, b, c;
		private final double centerX, centerY, radiusSquare;

		private Triangle(Point2D a, Point2D b, Point2D c) {
			this.a = a;
			this.b = b;
			this.c = c;
			double d = 2 * (a.getX() * (b.getY() - c.getY()) + b.getX() * (c.getY() - a.getY()) + c.getX() * (a.getY() - b.getY()));
			double aa = a.getX() * a.getX() + a.getY() * a.getY();
			double bb = b.getX() * b.getX() + b.getY() * b.getY();
			double cc = c.getX() * c.getX() + c.getY() * c.getY();
			if (d == 0) {
				// Triangle plat : son cercle est à l'infini, il contient tout point
				centerX = 0;
				centerY = 0;
				// A flat triangle therefore always counts as bad and is replaced at the next
				// insertion.
				radiusSquare = Double.POSITIVE_INFINITY;
			} else {
				centerX = (aa * (b.getY() - c.getY()) + bb * (c.getY() - a.getY()) + cc * (a.getY() - b.getY())) / d;
				centerY = (aa * (c.getX() - b.getX()) + bb * (a.getX() - c.getX()) + cc * (b.getX() - a.getX())) / d;
				radiusSquare = (a.getX() - centerX) * (a.getX() - centerX) + (a.getY() - centerY) * (a.getY() - centerY);
			}
		}

		private boolean circumcircleContains(Point2D point) {
			double dx = point.getX() - centerX;
			double dy = point.getY() - centerY;
			// The test is strict: a point exactly on the circle does not make the triangle bad.
			return dx * dx + dy * dy < radiusSquare;
		}

		private Point2D[][] getEdges() {
			return new Point2D[][] {{a, b}, {b, c}, {c, a}};
		}

		private boolean hasVertex(Point2D point) {
			return a == point || b == point || c == point;
		}

		private boolean hasEdge(Point2D point1, Point2D point2) {
			return hasVertex(point1) && hasVertex(point2);
		}
	}
}
