/*
 * Draws a whole standard project onto a Graphics2D in model coordinates with every y negated,
 * layer by layer in a fixed back-to-front order so that later layers cover earlier ones. paint
 * first rebuilds the PaintInfo so that it carries the current stage's slope envelope. It then
 * hands that PaintInfo to per-object painters and to the private helpers for the background, the
 * stage mesh and groundwater, points, loads and reinforcements. Thumbnail drawing leaves out the
 * background, mesh edges and nodes, point marks, loads, groundwater markers, comments and names.
 * The helpers here set stroke and paint on the shared Graphics2D before each drawing and leave
 * them set.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.common.mesh.IsovalueZoneMap;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.soilaction.LoadUtils;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.business.soilaction.SingleLoad;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.propertypanel.MeshNodeAndMeshTrianglePropertyPanel;

/**
 * Dessine tout le projet en coordonnées réelles, y retourné : fond, polygones, éléments de la
 * phase courante (maillage, isovaleurs, nappes), segments, points, surcharges, renforcements,
 * commentaires, puis la situation courante et ses résultats. Chaque objet qui a son peintre est
 * dessiné par lui.
 */
public class StandardProjectPainter extends HelpedPainter<StandardProject, StandardProject.StandardProjectPainterHelper> {

	/**
	 * Couleur des éléments désactivés dans la phase courante.
	 */
	private static final Color DISABLED_COLOR = new Color(190, 190, 190);
	/**
	 * Colour of loads that are enabled and not selected; a selected load is red, which takes
	 * precedence over the disabled grey.
	 */
	private static final Color LOAD_COLOR = new Color(0, 120, 0);
	/**
	 * Colour of reinforcements that are enabled and not selected, with the same red and grey
	 * precedence as loads.
	 */
	private static final Color REINFORCEMENT_COLOR = new Color(130, 60, 0);
	/**
	 * Colour of every groundwater line and polyline, whether it comes from the mesh or from
	 * groundwater points.
	 */
	private static final Color GROUNDWATER_COLOR = Color.BLUE;
	/**
	 * Colour of the mesh triangle edges, drawn over the isovalue fills.
	 */
	private static final Color MESH_COLOR = new Color(170, 170, 220);

	public StandardProjectPainter(StandardProject project) {
		super(project);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// Null when no stage is current; in that case no envelope is set, no stage layer is drawn,
		// and every load and reinforcement counts as enabled.
		Stage stage = paintable.getCurrentStage();

		// Dans une phase, l'enveloppe du talus (manuelle si elle est valable, sinon automatique)
		// est donnée aux peintres, qui en épaississent les segments
		if (stage != null) {
			// The rebuilt PaintInfo replaces the parameter, so every painter called below receives
			// it. getSlopeEnvelope can return null, and that null is what gets set.
			paintInfo = PaintInfoBuilder.builder(paintInfo).setEnvelope(getSlopeEnvelope(stage)).build();
		}

		// (1) Fond
		if (paintable.getBackground() instanceof StandardBackground && !paintInfo.isThumbnailDrawing()) {
			paintBackground(g2d, (StandardBackground) paintable.getBackground());
		}

		// (2) Polygones
		for (Polygon polygon : painterHelper.getPolygons()) {
			if (polygon instanceof StandardPolygon) {
				// Polygons of any other type are not drawn by this painter.
				new StandardPolygonPainter((StandardPolygon) polygon).paint(g2d, paintInfo);
			}
		}

		// (3) Maillage et isovaleurs de la phase courante
		if (stage instanceof StandardStage) {
			// Drawn after the polygons, so mesh and isovalue fills lie over polygon fills but
			// under the segments that follow.
			paintStageMesh(g2d, paintInfo, (StandardStage) stage);
		}

		// (4) Segments
		for (Segment segment : painterHelper.getSegments()) {
			new SegmentPainter(segment).paint(g2d, paintInfo);
		}

		// (5) Nappes de la phase courante
		if (stage instanceof StandardStage) {
			// Drawn after the segments, so groundwater lines stay visible where they run along a
			// segment.
			paintStageGroundwater(g2d, paintInfo, (StandardStage) stage);
		}

		// (6) Points
		for (Point point : painterHelper.getPoints()) {
			paintPoint(g2d, paintInfo, point);
		}

		// (7) Surcharges et renforcements, tels que compilés
		if (!paintInfo.isThumbnailDrawing()) {
			// Loads come from the compiled list and are skipped entirely in thumbnails, unlike the
			// reinforcements below.
			for (SingleLoad load : paintable.getCompiledLoads()) {
				paintLoad(g2d, paintInfo, stage, load);
			}
		}
		for (SingleReinforcement reinforcement : paintable.getCompiledReinforcements()) {
			paintReinforcement(g2d, paintInfo, stage, reinforcement);
		}

		// (8) Commentaires du projet, puis de la phase
		if (!paintInfo.isThumbnailDrawing()) {
			for (Comment comment : painterHelper.getComments()) {
				new CommentPainter(comment).paint(g2d, paintInfo);
			}
			if (stage instanceof StandardStage) {
				// Stage comments are read only from a StandardStage and are drawn after the
				// project's own comments.
				for (Comment comment : ((StandardStage) stage).getPainterHelper().getComments()) {
					new CommentPainter(comment).paint(g2d, paintInfo);
				}
			}
		}

		// (9) Situation courante, avec ses commentaires et ses résultats
		if (stage != null && stage.getCurrentSituation() instanceof StandardSituation) {
			// Drawn last, so situation results lie over every other layer; the stage is passed
			// along with the situation.
			new StandardSituationPainter((StandardSituation) stage.getCurrentSituation(), stage).paint(g2d, paintInfo);
		}
	}

