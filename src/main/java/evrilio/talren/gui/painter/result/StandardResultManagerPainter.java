/*
 * Paints the results held by a StandardResultManager onto a Graphics2D as layers drawn in a fixed
 * order, so later layers cover earlier ones. The layers are isovalue zones, then failure surfaces,
 * then markers for remanent and current centers, then F-value labels, then the critical and
 * selected surfaces on top, and finally a translucent legend box. Each failure surface is drawn by
 * a painter picked from its runtime type. PaintInfo is never changed in place: each change builds
 * a new one. Model y values are negated when drawn, and pixel sizes are divided by the zoom factor
 * to get model units.
 */
package evrilio.talren.gui.painter.result;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.GradientManager;
import evrilio.common.List2;
import evrilio.common.RainbowManager;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.mesh.IsovaluePaint;
import evrilio.common.mesh.IsovalueZone;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.Centers;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.painter.ExcentricPainter;

public class StandardResultManagerPainter implements ExcentricPainter {

    private final StandardResultManager standardResultManager;
    /**
     * Taken once from the manager at construction. It supplies the isovalue triangles used as a
     * lock, the isovalue zone map and the remanent centers.
     */
    private final StandardResultManager.StandardResultManagerPainterHelper painterHelper;
    /**
     * The checks use count <= this limit, so counting starts at 0 and up to 201 items are drawn.
     * That is 201 remanent center markers, or 201 F labels for visible centers.
     */
    private static final int MAX_CENTER_COUNT_TO_DRAW_F_VALUE = 200;

