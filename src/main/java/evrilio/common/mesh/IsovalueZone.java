package evrilio.common.mesh;

import java.awt.Shape;
import java.awt.geom.Path2D;

import evrilio.common.ColorManager.ValuedColor;
import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Ensemble des parties de triangles d'une même couleur.
 */
public class IsovalueZone
{
    private final ValuedColor valuedColor;
    private final List2<IsovalueSubzone> subzones = new SmartList<IsovalueSubzone>();
    private Path2D.Double returnedArea = null;

    public IsovalueZone(ValuedColor valuedColor)
    {
        this.valuedColor = valuedColor;
    }

    public ValuedColor getValuedColor()
    {
        return valuedColor;
    }

    synchronized void add(IsovalueSubzone subzone)
    {
        subzones.add(subzone);
        // Drops the cached shape so that the next getReturnedArea includes the new subzone.
        returnedArea = null;
    }

    /**
     * Renvoie la surface de la zone, ordonnées inversées (pour le dessin, où l'axe vertical est
     * dirigé vers le bas).
     */
    public synchronized Shape getReturnedArea()
    {
        if (returnedArea == null)
        {
            // Non-zero winding makes overlapping subzones fill as one area instead of cancelling
            // each other.
            returnedArea = new Path2D.Double(Path2D.WIND_NON_ZERO);
            for (IsovalueSubzone subzone : subzones)
            {
                subzone.appendTo(returnedArea, true);
            }
        }
        // A copy is returned, so callers cannot change the cached path.
        return (Shape) returnedArea.clone();
    }
}