	/**
	 * A manual envelope is used only if ManualEnvelope.isValidEnvelope accepts the stage's
	 * envelope segments. An invalid manual envelope yields null rather than the automatic one, so
	 * painters receive no envelope.
	 */
	private Envelope<Segment, Point> getSlopeEnvelope(Stage stage) {
		if (stage.isEnvelopeManuallyDefined()) {
			if (ManualEnvelope.isValidEnvelope(paintable, stage.getEnvelopeSegments())) {
				return new ManualEnvelope<Segment, Point>(paintable, stage.getEnvelopeSegments(), true);
			}
			return null;
		}
		return paintable.getSlopeEnvelope(stage);
	}

	/**
	 * L'image est posée au point d'origine (coin haut gauche), à l'échelle du fond.
	 */
	private void paintBackground(Graphics2D g2d, StandardBackground background) {
		StandardBackground.StandardBackgroundPainterHelper helper = background.getPainterHelper();
		if (helper.getUsableImage() == null || helper.getOriginPoint() == null) {
			return;
		}
		// The translation puts the image's top-left corner at the origin point with its y negated,
		// and the scale applies before it. Example: origin (10, 5) and scales of 0.1 send image
		// pixel (100, 50) to (20, 0).
		AffineTransform transform = AffineTransform.getTranslateInstance(helper.getOriginPoint().getX(), -helper.getOriginPoint().getY());
		transform.scale(background.getXScale(), background.getYScale());
		g2d.drawImage(helper.getUsableImage(), transform, null);
	}

