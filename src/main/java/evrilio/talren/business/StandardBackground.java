/*
 * Places an image file under a drawing, at an origin with separate x and y scales, and keeps the
 * loaded raw image together with a display copy derived from it. The constructor reads the file
 * with ImageIO, falls back to Image.NULL_IMAGE if reading fails, then builds the display copy.
 * setTransparencyThreshold rebuilds that copy, and the importer does so as well after writing the
 * threshold field directly. Each setter notifies the owning Backgrounded only on a real change.
 * Selection bounds treat the origin as the upper-left corner, with the image extending right and
 * toward lower y, and give handles on each corner and edge; the painter helper hands the live
 * display image and origin to the view.
 */
package evrilio.talren.business;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.imageio.ImageIO;

import evrilio.common.Common;
import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class StandardBackground implements Background, ComplexPaintable<StandardBackground.StandardBackgroundPainterHelper>,
                                           XMLExportable<StandardBackground, StandardBackground.StandardBackgroundImporter> {

    /**
     * Owner told of changes; it also supplies the snap step that sizes the selection handles.
     */
    private final Backgrounded backgrounded;

    private final File imageFile;

    /**
     * Final, but moved in place by the setters; getOrigin hands out a copy, while the painter
     * helper returns this instance itself.
     */
    private final Point2D origin;

    /**
     * Model units per image pixel: the image spans width times xScale horizontally, so an 800
     * pixel wide image with xScale 0.5 covers 400 units.
     */
    private double xScale;
    private double yScale;

    private boolean enabled;

    /**
     * Compared with HSB brightness, which lies between 0 and 1; any negative value means no
     * transparency at all. At 0 only pure black pixels vanish, and at 1.0 every pixel does.
     */
    private double transparencyThreshold;


    /**
     * Kept unchanged so the display image can be rebuilt for each new threshold; image sizes and
     * selection geometry are taken from it.
     */
    private final BufferedImage rawImage;

    /**
     * Replaced on each threshold change and read by the painter helper when the view asks for it.
     */
    private BufferedImage usableImage;



    //
    // CONSTRUCTOR
    //
    public StandardBackground(Backgrounded backgrounded,
                              File imageFile) {

        this.backgrounded = backgrounded;

        if (imageFile == null) {
            // Thrown after backgrounded has been stored, but the object under construction is
            // never returned.
            throw new IllegalArgumentException ("Image file must be not null");
        }
        this.imageFile = imageFile;

        origin = new Point2D.Double();

        // A scale of 1.0 means one model unit per pixel.
        yScale = 1.0;
        xScale = 1.0;

        enabled = true;

        BufferedImage bufferedImage;
        try {
            bufferedImage = ImageIO.read(imageFile);
            // ImageIO.read returns null when no registered reader accepts the file, which is
            // handled like a read exception.
            if (bufferedImage == null) {
                Common.getLogger().warn("Image \""+imageFile.getAbsolutePath()+"\" cannot be read !");
                // Falling back to the shared null image keeps the object usable; isNullImage
                // reports this case.
                bufferedImage = Image.NULL_IMAGE;
            }
        } catch (Exception e) {
            Common.getLogger().warn("Image \""+imageFile.getAbsolutePath()+"\" cannot be read !");
            bufferedImage = Image.NULL_IMAGE;
        }

        rawImage = bufferedImage;
        // The threshold must be set before prepareUsableImage runs, because that method reads it;
        // with -1.0 the display image is the raw image itself.
        transparencyThreshold = -1.0;

        usableImage = prepareUsableImage();

    }




    /**
     * Méthode qui prépare l'image à transmettre à la vue.
     * Une image raw est chargée dans talren, mais celle-ci
     * est préparée avant d'être transmise à la vue.
     * @return une image prête à être utilisée
     */
    private BufferedImage prepareUsableImage() {
        // Si le seuil est négatif, l'image raw est utilisée
        if (transparencyThreshold < 0) {
            return rawImage;
        }
        // Si le seuil est >= 0, l'image est préparée telle que
        // les composantes luminantes inférieures ou égales au seuil
        // sont transparentes
        System.out.println (rawImage.toString());
        // Récupération de l'ensemble des informations pixels par pixel
        // de l'image en cours
        // Drawn first into an RGB image, any source (grey, indexed, with alpha) gives three
        // samples per pixel, in red, green, blue order.
        BufferedImage rgbImage = new BufferedImage(rawImage.getWidth(), rawImage.getHeight(),
                                                   BufferedImage.TYPE_INT_RGB);
        // The new RGB canvas starts out all zero, so transparent or translucent source pixels are
        // blended with black and count as dark.
        rgbImage.getGraphics().drawImage(rawImage, 0, 0, null);
        Raster sourceRaster = rgbImage.getRaster();
        // Passing null lets the raster allocate a fresh array of width times height times 3
        // samples.
        int[] sourceData = sourceRaster.getPixels(0,0,
                                                  sourceRaster.getWidth(),
                                                  sourceRaster.getHeight(),
                                                  (int[])null);
        BufferedImage newImage = new BufferedImage(rawImage.getWidth(), rawImage.getHeight(),
                                                   BufferedImage.TYPE_INT_ARGB);
        WritableRaster destinationRaster = newImage.getRaster();
        // For this ARGB raster the samples come back as red, green, blue, alpha per pixel, four
        // per pixel, so index i+3 is alpha.
        int[] destinationData = destinationRaster.getPixels(0,0,
                                                            destinationRaster.getWidth(),
                                                            destinationRaster.getHeight(),
                                                            (int[])null);
        // Two cursors walk the same pixel: sourceIndex advances by 3 and i by 4, so pixel 2 reads
        // source samples 6 to 8 and writes destination samples 8 to 11.
        int sourceIndex = 0;
        for (int i= 0 ; i < destinationData.length ; i+=4) {
            int red = sourceData[sourceIndex];
            int green = sourceData[sourceIndex+1];
            int blue = sourceData[sourceIndex+2];
            if (i == 16000000) {
                System.out.println(sourceIndex+" "+red+" "+green+" "+blue);
            }
            // Masque alpha : transparent si la luminosité est inférieure ou égale au seuil
            float[] colorFloats = Color.RGBtoHSB(red,green,blue,null);

            if (colorFloats[2] <= transparencyThreshold) {
                destinationData[i+3] = 0;
            } else {
                destinationData[i+3] = 255;
            }

            // Color channels are copied unchanged; only the alpha channel depends on the
            // threshold.
            destinationData[i] = red;
            destinationData[i+1] = green;
            destinationData[i+2] = blue;
            sourceIndex+=3;
            if (i == 16000000) {
                System.out.println(i+" "+destinationData[i]+" "+destinationData[i+1]+" "+destinationData[i+2]+" "+destinationData[i+3]);
            }
        }
        // Results go into a new image, so rawImage stays untouched and can serve the next
        // threshold.
        destinationRaster.setPixels(0,0,
                                    destinationRaster.getWidth(),
                                    destinationRaster.getHeight(),
                                    destinationData);
        return newImage;
    }



    //
    // GETTING METHODS
    //

    public Backgrounded getBackgrounded() {
        return backgrounded;
    }


    public File getImageFile() {
        return imageFile;
    }


    public Point2D getOrigin() {
        // A copy, so callers cannot move the background without going through a setter that
        // notifies the owner.
        return new Point2D.Double(origin.getX(),origin.getY());
    }


    public double getOriginX() {
        return origin.getX();
    }


    public double getOriginY() {
        return origin.getY();
    }


    public double getXScale() {
        return xScale;
    }


    public double getYScale() {
        return yScale;
    }


    public boolean isEnabled() {
        return enabled;
    }


    public double getTransparencyThreshold() {
        return transparencyThreshold;
    }


    /**
     * Pixel dimensions of the raw image, without scaling; after a failed read they are those of
     * the null image.
     */
    public int getImageWidth() {
        return rawImage.getWidth();
    }


    public int getImageHeight() {
        return rawImage.getHeight();
    }


    public boolean isNullImage() {
        // Identity comparison with the shared fallback instance set by the constructor.
        return rawImage == Image.NULL_IMAGE;
    }



    //
    // SETTING METHODS
    //

    public void setOrigin (Point2D origin) {
        if (origin == null) {
            throw new IllegalArgumentException("Origin must be not null");
        }

        // The owner is notified before the point moves and only if a coordinate differs;
        // setLocation copies the values, so the caller's point is not kept.
        if (this.origin.getX() != origin.getX() || this.origin.getY() != origin.getY()) {
            backgrounded.setAsModified(this);
        }

        this.origin.setLocation(origin);
    }


    public void setOrigin(double x, double y) {
        if (origin.getX() != x || origin.getY() != y) {
            backgrounded.setAsModified(this);
        }
        origin.setLocation(x, y);
    }


    public void setOriginX(double x) {
        if (origin.getX() != x) {
            backgrounded.setAsModified(this);
        }
        origin.setLocation(x, origin.getY());
    }


    public void setOriginY(double y) {
        if (origin.getY() != y) {
            backgrounded.setAsModified(this);
        }
        origin.setLocation(origin.getX(), y);
    }


    public void setXScale(double xScale) {
        if (this.xScale != xScale) {
            backgrounded.setAsModified(this);
        }
        this.xScale = xScale;
    }


    public void setYScale(double yScale) {
        if (this.yScale != yScale) {
            backgrounded.setAsModified(this);
        }
        this.yScale = yScale;
    }


    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            backgrounded.setAsModified(this);
        }
        this.enabled = enabled;
    }


    public void setTransparencyThreshold (double transparencyThreshold) {
        if (this.transparencyThreshold != transparencyThreshold) {
            backgrounded.setAsModified(this);
        }
        this.transparencyThreshold = transparencyThreshold;
        // Rebuilt on every call, even with an unchanged value, which costs a pass over every pixel
        // whenever the threshold is not negative.
        usableImage = prepareUsableImage();
    }


    //
    // ITEM METHODS
    //

    public String getName() {
        return Resource.getLabel("fond_carte");
    }

    public String getClassName() {
        return Resource.getLabel("fond_carte");
    }


    //
    // ComplexPaintable Implementation
    //

    public static interface StandardBackgroundPainterHelper extends ComplexPaintable.PainterHelper  {
        /**
         * Returns the prepared image, with transparency applied, rather than the raw one.
         */
        public java.awt.Image getUsableImage();
        public Point2D getOriginPoint();
    }



    public StandardBackgroundPainterHelper getPainterHelper() {

        // The anonymous helper reads the fields each time it is called, so it reflects later
        // threshold and origin changes without being recreated.
        return new StandardBackgroundPainterHelper() {

            public java.awt.Image getUsableImage() {

                return usableImage;
            }


            public Point2D getOriginPoint() {

                // The live internal point, not a copy; changing it here would bypass owner
                // notification.
                return origin;
            }


        };
    }

    //
    // Paintable Implementation
    //
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {

        return new DefaultGraphicalBounds(true);
    }


    /**
     * Picks the whole image or a single corner or edge handle for selection.
     */
    public static enum SelectionType { ALL_THE_BACKGROUND,
                                       UPPER_LEFT_CORNER,
                                       UPPER_RIGHT_CORNER,
                                       LOWER_LEFT_CORNER,
                                       LOWER_RIGHT_CORNER,
                                       UPPER_EDGE,
                                       LOWER_EDGE,
                                       LEFT_EDGE,
                                       RIGHT_EDGE };



    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {

        // Whole-image selection: the body rectangle plus all eight handles.
        return getSelectionBounds(paintInfo, SelectionType.ALL_THE_BACKGROUND);
    }


    public SelectionBounds getSelectionBounds(PaintInfo paintInfo,
                                              SelectionType selectionType) {

        // Origin is the upper-left corner and height is subtracted from y: origin (10, 50) with a
        // 200 by 100 image and both scales 0.5 gives upper right (110, 50), lower left (10, 0) and
        // lower right (110, 0).
        Point2D upperLeftCornerPoint  = origin;
        Point2D upperRightCornerPoint = new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale, origin.getY());
        Point2D lowerLeftCornerPoint  = new Point2D.Double(origin.getX(), origin.getY()-rawImage.getHeight()*yScale);
        Point2D lowerRightCornerPoint = new Point2D.Double(origin.getX()+rawImage.getWidth()*xScale, origin.getY()-rawImage.getHeight()*yScale);

        // Dividing by the zoom keeps handles the same size on screen: a snap step of 4 at zoom 2
        // gives a radius of 2 model units.
        double radius = backgrounded.getSnapToGeometryStep()/paintInfo.getZoomFactor();

        SelectionBounds upperLeftCornerBounds  = null;
        SelectionBounds upperRightCornerBounds = null;
        SelectionBounds lowerLeftCornerBounds  = null;
        SelectionBounds lowerRightCornerBounds = null;
        SelectionBounds upperEdgeBounds        = null;
        SelectionBounds lowerEdgeBounds        = null;
        SelectionBounds leftEdgeBounds         = null;
        SelectionBounds rightEdgeBounds        = null;

        // Each block builds its bounds for the whole-image case or for its own handle, and returns
        // at once in the latter, so later blocks never run for a single handle.
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.UPPER_LEFT_CORNER) {
            upperLeftCornerBounds = new RoundSelectionBounds(upperLeftCornerPoint,
                                                             radius);
            if (selectionType == SelectionType.UPPER_LEFT_CORNER) {
                return upperLeftCornerBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.UPPER_RIGHT_CORNER) {
            upperRightCornerBounds = new RoundSelectionBounds(upperRightCornerPoint,
                                                              radius);
            if (selectionType == SelectionType.UPPER_RIGHT_CORNER) {
                return upperRightCornerBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.LOWER_LEFT_CORNER) {
            lowerLeftCornerBounds = new RoundSelectionBounds(lowerLeftCornerPoint,
                                                             radius);
            if (selectionType == SelectionType.LOWER_LEFT_CORNER) {
                return lowerLeftCornerBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.LOWER_RIGHT_CORNER) {
            lowerRightCornerBounds = new RoundSelectionBounds(lowerRightCornerPoint,
                                                              radius);
            if (selectionType == SelectionType.LOWER_RIGHT_CORNER) {
                return lowerRightCornerBounds;
            }
        }
        AdaptiveStroke stroke = new AdaptiveStroke(backgrounded.getSnapToGeometryStep()*2,
                                                   BasicStroke.CAP_BUTT,
                                                   BasicStroke.JOIN_BEVEL,
                                                   paintInfo);
        // Edge handles are segments between two corners, widened by the same radius as the corner
        // handles.
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.UPPER_EDGE) {
            upperEdgeBounds = new SegmentSelectionBounds(upperLeftCornerPoint,
                                                         upperRightCornerPoint,
                                                         radius);
            if (selectionType == SelectionType.UPPER_EDGE) {
                return upperEdgeBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.LOWER_EDGE) {
            lowerEdgeBounds = new SegmentSelectionBounds(lowerLeftCornerPoint,
                                                         lowerRightCornerPoint,
                                                         radius);
            if (selectionType == SelectionType.LOWER_EDGE) {
                return lowerEdgeBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.LEFT_EDGE) {
            leftEdgeBounds = new SegmentSelectionBounds(upperLeftCornerPoint,
                                                        lowerLeftCornerPoint,
                                                        radius);
            if (selectionType == SelectionType.LEFT_EDGE) {
                return leftEdgeBounds;
            }
        }
        if (selectionType == SelectionType.ALL_THE_BACKGROUND || selectionType == SelectionType.RIGHT_EDGE) {
            rightEdgeBounds = new SegmentSelectionBounds(upperRightCornerPoint,
                                                         lowerRightCornerPoint,
                                                         radius);
            if (selectionType == SelectionType.RIGHT_EDGE) {
                return rightEdgeBounds;
            }
        }
        Rectangle2D rectangle = new Rectangle2D.Double();
        // setFrameFromDiagonal orders the coordinates itself, so the rectangle stays valid even
        // with negative scales.
        rectangle.setFrameFromDiagonal(upperLeftCornerPoint, lowerRightCornerPoint);
        // Reached only for the whole-image case, where all eight handles are non-null.
        return new CompoundSelectionBounds(new ShapeSelectionBounds(rectangle),
                                           upperLeftCornerBounds,
                                           upperRightCornerBounds,
                                           lowerLeftCornerBounds,
                                           lowerRightCornerBounds,
                                           upperEdgeBounds,
                                           lowerEdgeBounds,
                                           leftEdgeBounds,
                                           rightEdgeBounds);
    }


    public String getPaintName() {
        return Resource.getLabel("fond_plan");
    }



    public ControlSet getControls (ControlSet controlSet) {

        // No checks are added; the set comes back unchanged.
        return controlSet;
    }


    public boolean shouldRemoveResultFiles(Situation situation) {

        return true;
    }



    //
    // XML Import/Export
    //

    public SmartElement exportToXML(String elementName) {

        SmartElement element = new DefaultSmartElement(elementName);

        element.setAttribute2("type", this.getClass().getSimpleName());
        // The absolute path is stored, so if the file is gone on reload the constructor falls back
        // to the null image.
        element.setAttribute2("imageFile", imageFile.getAbsolutePath());
        // Only parameters are written; both images are rebuilt from the file on import.
        element.addContent2(XMLUtils.exportToXML(origin,"origin"));
        element.setAttribute2("xScale", xScale);
        element.setAttribute2("yScale", yScale);
        element.setAttribute2("enabled", enabled);
        element.setAttribute2("transparencyThreshold", transparencyThreshold);
        return element;
    }



    public static class StandardBackgroundImporter implements XMLImporter<StandardBackground> {

        public StandardBackground importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {

            // The constructor already reads the image and builds a display copy with threshold
            // -1.0; the fields set next bypass the setters, so the owner is not notified during
            // import.
            StandardBackground background = new StandardBackground((Backgrounded)referenceContainer.getReference("backgrounded"),
                                                                   new File(element.getAttributeValue2("imageFile")));
            background.origin.setLocation(XMLUtils.importPointFromXML(element.getChild2("origin")));
            background.xScale = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "xScale");
            background.yScale = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "yScale");
            background.enabled = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "enabled");
            // Files without this attribute get -1.0, that is, no transparency.
            background.transparencyThreshold = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "transparencyThreshold", -1.0);
            // Needed because the constructor built the display image before the imported threshold
            // was known.
            background.usableImage = background.prepareUsableImage();
            return background;
        }

    }

}
