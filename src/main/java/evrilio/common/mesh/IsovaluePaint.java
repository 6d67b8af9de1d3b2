/*
 * Paints the container's triangles by interpolating each pixel's value from the triangle's corner
 * values and coloring it with the container's gradient. Each call to createContext reads the
 * triangles and gradient at that moment and moves the corners to device space once. getRaster then
 * fills each requested tile triangle by triangle. Pixels covered by no triangle stay fully
 * transparent, and where triangles overlap, the later one in the sequence wins.
 */
package evrilio.common.mesh;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import evrilio.common.GradientManager;
import evrilio.common.Sequence;

/**
 * Peinture en dégradé des triangles d'isovaleurs : en chaque pixel, la valeur est interpolée
 * linéairement entre les valeurs des sommets du triangle qui le contient, puis colorée par le
 * dégradé du conteneur. Les triangles sont dessinés ordonnées inversées, comme les surfaces des
 * zones ; hors des triangles, rien n'est peint.
 */
public class IsovaluePaint implements Paint
{
    private final IsovalueContainer container;

    public IsovaluePaint(IsovalueContainer container)
    {
        this.container = container;
    }

    public int getTransparency()
    {
        return Transparency.TRANSLUCENT;
    }

    public PaintContext createContext(ColorModel colorModel, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform transform, RenderingHints hints)
    {
        return new IsovaluePaintContext(container.getIsovalueTriangles(), container.getGradientManager(), transform);
    }

    private static class IsovaluePaintContext implements PaintContext
    {
        private final GradientManager gradientManager;
        private final double[][] deviceCorners;
        private final double[][] values;

        private IsovaluePaintContext(Sequence<IsovalueTriangle> triangles, GradientManager gradientManager, AffineTransform transform)
        {
            this.gradientManager = gradientManager;
            deviceCorners = new double[triangles.size()][];
            values = new double[triangles.size()][];
            int i = 0;
            for (IsovalueTriangle triangle : triangles)
            {
                // The y coordinates are negated before the transform, so a larger user y lands
                // higher on screen; corners are stored as x, y pairs.
                double[] corners = new double[] {
                    triangle.getPoint1().getX(), -triangle.getPoint1().getY(),
                    triangle.getPoint2().getX(), -triangle.getPoint2().getY(),
                    triangle.getPoint3().getX(), -triangle.getPoint3().getY()};
                // Transforms the three points in place, overwriting the user coordinates with
                // device coordinates.
                transform.transform(corners, 0, corners, 0, 3);
                deviceCorners[i] = corners;
                values[i] = new double[] {triangle.getValue1(), triangle.getValue2(), triangle.getValue3()};
                i++;
            }
        }

        public void dispose()
        {
        }

        public ColorModel getColorModel()
        {
            return ColorModel.getRGBdefault();
        }

        public Raster getRaster(int x, int y, int w, int h)
        {
            WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
            // With no gradient, the blank raster is returned, which is all zeros and so fully
            // transparent in the default ARGB model.
            if (gradientManager == null)
            {
                return raster;
            }
            int[] pixels = new int[w * h];
            for (int t = 0; t < deviceCorners.length; t++)
            {
                double[] c = deviceCorners[t];
                // Twice the signed area of the device triangle; zero means collinear corners,
                // which are skipped so the divisions below never divide by zero.
                double determinant = (c[3] - c[5]) * (c[0] - c[4]) + (c[4] - c[2]) * (c[1] - c[5]);
                if (determinant == 0)
                {
                    continue;
                }
                // The triangle's bounding box is clipped to the tile; for example, with x = 100
                // and w = 50, columns stay within 100 to 149.
                int xMin = Math.max(x, (int) Math.floor(Math.min(c[0], Math.min(c[2], c[4]))));
                int xMax = Math.min(x + w - 1, (int) Math.ceil(Math.max(c[0], Math.max(c[2], c[4]))));
                int yMin = Math.max(y, (int) Math.floor(Math.min(c[1], Math.min(c[3], c[5]))));
                int yMax = Math.min(y + h - 1, (int) Math.ceil(Math.max(c[1], Math.max(c[3], c[5]))));
                for (int py = yMin; py <= yMax; py++)
                {
                    for (int px = xMin; px <= xMax; px++)
                    {
                        double centerX = px + 0.5;
                        double centerY = py + 0.5;
                        // Barycentric weights of corners 1 and 2 at the pixel center, with l3
                        // completing them to 1; at corner 3, l1 = l2 = 0 and l3 = 1, so the value
                        // is exactly value3.
                        double l1 = ((c[3] - c[5]) * (centerX - c[4]) + (c[4] - c[2]) * (centerY - c[5])) / determinant;
                        double l2 = ((c[5] - c[1]) * (centerX - c[4]) + (c[0] - c[4]) * (centerY - c[5])) / determinant;
                        double l3 = 1.0 - l1 - l2;
                        // Une petite tolérance couvre les pixels qui tombent sur les côtés communs
                        if (l1 < -1e-6 || l2 < -1e-6 || l3 < -1e-6)
                        {
                            continue;
                        }
                        Color color = gradientManager.getColorForValue(l1 * values[t][0] + l2 * values[t][1] + l3 * values[t][2], true);
                        // The index is relative to the tile origin, and a later triangle
                        // overwrites a pixel that an earlier one already set.
                        pixels[(py - y) * w + (px - x)] = color.getRGB();
                    }
                }
            }
            // Packed int ARGB values match the data elements of the default RGB color model.
            raster.setDataElements(0, 0, w, h, pixels);
            return raster;
        }
    }
}