	/**
	 * Draws nothing unless the stage uses the pore-pressure mesh condition; isovalue fills come
	 * first, so triangle edges and nodes lie over them.
	 */
	private void paintStageMesh(Graphics2D g2d, PaintInfo paintInfo, StandardStage stage) {
		StandardStage.StandardStagePainterHelper helper = stage.getPainterHelper();

		// Le maillage n'a de sens que pour une condition hydraulique en pressions interstitielles
		if (stage.getHydraulicConditionType() != HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			return;
		}

		// Isovaleurs des pressions interstitielles, sous la situation courante
		IsovalueZoneMap isovalueZoneMap = stage.getIsovalueZoneMap();
		if (stage.isIsovalueVisible() && isovalueZoneMap != null) {
			// The fill runs while holding the lock of the helper's isovalue triangle list, so
			// other code that synchronizes on that list cannot run during the fill.
			synchronized (helper.getIsovalueTriangles()) {
				// Gradient mode fills the whole returned area once with an IsovaluePaint built
				// from the stage; otherwise each zone is filled with its own colour, in the map's
				// order.
				if (stage.isGradientMode()) {
					g2d.setPaint(new IsovaluePaint(stage));
					g2d.fill(isovalueZoneMap.getReturnedTotalArea());
				} else {
					for (IsovalueZone isovalueZone : isovalueZoneMap.getIsovalueZones()) {
						g2d.setPaint(isovalueZone.getValuedColor());
						g2d.fill(isovalueZone.getReturnedArea());
					}
				}
			}
		}

		// Triangles du maillage
		if (!paintInfo.isThumbnailDrawing()) {
			// Edges use a 0.5 stroke, thinner than the 1.3 used for groundwater lines.
			g2d.setStroke(new AdaptiveStroke(0.5f, paintInfo));
			g2d.setPaint(MESH_COLOR);
			for (MeshTriangle meshTriangle : helper.getMeshTriangles()) {
				// A triangle with any null node is skipped instead of being drawn partly.
				if (meshTriangle.getNode1() == null || meshTriangle.getNode2() == null || meshTriangle.getNode3() == null) {
					continue;
				}
				Path2D.Double triangle = new Path2D.Double();
				// Each node's y is negated, like every coordinate in this painter.
				triangle.moveTo(meshTriangle.getNode1().getLocation().getX(), -meshTriangle.getNode1().getLocation().getY());
				triangle.lineTo(meshTriangle.getNode2().getLocation().getX(), -meshTriangle.getNode2().getLocation().getY());
				triangle.lineTo(meshTriangle.getNode3().getLocation().getX(), -meshTriangle.getNode3().getLocation().getY());
				triangle.closePath();
				g2d.draw(triangle);
			}

			// Les noeuds ne sont tous montrés que pendant l'édition du maillage
			boolean compact = !(MainFrame.isMainFrameInitialized()
					&& MainFrame.getMainFrame().getPropertyPanel() instanceof MeshNodeAndMeshTrianglePropertyPanel);
			// compact is true unless the main frame exists and its property panel is the mesh node
			// and triangle panel; each MeshNodePainter receives that flag.
			for (MeshNode meshNode : helper.getMeshNodes()) {
				new MeshNodePainter(meshNode, compact).paint(g2d, paintInfo);
			}
		}
	}

	/**
	 * Under the mesh condition the helper's precomputed lines are drawn; under the groundwater
	 * condition the top and bottom polylines are drawn; the external polyline is drawn under any
	 * condition.
	 */
	private void paintStageGroundwater(Graphics2D g2d, PaintInfo paintInfo, StandardStage stage) {
		StandardStage.StandardStagePainterHelper helper = stage.getPainterHelper();

		// Lignes de nappe issues du maillage
		if (stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
			g2d.setStroke(new AdaptiveStroke(1.3f, paintInfo));
			g2d.setPaint(GROUNDWATER_COLOR);
			for (Line2D line : helper.getGroundwaterLines()) {
				// Each line is rebuilt with negated y values rather than the graphics being
				// transformed.
				g2d.draw(new Line2D.Double(line.getX1(), -line.getY1(), line.getX2(), -line.getY2()));
			}
		}

		// Nappe de toit et nappe de fond (condition "nappe"), nappe extérieure : ligne puis points
		boolean groundwater = stage.getHydraulicConditionType() == HydraulicConditionType.GROUNDWATER;
		if (groundwater) {
			paintPolyline(g2d, paintInfo, helper.getGroundwaterPoints(), new float[] {});
			paintPolyline(g2d, paintInfo, helper.getGroundwaterBottomPoints(), new float[] {6f, 3f});
		}
		paintPolyline(g2d, paintInfo, helper.getExternalGroundwaterPoints(), new float[] {2f, 2f});
		// Point markers are drawn after all three polylines, so they sit on top of them, and are
		// skipped in thumbnails.
		if (!paintInfo.isThumbnailDrawing()) {
			if (groundwater) {
				for (GroundwaterPoint point : helper.getGroundwaterPoints()) {
					new GroundwaterPointPainter(point).paint(g2d, paintInfo);
				}
				for (GroundwaterBottomPoint point : helper.getGroundwaterBottomPoints()) {
					new GroundwaterBottomPointPainter(point).paint(g2d, paintInfo);
				}
			}
			for (ExternalGroundwaterPoint point : helper.getExternalGroundwaterPoints()) {
				new ExternalGroundwaterPointPainter(point).paint(g2d, paintInfo);
			}
		}
	}

