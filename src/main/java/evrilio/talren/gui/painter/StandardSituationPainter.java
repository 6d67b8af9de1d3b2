/*
 * Draws one StandardSituation on a Graphics2D in world coordinates, negating every y it computes
 * so that higher ground appears higher on screen, and dividing each marker size by the zoom factor
 * so markers keep a fixed pixel size at any zoom. For calculation methods other than YIELD_DESIGN
 * it draws, depending on the failure surface type, the grid of circle centres, the emergence limit
 * flags, the imposed passage point or the polygonal failure line. For YIELD_DESIGN it draws the
 * input and output intervals along the slope envelope, green when both ends lie in the envelope
 * and red otherwise, with division ticks when a KernelCompilator can be built. Both branches end
 * by handing each comment to a CommentPainter and the result manager to a
 * StandardResultManagerPainter, so those are drawn over the situation markers.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.result.StandardResultManagerPainter;

/**
 * Painter bound to one StandardSituation; paintable and painterHelper come from HelpedPainter and
 * are read on each paint call, so the drawing follows the situation's current values rather than
 * any values captured when the painter was built.
 */
public class StandardSituationPainter extends HelpedPainter<StandardSituation, StandardSituation.StandardSituationPainterHelper> {

    private final Stage stage;

    /**
     * Colour for an interval when there is no envelope or when one of its ends lies outside it;
     * VALID_INTERVAL_COLOR below is used only when both ends lie inside. The choice is made
     * separately for the input and the output interval.
     */
    private static final Color INVALID_INTERVAL_COLOR = Color.RED;
    private static final Color VALID_INTERVAL_COLOR = new Color(14, 210, 0);

    /**
     * The element goes to the HelpedPainter constructor, which makes it the paintable; the stage
     * is kept in its own field.
     */
    public StandardSituationPainter(StandardSituation element, Stage stage) {
        super(element);
        this.stage = stage;
    }

