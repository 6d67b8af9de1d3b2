/*
 * Mutable width and height held as doubles, for code that expects java.awt.geom.Dimension2D.
 * setSize replaces both values, and toString names the runtime class, so subclasses print their
 * own name.
 */
package evrilio.common;

/**
 * Dimensions (largeur, hauteur) en nombres réels.
 */
public class Dimension2D extends java.awt.geom.Dimension2D
{
    private double width;
    private double height;

    public Dimension2D(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public double getWidth()
    {
        return width;
    }

    @Override
    public double getHeight()
    {
        return height;
    }

    @Override
    public void setSize(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[width=" + width + ",height=" + height + "]";
    }
}