	/**
	 * Lists with fewer than two points draw nothing and leave the stroke and paint unchanged.
	 */
	private void paintPolyline(Graphics2D g2d, PaintInfo paintInfo, List2<? extends Vertex> points, float[] dash) {
		if (points.size() < 2) {
			return;
		}
		if (dash.length == 0) {
			g2d.setStroke(new AdaptiveStroke(1.3f, paintInfo));
		} else {
			// Dashed stroke with butt caps and bevel joins; the dash array is passed on to
			// AdaptiveStroke along with paintInfo.
			g2d.setStroke(new AdaptiveStroke(1.3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, dash, 0f, true, paintInfo));
		}
		g2d.setPaint(GROUNDWATER_COLOR);
		Path2D.Double path = new Path2D.Double();
		// The path joins the vertices in list order from the first one and is left open.
		path.moveTo(points.get(0).getLocation().getX(), -points.get(0).getLocation().getY());
		for (int i = 1; i < points.size(); i++) {
			path.lineTo(points.get(i).getLocation().getX(), -points.get(i).getLocation().getY());
		}
		g2d.draw(path);
	}

	/**
	 * Un point est une petite croix de 3 pixels, un cercle rouge s'il est sélectionné, avec son nom
	 * si le projet le demande.
	 */
	private void paintPoint(Graphics2D g2d, PaintInfo paintInfo, Point point) {
		if (!point.shouldActuallyPaint()) {
			return;
		}
		double zoomFactor = paintInfo.getZoomFactor();
		boolean selected = paintInfo.getSelectedPaintable() == point;
		double x = point.getX();
		double y = -point.getY();
		// Thumbnails draw no point mark or name.
		if (paintInfo.isThumbnailDrawing()) {
			return;
		}
		g2d.setStroke(new AdaptiveStroke(selected ? 2.0f : 1.0f, paintInfo));
		g2d.setPaint(selected ? Color.RED : Color.BLACK);
		// Lengths are divided by the zoom factor so that each arm stays 3 pixels long on screen;
		// at zoom 2 an arm spans 1.5 model units.
		g2d.draw(new Line2D.Double(x - 3 / zoomFactor, y, x + 3 / zoomFactor, y));
		g2d.draw(new Line2D.Double(x, y - 3 / zoomFactor, x, y + 3 / zoomFactor));
		if (selected) {
			// The ring has a 5-pixel radius, so it encloses the 3-pixel cross.
			g2d.draw(new Ellipse2D.Double(x - 5 / zoomFactor, y - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor));
		}
		if (paintable.getShowPointNames()) {
			g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(6f));
			// The name is anchored 4 pixels right of and above the point in a 6-point font, and is
			// filled with the red or black set for the cross.
			NewAdaptiveFontShape textShape = new NewAdaptiveFontShape(point.getName(), x + 4 / zoomFactor, y - 4 / zoomFactor,
					AnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
			textShape.prepareGraphics2D(g2d, zoomFactor);
			textShape.fill(g2d);
			textShape.restoreGraphics2D(g2d);
		}
	}