    /**
     * Sets stroke and colour on g many times without restoring them, and builds new strokes,
     * polygons and sub-painters on every call, so a caller that needs its own graphics state must
     * set it again afterwards.
     */
    @Override
    public void paint(Graphics2D g, PaintInfo paintInfo) {

        // Identity comparison: only the shared placeholder instance is skipped, and for it nothing
        // at all is drawn, not even comments or results.
        if (paintable == SituationUtils.NULL_SITUATION) return;

        // Pixel lengths below are divided by this factor to get world lengths; at factor 4 a
        // 10-pixel circle is 2.5 world units wide and so looks the same size at every zoom.
        double factor = paintInfo.getZoomFactor();

        // Slip-surface searches are handled up to the else branch; YIELD_DESIGN instead draws
        // intervals on the envelope.
        if (paintable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {

            // In a manual circular search the centres form a parallelogram: one step moves
            // XIncrement along angleAlongX, the other moves YIncrement along angleAlongY, both
            // angles in degrees and turned into radians with PI/180.
            if (paintable.getFailureSurfaceType() == FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
                // The corners are the extreme centres: corner2 is XCenterCount-1 X steps from the
                // start, corner4 is YCenterCount-1 Y steps from it and corner3 combines both.
                // Example: start (10, 20), 3 by 4 centres, steps 2 and 1.5, both angles 0, gives
                // drawing points (10,-20), (14,-20), (14,-24.5) and (10,-24.5), i.e. world heights
                // 20 and 24.5.
                Point2D corner1 = new Point2D.Double(
                        paintable.getStartPointX(),
                        -paintable.getStartPointY());
                Point2D corner2 = new Point2D.Double(
                        paintable.getStartPointX() + (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180),
                        -paintable.getStartPointY() - (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180));
                // Adds corner4's Y-step offset to corner2's X-step offset, so the four corners
                // close the parallelogram.
                Point2D corner3 = new Point2D.Double(
                        paintable.getStartPointX() + (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180) - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180),
                        -paintable.getStartPointY() - (paintable.getXCenterCount() - 1) * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180) - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                // A Y step moves a centre by (-sin, cos) of angleAlongY in world terms, so at
                // angle 0 the grid grows straight upward from the start point.
                Point2D corner4 = new Point2D.Double(
                        paintable.getStartPointX() - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180),
                        -paintable.getStartPointY() - (paintable.getYCenterCount() - 1) * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                // Dashed outline with dashes of 5 and gaps of 2.4 starting at phase 0, butt caps
                // and bevel joins, handed to AdaptiveStroke together with paintInfo.
                g.setStroke(new AdaptiveStroke(
                        1.8f,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL,
                        20.0f,
                        new float[]{5.0f, 2.4f},
                        0.0f,
                        true,
                        paintInfo));
                g.setColor(Color.LIGHT_GRAY);
                // Four separate lines, corner1 to 2, 2 to 3, 3 to 4 and back to 1; with a single
                // centre in each direction all four corners coincide and the outline collapses to
                // a point.
                g.draw(new Line2D.Double(corner1, corner2));
                g.draw(new Line2D.Double(corner2, corner3));
                g.draw(new Line2D.Double(corner3, corner4));
                g.draw(new Line2D.Double(corner4, corner1));

                // Centres de la grille affiches tant qu'aucune surface de rupture n'est calculee
                if (paintable.getStandardResultManager().getFailureSurfaces().isEmpty())
                {
                    // Each centre uses the corner formula with i and j in place of the counts
                    // minus one, so centre (0,0) is corner1 and the last centre is corner3, and
                    // each is filled as a small diamond.
                    g.setColor(Color.DARK_GRAY);
                    for (int i = 0; i < paintable.getXCenterCount(); i++) {
                        for (int j = 0; j < paintable.getYCenterCount(); j++) {
                            Point2D centerPoint = new Point2D.Double(
                                    paintable.getStartPointX() + i * paintable.getXIncrement() * Math.cos(paintable.getAngleAlongX() * Math.PI / 180) - j * paintable.getYIncrement() * Math.sin(paintable.getAngleAlongY() * Math.PI / 180),
                                    -paintable.getStartPointY() - i * paintable.getXIncrement() * Math.sin(paintable.getAngleAlongX() * Math.PI / 180) - j * paintable.getYIncrement() * Math.cos(paintable.getAngleAlongY() * Math.PI / 180));
                            DoublePolygon toDraw = new DoublePolygon();
                            // Diamond vertices sit 2.5 pixels left, above, right and below the
                            // centre, giving a 5-pixel marker at any zoom.
                            toDraw.addPoint(centerPoint.getX() - 2.5 / factor, centerPoint.getY());
                            toDraw.addPoint(centerPoint.getX(), centerPoint.getY() - 2.5 / factor);
                            toDraw.addPoint(centerPoint.getX() + 2.5 / factor, centerPoint.getY());
                            toDraw.addPoint(centerPoint.getX(), centerPoint.getY() + 2.5 / factor);
                            g.fill(toDraw);
                        }
                    }
                }
            }

            // Emergence limit flags and the imposed passage point only apply to circular searches,
            // so a polygonal surface skips this block and the next.
            if (paintable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {

                // trace les pts d'emergence autorisee avec contraintes
                g.setStroke(new AdaptiveStroke(1.3f, paintInfo));
                g.setColor(Color.RED);

                // The automatic envelope for the situation's examinable is taken from the current
                // project; when it is null no flag is drawn, otherwise one flag is drawn for each
                // point returned for the limit emergence abscissa.
                AutomaticEnvelope<Segment, Point> slopeEnvelope
                        = ProjectUtils.getProject().getSlopeEnvelope(paintable.getExaminable());
                if (slopeEnvelope != null) {
                    Sequence<Point2D> limitPoints
                            = slopeEnvelope.getAbscissaPoints(paintable.getLimitEmergenceAbscissa());
                    for (Point2D point : limitPoints) {
                        // Vertical staff 20 pixels tall, centred on the envelope point.
                        g.draw(new Line2D.Double(point.getX(), -point.getY() - 10. / factor, point.getX(), -point.getY() + 10. / factor));
                        // Horizontal bar starting on the staff 5 pixels above the point and
                        // running 20 pixels toward larger x.
                        g.draw(new Line2D.Double(point.getX(), -point.getY() - 5. / factor, point.getX() + 20. / factor, -point.getY() - 5. / factor));
                        // Filled triangle with its tip at the bar's right end and its base 5
                        // pixels back, spanning from the point's level to 10 pixels above, so each
                        // flag reads as an arrow pointing toward larger x.
                        DoublePolygon toFill = new DoublePolygon();
                        toFill.addPoint(point.getX() + 20. / factor, -point.getY() - 5. / factor);
                        toFill.addPoint(point.getX() + 15. / factor, -point.getY());
                        toFill.addPoint(point.getX() + 15. / factor, -point.getY() - 10. / factor);
                        g.fill(toFill);
                    }
                }
            }

            // Trace du point de passage impose en cercle
            if (paintable.getFailureSurfaceType() != FailureSurfaceType.POLYGONAL_SURFACE) {
                // Only the imposed passage search has a fixed point to show; Ellipse2D takes the
                // top-left corner of its box, so the 5-pixel shift centres the 10-pixel circle on
                // the point.
                if (paintable.getCircularSearchType() == CircularSearchType.IMPOSED_PASSAGE_POINT) {

                    g.setStroke(new AdaptiveStroke(1.3f, paintInfo));
                    g.setColor(Color.RED);

                    g.draw(new Ellipse2D.Double(paintable.getImposedPassagePointX() - 5d / factor,
                            -paintable.getImposedPassagePointY() - 5d / factor, 10d / factor, 10d / factor));
                }
            }

            // The polygonal line is drawn thick and pink first, then every point is painted by its
            // own PolygonalSurfacePointPainter so the point markers sit on top of the line.
            if (paintable.getFailureSurfaceType() == FailureSurfaceType.POLYGONAL_SURFACE) {
                g.setStroke(new AdaptiveStroke(4.5f, paintInfo));
                g.setColor(Color.PINK);

                // Starting at 1 joins each point to the one before it in list order; with fewer
                // than two points no line is drawn, but the markers below are still painted.
                for (int i = 1; i < painterHelper.getPolygonalSurfacePoints().size(); i++) {

                    PolygonalSurfacePoint point1 = painterHelper.getPolygonalSurfacePoints().get(i - 1);
                    PolygonalSurfacePoint point2 = painterHelper.getPolygonalSurfacePoints().get(i);

                    g.draw(new Line2D.Double(point1.getX(), -point1.getY(),
                            point2.getX(), -point2.getY()));
                }

                for (PolygonalSurfacePoint intensePoint : painterHelper.getPolygonalSurfacePoints()) {
                    PolygonalSurfacePointPainter pinned = new PolygonalSurfacePointPainter(intensePoint);
                    pinned.paint(g, paintInfo);
                }
            }
        } else {
            // Yield design: one width-2 stroke serves both intervals, only the colour is changed
            // between them, except while division ticks are drawn.
            g.setStroke(new AdaptiveStroke(2.0f, paintInfo));

            // Envelope used for both intervals: the examinable's manual segments when it is
            // manually defined and ManualEnvelope.isValidEnvelope accepts them, null when they are
            // rejected, otherwise the project's automatic envelope. A null envelope makes both
            // intervals red and drawn as straight chords.
            Envelope<Segment, Point> slopeEnvelope;
            if (paintable.getExaminable().isEnvelopeManuallyDefined()) {
                if (ManualEnvelope.isValidEnvelope(ProjectUtils.getProject(),
                        paintable.getExaminable().getEnvelopeSegments())) {
                    slopeEnvelope = new ManualEnvelope<Segment, Point>(
                            ProjectUtils.getProject(),
                            paintable.getExaminable().getEnvelopeSegments(),
                            true);
                } else slopeEnvelope = null;
            } else {
                slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(paintable.getExaminable());
            }

            // Both indices are reassigned by each search loop before being read, so they carry
            // nothing over between the input and output intervals.
            int firstSegmentIndex, lastSegmentIndex;

            // The colour set here covers the whole input interval, ticks and arrow heads included;
            // one end outside the envelope turns all of it red.
            if (slopeEnvelope != null
                    && slopeEnvelope.isPointInEnvelope(painterHelper.getLeftInputIntervalPoint())
                    && slopeEnvelope.isPointInEnvelope(painterHelper.getRightInputIntervalPoint())) {
                g.setColor(VALID_INTERVAL_COLOR);
            } else {
                g.setColor(INVALID_INTERVAL_COLOR);
            }

            // Exact double equality: when both ends coincide the interval is a single point, drawn
            // as a filled 10-pixel dot instead of a line with arrows.
            if (paintable.getLeftInputIntervalPointX() == paintable.getRightInputIntervalPointX()
                    && paintable.getLeftInputIntervalPointY() == paintable.getRightInputIntervalPointY()) {
                g.fill(new Ellipse2D.Double(
                        paintable.getLeftInputIntervalPointX() - 5d / factor,
                        -paintable.getLeftInputIntervalPointY() - 5d / factor,
                        10d / factor,
                        10d / factor));
            } else {

                // Same test as the colour choice: only an interval fully inside the envelope is
                // traced along the envelope edges, any other interval falls through to the
                // straight chord at the bottom.
                if (slopeEnvelope != null
                        && slopeEnvelope.isPointInEnvelope(painterHelper.getLeftInputIntervalPoint())
                        && slopeEnvelope.isPointInEnvelope(painterHelper.getRightInputIntervalPoint())) {

                    // S'il y a un calcul de Kernel, alors on peut afficher les decoupages d'intercolonne
                    // dans l'intervalle de poussee.

                    try {
                        // A compilator is built from the project and the situation on each paint;
                        // the ticks are placed on its produced envelope and produced interval
                        // points, not on slopeEnvelope or the helper's points.
                        KernelCompilator kernelCompilator = new KernelCompilator(
                                ProjectUtils.getProject(),
                                paintable);

                        // Scans edges from last to first, so a left point on a vertex shared by
                        // two edges takes the later edge: with edges A-B and B-C and the point at
                        // B the index is 1. When no edge holds the point the loop ends at -1.
                        for (firstSegmentIndex = kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1;
                             firstSegmentIndex >= 0; firstSegmentIndex--) {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(firstSegmentIndex).isPointOnEdge(
                                    kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }
                        // Scans from first to last, so a right point on a shared vertex takes the
                        // earlier edge: with edges A-B and B-C and the point at B the index is 0.
                        // When no edge holds the point the loop ends at the edge count.
                        for (lastSegmentIndex = 0; lastSegmentIndex < kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().size();
                             lastSegmentIndex++) {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(lastSegmentIndex).isPointOnEdge(
                                    kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }


                        // Decoupage + trace de l'intervalle actif depuis le calcul de poussee realise
                        Sequence<SituationUtils.OrientedDivision> orientedDivisions = SituationUtils.computeIntervalDivisions(
                                kernelCompilator.getProducedSlopeEnvelope(),
                                firstSegmentIndex,
                                lastSegmentIndex,
                                kernelCompilator.getProducedLeftInputIntervalPoint().getPoint2D(),
                                kernelCompilator.getProducedRightInputIntervalPoint().getPoint2D(),
                                paintable.getInputIntervalDivisionCount());
                        // The stroke is saved and put back so the width-2 interval stroke used
                        // afterwards is unchanged; the colour is kept, so ticks share the
                        // interval's colour.
                        Stroke tempStroke = g.getStroke();
                        g.setStroke(new AdaptiveStroke(paintInfo));
                        for (int i = 0; i < orientedDivisions.size(); i++) {
                            // Each tick is 14 pixels long, centred on its division point and laid
                            // along the division's orientation, one end 7 pixels along the angle
                            // and the other 7 pixels along the angle plus PI. Example: orientation
                            // PI/2 gives a vertical tick from 7 pixels above the point to 7 below
                            // it.
                            g.draw(new Line2D.Double(
                                    orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation()) * 7 / factor,
                                    -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation()) * 7 / factor,
                                    orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / factor,
                                    -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / factor));
                        }
                        g.setStroke(tempStroke);
                    } catch (Exception e) {
                        // S'il n'y a pas d'encalage actif, alors aucun segment ne contient le premier point
                    }


                    // Any exception while building the compilator or the divisions is caught and
                    // costs only the ticks; the outline is still drawn here on slopeEnvelope, with
                    // the same scan directions as above but testing isPointOnSegment against the
                    // helper's left and right points.
                    for (firstSegmentIndex = slopeEnvelope.getEnvelopeEdges().size() - 1;
                         firstSegmentIndex >= 0; firstSegmentIndex--) {
                        if (slopeEnvelope.getEnvelopeEdges().get(firstSegmentIndex).isPointOnSegment(painterHelper.getLeftInputIntervalPoint())) {
                            break;
                        }
                    }
                    for (lastSegmentIndex = 0; lastSegmentIndex < slopeEnvelope.getEnvelopeEdges().size();
                         lastSegmentIndex++) {
                        if (slopeEnvelope.getEnvelopeEdges().get(lastSegmentIndex).isPointOnSegment(painterHelper.getRightInputIntervalPoint())) {
                            break;
                        }
                    }

                    // Both ends on one edge: a single line with an arrow head at each end, both
                    // heads aimed from that edge's inputting vertex to its outputting vertex
                    // rather than along the two points themselves.
                    if (firstSegmentIndex == lastSegmentIndex) {
                        g.draw(new Line2D.Double(
                                paintable.getLeftInputIntervalPointX(),
                                -paintable.getLeftInputIntervalPointY(),
                                paintable.getRightInputIntervalPointX(),
                                -paintable.getRightInputIntervalPointY()));

                        // Taking the angle from the edge's vertices keeps the heads aligned with
                        // the envelope even when the two interval points are very close together.
                        double arrowDirection = PointUtils.getAbsoluteAngle(
                                slopeEnvelope.getInputtingVertexForEdgeAt(firstSegmentIndex),
                                slopeEnvelope.getOutputtingVertexForEdgeAt(lastSegmentIndex));

                        // Head at the left end: the apex is the left point and the two 10-pixel
                        // wings lie 30 degrees either side of the direction, ahead of the apex, so
                        // the apex points outward. Example: direction 0 puts the wings at about
                        // (x+8.66, y±5) in pixels.
                        DoublePolygon arrow = new DoublePolygon();
                        arrow.addPoint(
                                paintable.getLeftInputIntervalPointX(),
                                -paintable.getLeftInputIntervalPointY());
                        arrow.addPoint(
                                paintable.getLeftInputIntervalPointX() + 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                -paintable.getLeftInputIntervalPointY() - 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                        arrow.addPoint(
                                paintable.getLeftInputIntervalPointX() + 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                -paintable.getLeftInputIntervalPointY() - 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                        g.fill(arrow);

                        // Mirror head at the right end: the wings are subtracted, so they lie
                        // behind the right point and this apex points outward along the direction.
                        arrow = new DoublePolygon();
                        arrow.addPoint(
                                paintable.getRightInputIntervalPointX(),
                                -paintable.getRightInputIntervalPointY());
                        arrow.addPoint(
                                paintable.getRightInputIntervalPointX() - 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                -paintable.getRightInputIntervalPointY() + 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                        arrow.addPoint(
                                paintable.getRightInputIntervalPointX() - 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                -paintable.getRightInputIntervalPointY() + 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                        g.fill(arrow);
                    } else {
                        // Several edges: walks from the left point's edge to the right point's
                        // edge, cutting the first edge at the left point and the last at the right
                        // point and drawing middle edges whole; only the two end pieces get heads.
                        // When the left edge index is above the right one this loop draws nothing.
                        for (int segmentIndex = firstSegmentIndex; segmentIndex <= lastSegmentIndex; segmentIndex++) {
                            if (segmentIndex == firstSegmentIndex) {
                                // First piece runs from the left point to its edge's outputting
                                // vertex, and its head is aimed along that piece, so it follows
                                // the first edge even when later edges turn.
                                Point outputtingPoint
                                        = slopeEnvelope.getOutputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        paintable.getLeftInputIntervalPointX(),
                                        -paintable.getLeftInputIntervalPointY(),
                                        outputtingPoint.getX(),
                                        -outputtingPoint.getY()));

                                // Trace de la fleche
                                double arrowDirection = PointUtils.getAbsoluteAngle(
                                        painterHelper.getLeftInputIntervalPoint(), outputtingPoint);

                                DoublePolygon arrow = new DoublePolygon();
                                arrow.addPoint(
                                        paintable.getLeftInputIntervalPointX(),
                                        -paintable.getLeftInputIntervalPointY());
                                arrow.addPoint(
                                        paintable.getLeftInputIntervalPointX()
                                                + 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                        -paintable.getLeftInputIntervalPointY()
                                                - 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                                arrow.addPoint(
                                        paintable.getLeftInputIntervalPointX()
                                                + 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                        -paintable.getLeftInputIntervalPointY()
                                                - 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                                g.fill(arrow);
                            } else if (segmentIndex == lastSegmentIndex) {
                                // Last piece runs from its edge's inputting vertex to the right
                                // point, and the head at the right end is aimed along this piece.
                                Point inputtingPoint
                                        = slopeEnvelope.getInputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        inputtingPoint.getX(),
                                        -inputtingPoint.getY(),
                                        paintable.getRightInputIntervalPointX(),
                                        -paintable.getRightInputIntervalPointY()));

                                // Trace de la fleche
                                double arrowDirection = PointUtils.getAbsoluteAngle(
                                        inputtingPoint, painterHelper.getRightInputIntervalPoint());

                                DoublePolygon arrow = new DoublePolygon();
                                arrow.addPoint(
                                        paintable.getRightInputIntervalPointX(),
                                        -paintable.getRightInputIntervalPointY());
                                arrow.addPoint(
                                        paintable.getRightInputIntervalPointX()
                                                - 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                        -paintable.getRightInputIntervalPointY()
                                                + 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                                arrow.addPoint(
                                        paintable.getRightInputIntervalPointX()
                                                - 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                        -paintable.getRightInputIntervalPointY()
                                                + 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                                g.fill(arrow);
                            } else {
                                // Middle edge: drawn from its inputting to its outputting vertex,
                                // with no head.
                                Point inputtingPoint
                                        = slopeEnvelope.getInputtingVertexForEdgeAt(segmentIndex);
                                Point outputtingPoint
                                        = slopeEnvelope.getOutputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        inputtingPoint.getX(),
                                        -inputtingPoint.getY(),
                                        outputtingPoint.getX(),
                                        -outputtingPoint.getY()));
                            }
                        }
                    }
                } else {

                    // Intervalle hors de l'enveloppe : trace direct, sans decoupage d'intercolonne.

                    g.draw(new Line2D.Double(
                            paintable.getLeftInputIntervalPointX(),
                            -paintable.getLeftInputIntervalPointY(),
                            paintable.getRightInputIntervalPointX(),
                            -paintable.getRightInputIntervalPointY()));
                    // Without usable edges both heads follow the straight chord from the left to
                    // the right point, with the same outward-pointing shape as the heads drawn on
                    // envelope edges.
                    double inputAbsoluteAngle = Tools.getAbsoluteAngle(
                            painterHelper.getLeftInputIntervalPoint(),
                            painterHelper.getRightInputIntervalPoint());
                    DoublePolygon arrow = new DoublePolygon();
                    arrow.addPoint(
                            paintable.getLeftInputIntervalPointX(),
                            -paintable.getLeftInputIntervalPointY());
                    arrow.addPoint(
                            paintable.getLeftInputIntervalPointX() + 10d / factor * Math.cos(inputAbsoluteAngle + Math.PI / 6),
                            -paintable.getLeftInputIntervalPointY() - 10d / factor * Math.sin(inputAbsoluteAngle + Math.PI / 6));
                    arrow.addPoint(
                            paintable.getLeftInputIntervalPointX() + 10d / factor * Math.cos(inputAbsoluteAngle - Math.PI / 6),
                            -paintable.getLeftInputIntervalPointY() - 10d / factor * Math.sin(inputAbsoluteAngle - Math.PI / 6));
                    g.fill(arrow);
                    arrow = new DoublePolygon();
                    arrow.addPoint(
                            paintable.getRightInputIntervalPointX(),
                            -paintable.getRightInputIntervalPointY());
                    arrow.addPoint(
                            paintable.getRightInputIntervalPointX() - 10d / factor * Math.cos(inputAbsoluteAngle + Math.PI / 6),
                            -paintable.getRightInputIntervalPointY() + 10d / factor * Math.sin(inputAbsoluteAngle + Math.PI / 6));
                    arrow.addPoint(
                            paintable.getRightInputIntervalPointX() - 10d / factor * Math.cos(inputAbsoluteAngle - Math.PI / 6),
                            -paintable.getRightInputIntervalPointY() + 10d / factor * Math.sin(inputAbsoluteAngle - Math.PI / 6));
                    g.fill(arrow);
                }
            }

            // The output interval repeats the whole input procedure with the output points, the
            // output division count and the compilator's produced output points; its colour is
            // decided on its own, so one interval can be green while the other is red.
            if (slopeEnvelope != null
                    && slopeEnvelope.isPointInEnvelope(painterHelper.getLeftOutputIntervalPoint())
                    && slopeEnvelope.isPointInEnvelope(painterHelper.getRightOutputIntervalPoint())) {
                g.setColor(VALID_INTERVAL_COLOR);
            } else {
                g.setColor(INVALID_INTERVAL_COLOR);
            }

            // Coincident output ends are drawn as a filled 10-pixel dot, as for the input
            // interval.
            if (paintable.getLeftOutputIntervalPointX() == paintable.getRightOutputIntervalPointX()
                    && paintable.getLeftOutputIntervalPointY() == paintable.getRightOutputIntervalPointY()) {
                g.fill(new Ellipse2D.Double(
                        paintable.getLeftOutputIntervalPointX() - 5d / factor,
                        -paintable.getLeftOutputIntervalPointY() - 5d / factor,
                        10d / factor,
                        10d / factor));
            } else {

                // Only an output interval with both ends in the envelope is traced along edges;
                // any other goes to the straight chord at the bottom.
                if (slopeEnvelope != null
                        && slopeEnvelope.isPointInEnvelope(painterHelper.getLeftOutputIntervalPoint())
                        && slopeEnvelope.isPointInEnvelope(painterHelper.getRightOutputIntervalPoint())) {

                    // S'il y a un calcul de Kernel, alors on peut afficher les decoupages d'intercolonne
                    // dans l'intervalle de butee.

                    try {
                        // A second compilator is built here, separate from the one used for the
                        // input ticks, so a failure for one interval does not stop the other's
                        // ticks.
                        KernelCompilator kernelCompilator = new KernelCompilator(
                                ProjectUtils.getProject(),
                                paintable);

                        // Reverse scan on the produced left output point: a shared vertex gives
                        // the later edge, and no match leaves -1.
                        for (firstSegmentIndex = kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1;
                             firstSegmentIndex >= 0; firstSegmentIndex--) {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(firstSegmentIndex).isPointOnEdge(
                                    kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }
                        // Forward scan on the produced right output point: a shared vertex gives
                        // the earlier edge, and no match leaves the edge count.
                        for (lastSegmentIndex = 0; lastSegmentIndex < kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().size();
                             lastSegmentIndex++) {
                            if (kernelCompilator.getProducedSlopeEnvelope().getEnvelopeEdges().get(lastSegmentIndex).isPointOnEdge(
                                    kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D())) {
                                break;
                            }
                        }


                        // Decoupage + trace de l'intervalle actif depuis le calcul de butee realise
                        Sequence<SituationUtils.OrientedDivision> orientedDivisions = SituationUtils.computeIntervalDivisions(
                                kernelCompilator.getProducedSlopeEnvelope(),
                                firstSegmentIndex,
                                lastSegmentIndex,
                                kernelCompilator.getProducedLeftOutputIntervalPoint().getPoint2D(),
                                kernelCompilator.getProducedRightOutputIntervalPoint().getPoint2D(),
                                paintable.getOutputIntervalDivisionCount());
                        // Stroke saved and put back around the output ticks, as for the input
                        // ones, keeping the interval's colour.
                        Stroke tempStroke = g.getStroke();
                        g.setStroke(new AdaptiveStroke(paintInfo));
                        for (int i = 0; i < orientedDivisions.size(); i++) {
                            // 14-pixel tick centred on each output division, 7 pixels along its
                            // orientation and 7 along the opposite angle.
                            g.draw(new Line2D.Double(
                                    orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation()) * 7 / factor,
                                    -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation()) * 7 / factor,
                                    orientedDivisions.get(i).getPoint().getX() + Math.cos(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / factor,
                                    -orientedDivisions.get(i).getPoint().getY() - Math.sin(orientedDivisions.get(i).getOrientation() + Math.PI) * 7 / factor));
                        }
                        g.setStroke(tempStroke);
                    } catch (Exception e) {
                        // S'il n'y a pas d'encalage actif, alors aucun segment ne contient le premier point
                    }

                    // Outline search for the output ends on slopeEnvelope with isPointOnSegment;
                    // an exception above has cost only the ticks.
                    for (firstSegmentIndex = slopeEnvelope.getEnvelopeEdges().size() - 1;
                         firstSegmentIndex >= 0; firstSegmentIndex--) {
                        if (slopeEnvelope.getEnvelopeEdges().get(firstSegmentIndex).isPointOnSegment(painterHelper.getLeftOutputIntervalPoint())) {
                            break;
                        }
                    }
                    for (lastSegmentIndex = 0; lastSegmentIndex < slopeEnvelope.getEnvelopeEdges().size();
                         lastSegmentIndex++) {
                        if (slopeEnvelope.getEnvelopeEdges().get(lastSegmentIndex).isPointOnSegment(painterHelper.getRightOutputIntervalPoint())) {
                            break;
                        }
                    }

                    // Single-edge output interval: one line plus two outward heads aligned with
                    // the edge from its inputting to its outputting vertex.
                    if (firstSegmentIndex == lastSegmentIndex) {
                        g.draw(new Line2D.Double(
                                paintable.getLeftOutputIntervalPointX(),
                                -paintable.getLeftOutputIntervalPointY(),
                                paintable.getRightOutputIntervalPointX(),
                                -paintable.getRightOutputIntervalPointY()));

                        double arrowDirection = PointUtils.getAbsoluteAngle(
                                slopeEnvelope.getInputtingVertexForEdgeAt(firstSegmentIndex),
                                slopeEnvelope.getOutputtingVertexForEdgeAt(lastSegmentIndex));

                        // Left head: apex on the left output point, wings 10 pixels ahead at plus
                        // and minus 30 degrees.
                        DoublePolygon arrow = new DoublePolygon();
                        arrow.addPoint(
                                paintable.getLeftOutputIntervalPointX(),
                                -paintable.getLeftOutputIntervalPointY());
                        arrow.addPoint(
                                paintable.getLeftOutputIntervalPointX() + 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                -paintable.getLeftOutputIntervalPointY() - 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                        arrow.addPoint(
                                paintable.getLeftOutputIntervalPointX() + 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                -paintable.getLeftOutputIntervalPointY() - 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                        g.fill(arrow);

                        // Right head: apex on the right output point, wings 10 pixels behind, so
                        // it points outward.
                        arrow = new DoublePolygon();
                        arrow.addPoint(
                                paintable.getRightOutputIntervalPointX(),
                                -paintable.getRightOutputIntervalPointY());
                        arrow.addPoint(
                                paintable.getRightOutputIntervalPointX() - 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                -paintable.getRightOutputIntervalPointY() + 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                        arrow.addPoint(
                                paintable.getRightOutputIntervalPointX() - 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                -paintable.getRightOutputIntervalPointY() + 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                        g.fill(arrow);
                    } else {
                        // Multi-edge output interval: first and last edges are cut at the interval
                        // ends, middle edges drawn whole, heads only on the end pieces; nothing is
                        // drawn when the left index exceeds the right.
                        for (int segmentIndex = firstSegmentIndex; segmentIndex <= lastSegmentIndex; segmentIndex++) {
                            if (segmentIndex == firstSegmentIndex) {
                                // First output piece runs from the left output point to its edge's
                                // outputting vertex, with its head aimed along that piece.
                                Point outputtingPoint
                                        = slopeEnvelope.getOutputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        paintable.getLeftOutputIntervalPointX(),
                                        -paintable.getLeftOutputIntervalPointY(),
                                        outputtingPoint.getX(),
                                        -outputtingPoint.getY()));

                                // Trace de la fleche
                                double arrowDirection = PointUtils.getAbsoluteAngle(
                                        painterHelper.getLeftOutputIntervalPoint(), outputtingPoint);

                                DoublePolygon arrow = new DoublePolygon();
                                arrow.addPoint(
                                        paintable.getLeftOutputIntervalPointX(),
                                        -paintable.getLeftOutputIntervalPointY());
                                arrow.addPoint(
                                        paintable.getLeftOutputIntervalPointX()
                                                + 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                        -paintable.getLeftOutputIntervalPointY()
                                                - 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                                arrow.addPoint(
                                        paintable.getLeftOutputIntervalPointX()
                                                + 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                        -paintable.getLeftOutputIntervalPointY()
                                                - 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                                g.fill(arrow);
                            } else if (segmentIndex == lastSegmentIndex) {
                                // Last output piece runs from its edge's inputting vertex to the
                                // right output point, with the head aimed along this piece.
                                Point inputtingPoint
                                        = slopeEnvelope.getInputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        inputtingPoint.getX(),
                                        -inputtingPoint.getY(),
                                        paintable.getRightOutputIntervalPointX(),
                                        -paintable.getRightOutputIntervalPointY()));

                                // Trace de la fleche
                                double arrowDirection = PointUtils.getAbsoluteAngle(
                                        inputtingPoint, painterHelper.getRightOutputIntervalPoint());

                                DoublePolygon arrow = new DoublePolygon();
                                arrow.addPoint(
                                        paintable.getRightOutputIntervalPointX(),
                                        -paintable.getRightOutputIntervalPointY());
                                arrow.addPoint(
                                        paintable.getRightOutputIntervalPointX()
                                                - 10d / factor * Math.cos(arrowDirection + Math.PI / 6),
                                        -paintable.getRightOutputIntervalPointY()
                                                + 10d / factor * Math.sin(arrowDirection + Math.PI / 6));
                                arrow.addPoint(
                                        paintable.getRightOutputIntervalPointX()
                                                - 10d / factor * Math.cos(arrowDirection - Math.PI / 6),
                                        -paintable.getRightOutputIntervalPointY()
                                                + 10d / factor * Math.sin(arrowDirection - Math.PI / 6));
                                g.fill(arrow);
                            } else {
                                // Middle output edge drawn whole, without a head.
                                Point inputtingPoint
                                        = slopeEnvelope.getInputtingVertexForEdgeAt(segmentIndex);
                                Point outputtingPoint
                                        = slopeEnvelope.getOutputtingVertexForEdgeAt(segmentIndex);

                                // Trace du segment
                                g.draw(new Line2D.Double(
                                        inputtingPoint.getX(),
                                        -inputtingPoint.getY(),
                                        outputtingPoint.getX(),
                                        -outputtingPoint.getY()));
                            }
                        }
                    }
                } else {
                    // Output interval without an envelope or with an end outside it: plain chord
                    // from left to right point.
                    g.draw(new Line2D.Double(
                            paintable.getLeftOutputIntervalPointX(),
                            -paintable.getLeftOutputIntervalPointY(),
                            paintable.getRightOutputIntervalPointX(),
                            -paintable.getRightOutputIntervalPointY()));
                    // Both output heads are aimed along the chord and point outward, as for the
                    // input chord.
                    double outputAbsoluteAngle = Tools.getAbsoluteAngle(
                            painterHelper.getLeftOutputIntervalPoint(),
                            painterHelper.getRightOutputIntervalPoint());
                    DoublePolygon arrow = new DoublePolygon();
                    arrow.addPoint(
                            paintable.getLeftOutputIntervalPointX(),
                            -paintable.getLeftOutputIntervalPointY());
                    arrow.addPoint(
                            paintable.getLeftOutputIntervalPointX() + 10d / factor * Math.cos(outputAbsoluteAngle + Math.PI / 6),
                            -paintable.getLeftOutputIntervalPointY() - 10d / factor * Math.sin(outputAbsoluteAngle + Math.PI / 6));
                    arrow.addPoint(
                            paintable.getLeftOutputIntervalPointX() + 10d / factor * Math.cos(outputAbsoluteAngle - Math.PI / 6),
                            -paintable.getLeftOutputIntervalPointY() - 10d / factor * Math.sin(outputAbsoluteAngle - Math.PI / 6));
                    g.fill(arrow);
                    arrow = new DoublePolygon();
                    arrow.addPoint(
                            paintable.getRightOutputIntervalPointX(),
                            -paintable.getRightOutputIntervalPointY());
                    arrow.addPoint(
                            paintable.getRightOutputIntervalPointX() - 10d / factor * Math.cos(outputAbsoluteAngle + Math.PI / 6),
                            -paintable.getRightOutputIntervalPointY() + 10d / factor * Math.sin(outputAbsoluteAngle + Math.PI / 6));
                    arrow.addPoint(
                            paintable.getRightOutputIntervalPointX() - 10d / factor * Math.cos(outputAbsoluteAngle - Math.PI / 6),
                            -paintable.getRightOutputIntervalPointY() + 10d / factor * Math.sin(outputAbsoluteAngle - Math.PI / 6));
                    g.fill(arrow);
                }
            }
        }
        // Comments are painted for every calculation method, after the situation markers, so they
        // sit on top.
        for (Comment element : painterHelper.getComments()) {
            CommentPainter pinned = new CommentPainter(element);
            pinned.paint(g, paintInfo);
        }
        // Results are painted last in both branches, over everything else this painter drew.
        StandardResultManagerPainter pinned = new StandardResultManagerPainter(paintable.getStandardResultManager());
        pinned.paint(g, paintInfo);
    }
}
