/*
 * Assembles the rendering settings passed to painting code: a private mutable PaintInfo
 * implementation is created with a fixed zoom factor, filled through chained setters and handed
 * out by build. Because build returns the held instance rather than a copy, setters called after
 * build still change the object already returned, and starting a builder from an existing
 * DefaultPaintInfo edits that very object. Settings from any other PaintInfo implementation are
 * copied field by field into a new instance.
 */
package evrilio.talren.business.paintinfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.talren.business.Envelope;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.Renderer;

public class PaintInfoBuilder {

    // Nested classes ********************************************************

    private static class DefaultPaintInfo implements PaintInfo {

        // Fields ************************************************************

        private final double zoomFactor;
        /**
         * Stored without range checking; any double is kept as given.
         */
        private double transparencyLevel;
        /**
         * No ordering between the two bounds is enforced, and the enabled flags are kept
         * independently of the values.
         */
        private double inferiorBoundFValue, superiorBoundFValue;
        private boolean showAllFailureSurfaces;
        private boolean inferiorBoundEnabled, superiorBoundEnabled;
        private boolean thumbnailDrawing;
        private boolean printDrawing;
        private Dimension paintZoneDimensions;
        private Paintable selectedPaintable;
        private AffineTransform currentAffineTransform;
        private Point mousePosition;
        /**
         * Visible area in real coordinates; setRealBoundsFrom can derive it from a transform and a
         * paint zone size.
         */
        private Rectangle2D realBounds;
        private Envelope envelope;
        private FailureSurface criticalFailureSurface;
        private FailureSurface selectedFailureSurface;
        private Color failureSurfaceColor;

        // Constructor *******************************************************

        private DefaultPaintInfo(double zoomFactor) {
            this.zoomFactor = zoomFactor;
            // Defaults are zero for numbers, false for flags and null for every object, so readers
            // must handle null until the matching setter has run.
            transparencyLevel = 0.;
            inferiorBoundFValue = 0.;
            superiorBoundFValue = 0.;
            showAllFailureSurfaces = false;
            inferiorBoundEnabled = false;
            superiorBoundEnabled = false;
            thumbnailDrawing = false;
            printDrawing = false;
            paintZoneDimensions = null;
            selectedPaintable = null;
            currentAffineTransform = null;
            mousePosition = null;
            realBounds = null;
            envelope = null;
            criticalFailureSurface = null;
            selectedFailureSurface = null;
            failureSurfaceColor = null;
        }

        // Getters and setters ***********************************************

        public double getZoomFactor() {
            return zoomFactor;
        }

        public double getTransparencyLevel() {
            return transparencyLevel;
        }

        /**
         * Private setters are still reachable from PaintInfoBuilder because an enclosing class can
         * use private members of its nested classes.
         */
        private void setTransparencyLevel(double transparencyLevel) {
            this.transparencyLevel = transparencyLevel;
        }

        public double getInferiorBoundFValue() {
            return inferiorBoundFValue;
        }

        private void setInferiorBoundFValue(double inferiorBoundFValue) {
            this.inferiorBoundFValue = inferiorBoundFValue;
        }

        public double getSuperiorBoundFValue() {
            return superiorBoundFValue;
        }

        private void setSuperiorBoundFValue(double superiorBoundFValue) {
            this.superiorBoundFValue = superiorBoundFValue;
        }

        public boolean isShowAllFailureSurfaces() {
            return showAllFailureSurfaces;
        }

        private void setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
            this.showAllFailureSurfaces = showAllFailureSurfaces;
        }

        public boolean isInferiorBoundEnabled() {
            return inferiorBoundEnabled;
        }