	/**
	 * Une surcharge est dessinée par des flèches dont la longueur à l'écran est proportionnelle à
	 * son intensité, la plus forte du projet valant la longueur de surcharge du projet en pixels.
	 */
	private void paintLoad(Graphics2D g2d, PaintInfo paintInfo, Stage stage, SingleLoad load) {
		double zoomFactor = paintInfo.getZoomFactor();
		// The largest absolute intensity is read from LoadUtils; zero is replaced by one so that
		// the division below stays finite.
		double maximumQ = LoadUtils.getMaximumAbsoluteQ();
		if (maximumQ == 0) {
			maximumQ = 1;
		}
		// Model units per unit of intensity. Example: a 50-pixel load length, a maximum of 25 and
		// zoom 2 give 50 / 25 / 2 = 1, so an intensity of 25 draws 25 units, which is 50 pixels on
		// screen.
		double unit = paintable.getLoadPixelLength() / maximumQ / zoomFactor;
		// The angle is in degrees.
		double cos = Math.cos(load.getAngle() / 180.0 * Math.PI);
		double sin = Math.sin(load.getAngle() / 180.0 * Math.PI);
		boolean selected = paintInfo.getSelectedPaintable() == load;
		boolean enabled = stage == null || stage.isLoadEnabled(load.getSignature());
		g2d.setPaint(selected ? Color.RED : (enabled ? LOAD_COLOR : DISABLED_COLOR));
		g2d.setStroke(new AdaptiveStroke(selected ? 2.0f : 1.0f, paintInfo));

		if (load instanceof SingleDistributedLoad) {
			SingleDistributedLoad distributedLoad = (SingleDistributedLoad) load;
			Point2D head1 = new Point2D.Double(distributedLoad.getPoint1X(), -distributedLoad.getPoint1Y());
			Point2D head2 = new Point2D.Double(distributedLoad.getPoint2X(), -distributedLoad.getPoint2Y());
			// Each tail is offset from its head along the angle by intensity times unit; the sine
			// term is subtracted because y is negated.
			Point2D tail1 = new Point2D.Double(head1.getX() + distributedLoad.getQ1() * unit * cos, head1.getY() - distributedLoad.getQ1() * unit * sin);
			Point2D tail2 = new Point2D.Double(head2.getX() + distributedLoad.getQ2() * unit * cos, head2.getY() - distributedLoad.getQ2() * unit * sin);
			// The line joining the two tails outlines how the intensity varies from one head to
			// the other.
			g2d.draw(new Line2D.Double(tail1, tail2));
			// Huit flèches réparties de la première à la seconde tête
			for (int i = 0; i < 8; i++) {
				// factor runs 0, 1/7, ..., 1, so the first and last arrows fall exactly on the two
				// heads and the other six are evenly spaced, each tail and head weighted 1 -
				// factor and factor.
				double factor = i / 7.0;
				paintArrow(g2d, zoomFactor, Tools.getBarycenter(tail1, 1.0 - factor, tail2, factor),
						Tools.getBarycenter(head1, 1.0 - factor, head2, factor));
			}
		} else if (load instanceof SingleLinearLoad) {
			SingleLinearLoad linearLoad = (SingleLinearLoad) load;
			// A linear load has a single point and a single intensity, so it draws one arrow.
			Point2D head = new Point2D.Double(linearLoad.getPointX(), -linearLoad.getPointY());
			Point2D tail = new Point2D.Double(head.getX() + linearLoad.getQ() * unit * cos, head.getY() - linearLoad.getQ() * unit * sin);
			paintArrow(g2d, zoomFactor, tail, head);
		}
		// The name goes at the right and top of the load's graphical bounds, with y negated;
		// paintName skips it if those bounds are NaN or infinite.
		paintName(g2d, paintInfo, load.getPaintName(), selected, paintable.getShowLoadNames(), load.getGraphicalBounds(paintInfo).getXMax(),
				-load.getGraphicalBounds(paintInfo).getYMax());
	}

	/**
	 * The shaft is always drawn; a zero-length arrow has no direction, so it gets no head, which
	 * also avoids dividing by zero.
	 */
	private static void paintArrow(Graphics2D g2d, double zoomFactor, Point2D tail, Point2D head) {
		g2d.draw(new Line2D.Double(tail, head));
		double length = tail.distance(head);
		if (length == 0) {
			return;
		}
		// Pointe de 6 pixels ouverte à 30 degrés
		double ux = (tail.getX() - head.getX()) / length;
		double uy = (tail.getY() - head.getY()) / length;
		double size = 6 / zoomFactor;
		double cos30 = Math.cos(Math.PI / 6);
		double sin30 = Math.sin(Math.PI / 6);
		g2d.draw(new Line2D.Double(head.getX(), head.getY(), head.getX() + size * (ux * cos30 - uy * sin30), head.getY() + size * (ux * sin30 + uy * cos30)));
		g2d.draw(new Line2D.Double(head.getX(), head.getY(), head.getX() + size * (ux * cos30 + uy * sin30), head.getY() + size * (-ux * sin30 + uy * cos30)));
	}

