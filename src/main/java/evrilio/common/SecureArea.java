/*
 * Wraps java.awt.geom.Area so that building from a shape and the four set operations (union,
 * subtraction, intersection and exclusive or) catch RuntimeException and InternalError. Each
 * caught failure is written to the log as a warning instead of reaching the caller. Only these
 * four operations are synchronized on the instance.
 */
package evrilio.common;

import java.awt.Shape;
import java.awt.geom.Area;

/**
 * Aire dont les opérations ensemblistes ne lèvent pas d'erreur sur des formes dégénérées : une
 * opération qui échoue laisse l'aire inchangée et est notée dans le journal. Les opérations sont
 * synchronisées.
 */
public class SecureArea extends Area
{
    public SecureArea()
    {
        super();
    }

    public SecureArea(Shape shape)
    {
        // The superclass call has to come first in the constructor, so the shape passes through a
        // static helper that cannot throw the caught error types.
        super(safeArea(shape));
    }

    private static Shape safeArea(Shape shape)
    {
        try
        {
            // Other Throwable types, such as errors other than InternalError, still propagate to
            // the caller.
            return new Area(shape);
        }
        catch (RuntimeException | InternalError e)
        {
            Common.getLogger().warn("Area could not be built from shape (" + e + ")");
            // On failure the new area starts empty instead of the constructor throwing.
            return new Area();
        }
    }

    @Override
    public synchronized void add(Area area)
    {
        try
        {
            // Synchronizing on this instance means concurrent operations on the same area run one
            // after another.
            super.add(area);
        }
        catch (RuntimeException | InternalError e)
        {
            Common.getLogger().warn("Area union failed (" + e + ")");
        }
    }

    @Override
    public synchronized void subtract(Area area)
    {
        try
        {
            super.subtract(area);
        }
        catch (RuntimeException | InternalError e)
        {
            Common.getLogger().warn("Area subtraction failed (" + e + ")");
        }
    }

    @Override
    public synchronized void intersect(Area area)
    {
        try
        {
            super.intersect(area);
        }
        catch (RuntimeException | InternalError e)
        {
            Common.getLogger().warn("Area intersection failed (" + e + ")");
        }
    }

    @Override
    public synchronized void exclusiveOr(Area area)
    {
        try
        {
            super.exclusiveOr(area);
        }
        catch (RuntimeException | InternalError e)
        {
            Common.getLogger().warn("Area exclusive or failed (" + e + ")");
        }
    }
}
