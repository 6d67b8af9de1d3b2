package evrilio.common.mesh;

import java.awt.Shape;
import java.awt.geom.Path2D;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Zones d'isovaleurs rangées par couleur : chaque partie de triangle ajoutée rejoint la zone de
 * sa couleur.
 */
public class IsovalueZoneMap
{
    /**
     * Les zones, une par instance de couleur (les couleurs sont comparées par référence).
     */
    private final List2<IsovalueZone> zones = new SmartList<IsovalueZone>();

    /**
     * Vrai quand le calcul des zones a eu lieu mais n'a rien donné.
     */
    private boolean emptyButCalculated = false;

    public synchronized void setEmptyButCalculated(boolean emptyButCalculated)
    {
        this.emptyButCalculated = emptyButCalculated;
    }

    public synchronized void add(IsovalueSubzone subzone)
    {
        IsovalueZone zone = null;
        // This is a linear search, so its cost grows with the number of colors.
        for (IsovalueZone existingZone : zones)
        {
            // Colors are compared by reference: two equal but distinct instances give two separate
            // zones.
            if (existingZone.getValuedColor() == subzone.getValuedColor())
            {
                zone = existingZone;
                break;
            }
        }
        if (zone == null)
        {
            zone = new IsovalueZone(subzone.getValuedColor());
            zones.add(zone);
        }
        zone.add(subzone);
    }

    /**
     * Renvoie les zones, dans l'ordre où leur couleur est apparue.
     */
    public synchronized Sequence<IsovalueZone> getIsovalueZones()
    {
        return zones.cloneSequence();
    }

    /**
     * Renvoie la surface de toutes les zones, ordonnées inversées.
     */
    public synchronized Shape getReturnedTotalArea()
    {
        Path2D.Double totalArea = new Path2D.Double(Path2D.WIND_NON_ZERO);
        for (IsovalueZone zone : zones)
        {
            // Each zone returns a copy, so appending leaves its cache untouched; without
            // connecting, each subzone stays a separate closed outline.
            totalArea.append(zone.getReturnedArea(), false);
        }
        return totalArea;
    }
}