        private void setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
            this.inferiorBoundEnabled = inferiorBoundEnabled;
        }

        public boolean isSuperiorBoundEnabled() {
            return superiorBoundEnabled;
        }

        private void setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
            this.superiorBoundEnabled = superiorBoundEnabled;
        }

        public boolean isThumbnailDrawing() {
            return thumbnailDrawing;
        }

        private void setThumbnailDrawing(boolean thumbnailDrawing) {
            this.thumbnailDrawing = thumbnailDrawing;
        }

        public boolean isPrintDrawing() {
            return printDrawing;
        }

        private void setPrintDrawing(boolean printDrawing) {
            this.printDrawing = printDrawing;
        }

        public Dimension getPaintZoneDimensions() {
            return paintZoneDimensions;
        }

        private void setPaintZoneDimensions(Dimension paintZoneDimensions) {
            this.paintZoneDimensions = paintZoneDimensions;
        }

        public Paintable getSelectedPaintable() {
            return selectedPaintable;
        }

        private void setSelectedPaintable(Paintable selectedPaintable) {
            this.selectedPaintable = selectedPaintable;
        }

        public AffineTransform getCurrentAffineTransform() {
            return currentAffineTransform;
        }

        private void setCurrentAffineTransform(AffineTransform currentAffineTransform) {
            this.currentAffineTransform = currentAffineTransform;
        }

        public Point getMousePosition() {
            return mousePosition;
        }

        private void setMousePosition(Point mousePosition) {
            this.mousePosition = mousePosition;
        }

        public Rectangle2D getRealBounds() {
            return realBounds;
        }

        private void setRealBounds(Rectangle2D realBounds) {
            this.realBounds = realBounds;
        }

        public Envelope getEnvelope() {
            return envelope;
        }

        private void setEnvelope(Envelope envelope) {
            this.envelope = envelope;
        }

        public FailureSurface getCriticalFailureSurface() {
            return criticalFailureSurface;
        }

        private void setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
            this.criticalFailureSurface = criticalFailureSurface;
        }

        public FailureSurface getSelectedFailureSurface() {
            return selectedFailureSurface;
        }

        private void setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
            this.selectedFailureSurface = selectedFailureSurface;
        }

        public Color getFailureSurfaceColor() {
            return failureSurfaceColor;
        }

        private void setFailureSurfaceColor(Color failureSurfaceColor) {
            this.failureSurfaceColor = failureSurfaceColor;
        }

    }

    // Fields ****************************************************************

    private final DefaultPaintInfo paintInfo;

    // Constructors **********************************************************

    private PaintInfoBuilder(double zoomFactor) {
        paintInfo = new DefaultPaintInfo(zoomFactor);
    }

    private PaintInfoBuilder(PaintInfo paintInfo) {
        // A DefaultPaintInfo is adopted as is, so the builder edits the caller's object in place
        // rather than a copy.
        if (paintInfo instanceof DefaultPaintInfo) {
            this.paintInfo = (DefaultPaintInfo) paintInfo;
        } else {
            // Any other implementation is copied into a fresh instance, storing the objects its
            // getters return without cloning them. A null argument fails here with
            // NullPointerException, since instanceof is false for null.
            this.paintInfo = new DefaultPaintInfo(paintInfo.getZoomFactor());
            this.paintInfo.setTransparencyLevel(paintInfo.getTransparencyLevel());
            this.paintInfo.setInferiorBoundFValue(paintInfo.getInferiorBoundFValue());
            this.paintInfo.setSuperiorBoundFValue(paintInfo.getSuperiorBoundFValue());
            this.paintInfo.setShowAllFailureSurfaces(paintInfo.isShowAllFailureSurfaces());
            this.paintInfo.setInferiorBoundEnabled(paintInfo.isInferiorBoundEnabled());
            this.paintInfo.setSuperiorBoundEnabled(paintInfo.isSuperiorBoundEnabled());
            this.paintInfo.setThumbnailDrawing(paintInfo.isThumbnailDrawing());
            this.paintInfo.setPrintDrawing(paintInfo.isPrintDrawing());
            this.paintInfo.setPaintZoneDimensions(paintInfo.getPaintZoneDimensions());
            this.paintInfo.setSelectedPaintable(paintInfo.getSelectedPaintable());
            this.paintInfo.setCurrentAffineTransform(paintInfo.getCurrentAffineTransform());
            this.paintInfo.setMousePosition(paintInfo.getMousePosition());
            this.paintInfo.setRealBounds(paintInfo.getRealBounds());
            this.paintInfo.setEnvelope(paintInfo.getEnvelope());
            this.paintInfo.setCriticalFailureSurface(paintInfo.getCriticalFailureSurface());
            this.paintInfo.setSelectedFailureSurface(paintInfo.getSelectedFailureSurface());
            this.paintInfo.setFailureSurfaceColor(paintInfo.getFailureSurfaceColor());
        }
    }

    // Builder ***************************************************************

    public PaintInfoBuilder setTransparencyLevel(double transparencyLevel) {
        // Each builder setter writes straight into the held instance and returns this for
        // chaining, e.g. builder(1.).setThumbnailDrawing(true).setPrintDrawing(false).build().
        paintInfo.setTransparencyLevel(transparencyLevel);
        return this;
    }

    public PaintInfoBuilder setInferiorBoundFValue(double inferiorBoundFValue) {
        paintInfo.setInferiorBoundFValue(inferiorBoundFValue);
        return this;
    }

    public PaintInfoBuilder setSuperiorBoundFValue(double superiorBoundFValue) {
        paintInfo.setSuperiorBoundFValue(superiorBoundFValue);
        return this;
    }

    public PaintInfoBuilder setShowAllFailureSurfaces(boolean showAllFailureSurfaces) {
        paintInfo.setShowAllFailureSurfaces(showAllFailureSurfaces);
        return this;
    }

    public PaintInfoBuilder setInferiorBoundEnabled(boolean inferiorBoundEnabled) {
        paintInfo.setInferiorBoundEnabled(inferiorBoundEnabled);
        return this;
    }

    public PaintInfoBuilder setSuperiorBoundEnabled(boolean superiorBoundEnabled) {
        paintInfo.setSuperiorBoundEnabled(superiorBoundEnabled);
        return this;
    }

    public PaintInfoBuilder setThumbnailDrawing(boolean thumbnailDrawing) {
        paintInfo.setThumbnailDrawing(thumbnailDrawing);
        return this;
    }

    public PaintInfoBuilder setPrintDrawing(boolean printDrawing) {
        paintInfo.setPrintDrawing(printDrawing);
        return this;
    }

    public PaintInfoBuilder setPaintZoneDimensions(Dimension paintZoneDimensions) {
        paintInfo.setPaintZoneDimensions(paintZoneDimensions);
        return this;
    }

    public PaintInfoBuilder setSelectedPaintable(Paintable selectedPaintable) {
        paintInfo.setSelectedPaintable(selectedPaintable);
        return this;
    }

    public PaintInfoBuilder setCurrentAffineTransform(AffineTransform currentAffineTransform) {
        // Only stores the transform; real bounds are not updated, so call setRealBoundsFrom or
        // setRealBounds as well when the view changes.
        paintInfo.setCurrentAffineTransform(currentAffineTransform);
        return this;
    }

    public PaintInfoBuilder setMousePosition(Point mousePosition) {
        paintInfo.setMousePosition(mousePosition);
        return this;
    }

    public PaintInfoBuilder setRealBounds(Rectangle2D realBounds) {
        paintInfo.setRealBounds(realBounds);
        return this;
    }

    public PaintInfoBuilder setRealBoundsFrom(AffineTransform currentAffineTransform, Dimension paintZoneDimensions) {
        // Asks Renderer for the real coordinates of pixel (0,0) under the given transform and zone
        // size and uses the result as the rectangle's origin; a null dimension fails here.
        Point2D topLeft = Renderer.getRealCoordinates(
                new Point(),
                currentAffineTransform,
                paintZoneDimensions.width,
                paintZoneDimensions.height
        );
        // Width and height are the zone's pixel size divided by the transform's scale factors,
        // e.g. an 800x600 zone at scale 2 on both axes gives 400x300 real units, and a zero scale
        // yields an infinite extent. Neither the transform nor the dimensions are stored, only the
        // resulting bounds.
        paintInfo.setRealBounds(new Rectangle2D.Double(
                topLeft.getX(),
                topLeft.getY(),
                paintZoneDimensions.getWidth() / currentAffineTransform.getScaleX(),
                paintZoneDimensions.getHeight() / currentAffineTransform.getScaleY()
        ));
        return this;
    }

    public PaintInfoBuilder setEnvelope(Envelope envelope) {
        paintInfo.setEnvelope(envelope);
        return this;
    }

    public PaintInfoBuilder setCriticalFailureSurface(FailureSurface criticalFailureSurface) {
        paintInfo.setCriticalFailureSurface(criticalFailureSurface);
        return this;
    }

    public PaintInfoBuilder setSelectedFailureSurface(FailureSurface selectedFailureSurface) {
        paintInfo.setSelectedFailureSurface(selectedFailureSurface);
        return this;
    }

    public PaintInfoBuilder setFailureSurfaceColor(Color failureSurfaceColor) {
        paintInfo.setFailureSurfaceColor(failureSurfaceColor);
        return this;
    }

    // Helpers ***************************************************************

    public PaintInfo build() {
        // Can be called more than once; each call hands back the identical object, so two built
        // results are always the same reference.
        return paintInfo;
    }

    // Statics ***************************************************************

    public static PaintInfoBuilder builder(double zoomFactor) {
        // Starts from the constructor defaults with the given zoom factor.
        return new PaintInfoBuilder(zoomFactor);
    }

    public static PaintInfoBuilder builder(PaintInfo paintInfo) {
        // Continues from an existing PaintInfo; the constructor decides whether that object is
        // edited in place or copied.
        return new PaintInfoBuilder(paintInfo);
    }

}