    public StandardResultManagerPainter(StandardResultManager standardResultManager) {
        this.standardResultManager = standardResultManager;
        this.painterHelper = standardResultManager.getPainterHelper();
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // Read before paintInfo is replaced. Pixel sizes are divided by it to get model units: at
        // zoom 2, a 2.5 pixel half-size becomes 1.25 model units.
        double zoomFactor = paintInfo.getZoomFactor();
        // Copies the manager's critical and selected surfaces, the show-all flag and the F bound
        // settings into paintInfo, so the surface painters called below read them from there.
        paintInfo = PaintInfoBuilder.builder(paintInfo)
                .setCriticalFailureSurface(standardResultManager.getCriticalFailureSurface())
                .setSelectedFailureSurface(standardResultManager.getSelectedFailureSurface())
                .setShowAllFailureSurfaces(standardResultManager.isShowAllFailureSurfaces())
                .setInferiorBoundEnabled(standardResultManager.isInferiorBoundEnabled())
                .setInferiorBoundFValue(standardResultManager.getInferiorBoundFValue())
                .setSuperiorBoundEnabled(standardResultManager.isSuperiorBoundEnabled())
                .setSuperiorBoundFValue(standardResultManager.getSuperiorBoundFValue())
                .build();

        // Any exception is printed and swallowed, and every layer after the failing step is
        // skipped for this paint.
        try {
            Centers centers = standardResultManager.getFMinForCenters();
            g2d.setStroke(new AdaptiveStroke(1f, paintInfo));
            if (standardResultManager.isIsovalueVisible()) {
                // In gradient mode, one fill of the whole zone area uses IsovaluePaint, which gets
                // its colours from the manager. Otherwise each zone is filled in its own flat
                // colour.
                if (standardResultManager.isGradientMode()) {
                    g2d.setPaint(new IsovaluePaint(standardResultManager));
                    // The zone map is read while holding the triangle collection's monitor. This
                    // excludes any other code that synchronizes on that same object.
                    synchronized (painterHelper.getIsovalueTriangles()) {
                        g2d.fill(painterHelper.getIsovalueZoneMap().getReturnedTotalArea());
                    }
                } else {
                    synchronized (painterHelper.getIsovalueTriangles()) {
                        for (IsovalueZone isovalueZone : painterHelper.getIsovalueZoneMap().getIsovalueZones()) {
                            g2d.setPaint(isovalueZone.getValuedColor());
                            g2d.fill(isovalueZone.getReturnedArea());
                        }
                    }
                }
            }

            GradientManager gradientManager = standardResultManager.getGradientManager();
            RainbowManager rainbowManager = standardResultManager.getRainbowManager();
            // Colouring by F needs four things: isovalues visible, the colorize flag set, and both
            // colour managers non-null. The critical and selected surfaces below test the same
            // condition.
            if (standardResultManager.isIsovalueVisible() && standardResultManager.isColorizeFailureSurfaces()
                    && gradientManager != null && rainbowManager != null) {
                List2<FailureSurface> list = new SmartList<FailureSurface>(standardResultManager.getFailureSurfaces());
                // Highest safety factors first, so the lowest ones are painted on top
                Collections.sort(list, new Comparator<FailureSurface>() {
                    @Override
                    public int compare(FailureSurface o1, FailureSurface o2) {
                        // The negation gives descending order, so F values 1.2, 1.8, 1.5 are
                        // painted as 1.8, 1.5, 1.2.
                        return -Double.compare(o1.getTotalF(), o2.getTotalF());
                    }
                });
                for (FailureSurface failureSurface : list) {
                    if (standardResultManager.shouldDrawFailureSurface(failureSurface)) {
                        // Each surface gets a colour from its total F, taken from the gradient or
                        // the rainbow manager to match the isovalue mode.
                        paintInfo = PaintInfoBuilder.builder(paintInfo).
                                setFailureSurfaceColor(standardResultManager.isGradientMode() ?
                                gradientManager.getColorForValue(failureSurface.getTotalF(), true) :
                                rainbowManager.getColorForValue(failureSurface.getTotalF(), true)).
                                build();
                        getPainter(failureSurface).paint(g2d, paintInfo);
                    }
                }
                // Clears the override colour so that later painters given this paintInfo do not
                // inherit the last surface's colour.
                paintInfo = PaintInfoBuilder.builder(paintInfo).setFailureSurfaceColor(null).build();
            } else {
                // Without colouring, each surface passed by shouldDrawFailureSurface is painted in
                // manager order with no override colour.
                paintInfo = PaintInfoBuilder.builder(paintInfo).setFailureSurfaceColor(null).build();
                for (FailureSurface failureSurface : standardResultManager.getFailureSurfaces()) {
                    if (standardResultManager.shouldDrawFailureSurface(failureSurface)) {
                        getPainter(failureSurface).paint(g2d, paintInfo);
                    }
                }
            }

            // Remanent centers are drawn in light grey before the current centers, so the black
            // markers painted later cover any that overlap.
            Centers tempCenters = painterHelper.getRemanentCenters();
            if (tempCenters != null) {
                g2d.setColor(Color.LIGHT_GRAY);
                int count = 0;
                // The F-min center is taken before the loop and painted red afterwards, so it
                // always stays visible above the grey markers, even when it lies beyond the
                // 201-marker limit.
                Center fMinCenter = tempCenters.getFMinCenter();
                for (Center center : tempCenters.getCenters()) {
                    if (count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE) {
                        DoublePolygon polygon = new DoublePolygon();
                        // A diamond whose tips are 2.5/zoom away from the center, with y negated.
                        // For center (10, 5) at zoom 2 the points are (8.75,-5), (10,-6.25),
                        // (11.25,-5) and (10,-3.75).
                        polygon.addPoint(center.getPoint().getX() - (2.5 / zoomFactor), -center.getPoint().getY());
                        polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - (2.5 / zoomFactor));
                        polygon.addPoint(center.getPoint().getX() + (2.5 / zoomFactor), -center.getPoint().getY());
                        polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + (2.5 / zoomFactor));
                        g2d.fill(polygon);
                    }
                    count++;
                }
                if (fMinCenter != null) {
                    g2d.setColor(Color.RED);
                    DoublePolygon polygon = new DoublePolygon();
                    polygon.addPoint(fMinCenter.getPoint().getX() - (2.5 / zoomFactor), -fMinCenter.getPoint().getY());
                    polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() - (2.5 / zoomFactor));
                    polygon.addPoint(fMinCenter.getPoint().getX() + (2.5 / zoomFactor), -fMinCenter.getPoint().getY());
                    polygon.addPoint(fMinCenter.getPoint().getX(), -fMinCenter.getPoint().getY() + (2.5 / zoomFactor));
                    g2d.fill(polygon);
                }
            }

            // Every current center gets a black diamond, with no count limit.
            g2d.setColor(Color.BLACK);
            for (Center center : centers.getCenters()) {
                DoublePolygon polygon = new DoublePolygon();
                polygon.addPoint(center.getPoint().getX() - (2.5 / zoomFactor), -center.getPoint().getY());
                polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() - (2.5 / zoomFactor));
                polygon.addPoint(center.getPoint().getX() + (2.5 / zoomFactor), -center.getPoint().getY());
                polygon.addPoint(center.getPoint().getX(), -center.getPoint().getY() + (2.5 / zoomFactor));
                g2d.fill(polygon);
            }

            g2d.setColor(Color.GRAY);
            boolean printDrawing = paintInfo.isPrintDrawing();
            // Print drawings double every font size and pixel offset here: 12 instead of 6, and
            // later 20/10, 18/9, and 100/50, 70/35, 40/20.
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(Font.ITALIC, printDrawing ? 12f : 6f));
            Sequence<Center> sortedCenters = centers.getSortedCenters();
            Rectangle2D graphicalRectangle = paintInfo.getRealBounds();
            int count = 0;
            g2d.setStroke(new BasicStroke(0.8f));
            for (Center center : sortedCenters) {
                // drawValue is decided before the bounds tests. Because of the continue
                // statements, count only grows for centers inside the view, so the limit applies
                // to the first 201 visible centers in sorted order.
                boolean drawValue = count <= MAX_CENTER_COUNT_TO_DRAW_F_VALUE;
                // realBounds is in model coordinates, with getY as the top edge. A center is kept
                // when x is in [x, x+width] and y is in [y-height, y]. For bounds x=0, y=20, w=50,
                // h=30, a center with y 25 or y -15 is skipped.
                if (center.getPoint().getX() < graphicalRectangle.getX() ||
                    center.getPoint().getX() > (graphicalRectangle.getX() + graphicalRectangle.getWidth())) {
                    continue;
                }
                if (center.getPoint().getY() < (graphicalRectangle.getY() - graphicalRectangle.getHeight()) ||
                    center.getPoint().getY() > graphicalRectangle.getY()) {
                    continue;
                }
                if (drawValue) {
                    // The F-min text, with two decimals, is bottom-centred 5 pixels above the
                    // center point in screen space.
                    NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(Tools.formatValue(center.getFMin(),
                                    GUIFactory.DECIMAL_FORMATTER_00), center.getPoint().getX(),
                            -center.getPoint().getY() - (5 / zoomFactor),
                            AnchorLocation.BOTTOM_AND_HORIZONTALLY_CENTERED, g2d.getFont());
                    // prepareGraphics2D and restoreGraphics2D frame each fill, so graphics changes
                    // made for one label do not carry over to the next.
                    fontShape.prepareGraphics2D(g2d, zoomFactor);
                    fontShape.fill(g2d);
                    fontShape.restoreGraphics2D(g2d);
                }
                count++;
            }

            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(printDrawing ? 20f : 10f));
            // The critical surface is repainted after all other layers so it sits on top. Its
            // colour follows the same colouring condition as the other surfaces, and the override
            // is cleared afterwards.
            if (standardResultManager.getCriticalFailureSurface() != null) {
                paintInfo = PaintInfoBuilder.builder(paintInfo).
                        setFailureSurfaceColor(standardResultManager.isIsovalueVisible() &&
                                standardResultManager.isColorizeFailureSurfaces() &&
                                gradientManager != null && rainbowManager != null ?
                                (standardResultManager.isGradientMode() ?
                                        gradientManager.getColorForValue(standardResultManager.
                                                getCriticalFailureSurface().getTotalF(), true) :
                                        rainbowManager.getColorForValue(
                                                standardResultManager.getCriticalFailureSurface().getTotalF(), true)) :
                                null).build();
                getPainter(standardResultManager.getCriticalFailureSurface()).paint(g2d, paintInfo);
                paintInfo = PaintInfoBuilder.builder(paintInfo).setFailureSurfaceColor(null).build();
            }

            // The check is by reference, so the selected surface is not painted a second time when
            // it is the critical one.
            if (standardResultManager.getSelectedFailureSurface() != null &&
                standardResultManager.getSelectedFailureSurface() != standardResultManager.getCriticalFailureSurface()) {
                paintInfo = PaintInfoBuilder.builder(paintInfo).
                        setFailureSurfaceColor(standardResultManager.isIsovalueVisible() &&
                                standardResultManager.isColorizeFailureSurfaces() &&
                                gradientManager != null && rainbowManager != null ?
                                (standardResultManager.isGradientMode() ?
                                        gradientManager.getColorForValue(standardResultManager.
                                                getSelectedFailureSurface().getTotalF(), true) :
                                        rainbowManager.getColorForValue(
                                                standardResultManager.getSelectedFailureSurface().getTotalF(), true)) :
                                null).build();
                getPainter(standardResultManager.getSelectedFailureSurface()).paint(g2d, paintInfo);
                paintInfo = PaintInfoBuilder.builder(paintInfo).setFailureSurfaceColor(null).build();
            }

            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(printDrawing ? 18f : 9f));
            // If no calculation method is set, the label ends in an empty value.
            String string = Resource.getLabel("methode_calcul_situation") + " : " + (standardResultManager.getCalculable().
                    getCalculationMethod() != null ?
                    standardResultManager.getCalculable().getCalculationMethod().toString() : "");
            // Legend lines start 25 pixels right of the view's left edge. Their baselines sit 50,
            // 35 and 20 pixels above the bottom of the view, where -y + height gives the bottom in
            // negated coordinates.
            NewAdaptiveFontShape fontShape1 = new NewAdaptiveFontShape(string,
                            graphicalRectangle.getX() + (25 / zoomFactor),
                            -graphicalRectangle.getY() + graphicalRectangle.getHeight() - ((printDrawing ? 100 : 50) / zoomFactor),
                            AnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());
            string = Resource.getLabel("systeme_ponderation") + " : " + (standardResultManager.getCalculable().
                    getSafetyFactorSet() != null ?
                    standardResultManager.getCalculable().getSafetyFactorSet().getName() :
                    "");
            NewAdaptiveFontShape fontShape2 = new NewAdaptiveFontShape(string,
                            graphicalRectangle.getX() + (25 / zoomFactor),
                            -graphicalRectangle.getY() + graphicalRectangle.getHeight() - ((printDrawing ? 70 : 35) / zoomFactor),
                            AnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());

            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(Font.BOLD, printDrawing ? 18f : 9f));
            // There are three cases. With loaded results, Fmin shows the critical surface's F to
            // four decimals, or nothing if there is no critical surface. With result files present
            // but not loaded, it shows a bracketed label. Otherwise the line is empty.
            if (standardResultManager.areResultsLoaded()) {
                string = "Fmin = " + (standardResultManager.getCriticalFailureSurface() != null ?
                        Tools.formatValue(standardResultManager.getCriticalFailureSurface().getTotalF(),
                                GUIFactory.DECIMAL_FORMATTER_0000) : "");
            } else if (standardResultManager.resultFilesExist()) {
                string = "Fmin = [" + Resource.getLabel("resultats_non_charges") + "]";
            } else {
                string = "";
            }
            // XF is appended only for yield design, and only when results are loaded or result
            // files exist.
            if (standardResultManager.getCalculable().getCalculationMethod() == CalculationMethod.YIELD_DESIGN &&
                    (standardResultManager.areResultsLoaded() || standardResultManager.resultFilesExist())) {
                string += "    XF = " + Tools.formatValue(standardResultManager.getCalculable().getXf(), GUIFactory.DECIMAL_FORMATTER_0000);
            }
            NewAdaptiveFontShape fontShape3 = new NewAdaptiveFontShape(string,
                            graphicalRectangle.getX() + (25 / zoomFactor),
                            -graphicalRectangle.getY() + graphicalRectangle.getHeight() - ((printDrawing ? 40 : 20) / zoomFactor),
                            AnchorLocation.BOTTOM_LEFT_CENTERED, g2d.getFont());

            // White at alpha 150 lets the drawing show through the legend. The frame runs from 65
            // to 12 pixels above the bottom (top at 65, height 53). Its width is the widest text
            // bound over zoom plus 12 pixels: a widest bound of 120 at zoom 2 gives 60 + 6 = 66
            // model units.
            g2d.setColor(Tools.getAlphaizedColor(Color.WHITE, 150));
            Rectangle2D frame = new Rectangle2D.Double(
                            graphicalRectangle.getX() + (20 / zoomFactor),
                            -graphicalRectangle.getY() + graphicalRectangle.getHeight() - ((printDrawing ? 130 : 65) / zoomFactor),
                            Tools.max(new double[]{fontShape1.getBounds(g2d).getWidth(), fontShape2.getBounds(g2d).getWidth(), fontShape3.getBounds(g2d).getWidth()})
                                    / zoomFactor + (12 / zoomFactor),
                            (printDrawing ? 106.0 : 53.0) / zoomFactor);
            // The frame is filled and outlined before the texts, so the texts are drawn over it.
            g2d.fill(frame);
            g2d.setColor(Color.BLACK);
            g2d.setStroke(new AdaptiveStroke(paintInfo));
            g2d.draw(frame);
            fontShape1.prepareGraphics2D(g2d, zoomFactor);
            fontShape1.fill(g2d);
            fontShape1.restoreGraphics2D(g2d);
            fontShape2.prepareGraphics2D(g2d, zoomFactor);
            fontShape2.fill(g2d);
            fontShape2.restoreGraphics2D(g2d);
            // Only the Fmin/XF line is red. The two lines above it use the black set for the frame
            // outline.
            g2d.setColor(Color.RED);
            fontShape3.prepareGraphics2D(g2d, zoomFactor);
            fontShape3.fill(g2d);
            fontShape3.restoreGraphics2D(g2d);

            // Restores the standard font so later painters using this Graphics2D do not inherit a
            // derived size or style.
            g2d.setFont(ProjectUtils.STANDARD_FONT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new painter on each call from the surface's runtime class: circle, polyline or
     * spiral. It returns null for any other FailureSurface subtype.
     */
    private static ExcentricPainter getPainter(FailureSurface failureSurface) {
        if (failureSurface instanceof FailureCircle) {
            return new FailureCirclePainter((FailureCircle) failureSurface);
        } else if (failureSurface instanceof FailurePolyline) {
            return new FailurePolylinePainter((FailurePolyline) failureSurface);
        } else if (failureSurface instanceof FailureSpiral) {
            return new FailureSpiralPainter((FailureSpiral) failureSurface);
        } else {
            return null;
        }
    }

}