	/**
	 * Un renforcement est tracé de sa tête vers sa queue selon son angle ; l'ancrage montre sa
	 * partie scellée plus épaisse. Un butonnage, sans longueur, n'est montré que par sa tête.
	 */
	private void paintReinforcement(Graphics2D g2d, PaintInfo paintInfo, Stage stage, SingleReinforcement reinforcement) {
		double zoomFactor = paintInfo.getZoomFactor();
		boolean selected = paintInfo.getSelectedPaintable() == reinforcement;
		boolean enabled = stage == null || stage.isReinforcementEnabled(reinforcement.getSignature());
		g2d.setPaint(selected ? Color.RED : (enabled ? REINFORCEMENT_COLOR : DISABLED_COLOR));

		double cos = Math.cos(reinforcement.getAngle() / 180.0 * Math.PI);
		double sin = Math.sin(reinforcement.getAngle() / 180.0 * Math.PI);
		Point2D head = new Point2D.Double(reinforcement.getPointX(), -reinforcement.getPointY());
		double length = 0;
		double groutedLength = 0;
		// Nails and strips use their length, and an anchor uses ungrouted plus grouted length; any
		// other type keeps length 0, so only its head is drawn.
		if (reinforcement instanceof SingleNail) {
			length = ((SingleNail) reinforcement).getLength();
		} else if (reinforcement instanceof SingleStrip) {
			length = ((SingleStrip) reinforcement).getLength();
		} else if (reinforcement instanceof SingleAnchor) {
			groutedLength = ((SingleAnchor) reinforcement).getGroutedLength();
			length = ((SingleAnchor) reinforcement).getUngroutedLength() + groutedLength;
		}
		// The tail lies length units behind the head along the angle. Example: angle 0 and length
		// 10 put the tail 10 units left of the head.
		Point2D tail = new Point2D.Double(head.getX() - length * cos, head.getY() + length * sin);

		g2d.setStroke(new AdaptiveStroke(selected ? 2.0f : 1.3f, paintInfo));
		if (length > 0) {
			g2d.draw(new Line2D.Double(head, tail));
		}
		if (groutedLength > 0) {
			// The grouted part is measured from the tail toward the head. Example: ungrouted 6 and
			// grouted 4 thicken the last 4 of the 10 units.
			Point2D groutStart = new Point2D.Double(tail.getX() + groutedLength * cos, tail.getY() - groutedLength * sin);
			g2d.setStroke(new AdaptiveStroke(selected ? 4.5f : 3.5f, paintInfo));
			g2d.draw(new Line2D.Double(groutStart, tail));
		}
		// Tête : petit carré de 5 pixels
		g2d.setStroke(new AdaptiveStroke(1.0f, paintInfo));
		// The square is centred on the head by offsetting its corner by half its side, 2.5 pixels,
		// divided by the zoom.
		g2d.fill(new java.awt.geom.Rectangle2D.Double(head.getX() - 2.5 / zoomFactor, head.getY() - 2.5 / zoomFactor, 5 / zoomFactor, 5 / zoomFactor));

		if (!paintInfo.isThumbnailDrawing()) {
			// Names are placed beside the head, which is already in negated-y coordinates.
			paintName(g2d, paintInfo, reinforcement.getPaintName(), selected, paintable.getShowReinforcementNames(), head.getX(), head.getY());
		}
	}

	/**
	 * Returns without drawing when names are hidden, the name is null or empty, or either
	 * coordinate is NaN or infinite. Otherwise the text is anchored 4 pixels right of and above
	 * (x, y), with red or black set after prepareGraphics2D and before the fill.
	 */
	private void paintName(Graphics2D g2d, PaintInfo paintInfo, String name, boolean selected, boolean shown, double x, double y) {
		if (!shown || name == null || name.isEmpty() || Double.isNaN(x) || Double.isNaN(y) || Double.isInfinite(x) || Double.isInfinite(y)) {
			return;
		}
		double zoomFactor = paintInfo.getZoomFactor();
		g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(6f));
		NewAdaptiveFontShape textShape = new NewAdaptiveFontShape(name, x + 4 / zoomFactor, y - 4 / zoomFactor,
				AnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
		textShape.prepareGraphics2D(g2d, zoomFactor);
		g2d.setPaint(selected ? Color.RED : Color.BLACK);
		textShape.fill(g2d);
		textShape.restoreGraphics2D(g2d);
	}
}
