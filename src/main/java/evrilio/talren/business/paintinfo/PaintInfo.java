/*
 * Read-only view of the drawing state: it exposes only getters, so painted objects can read zoom,
 * bounds, selection and failure-surface display settings but not change them.
 */
package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;

/**
 * Etat de dessin transmis aux objets dessinables ; construit par {@link PaintInfoBuilder}.
 */
public interface PaintInfo {

    double getZoomFactor();

    double getTransparencyLevel();

    double getInferiorBoundFValue();

    double getSuperiorBoundFValue();

    boolean isShowAllFailureSurfaces();

    boolean isInferiorBoundEnabled();

    boolean isSuperiorBoundEnabled();

    boolean isThumbnailDrawing();

    boolean isPrintDrawing();

    Dimension getPaintZoneDimensions();

    Paintable getSelectedPaintable();

    AffineTransform getCurrentAffineTransform();

    /**
     * Uses java.awt.Point, so the mouse position has integer coordinates, unlike the
     * double-precision real bounds.
     */
    Point getMousePosition();

    Rectangle2D getRealBounds();

    Envelope getEnvelope();

    FailureSurface getCriticalFailureSurface();

    FailureSurface getSelectedFailureSurface();

    Color getFailureSurfaceColor();

}
