package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point de depart de la zone de recherche manuelle d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class ManualSearchAreaLocationModificationEdit extends AbstractSituationPointModificationEdit
{
    public ManualSearchAreaLocationModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current start point and both entered flags are read before the change, so undo can
        // restore coordinates and flags exactly.
        super(situation, newPoint, situation.getStartPointX(), situation.getStartPointY(),
            situation.isStartPointXEntered(), situation.isStartPointYEntered(),
            "modifier_zone_recherche_manuelle", "zone_recherche_manuelle_modifiee");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // Coordinates and flags are written together so the point never mixes values from two
        // states.
        situation.setStartPointX(x);
        situation.setStartPointY(y);
        situation.setStartPointXEntered(xEntered);
        situation.setStartPointYEntered(yEntered);
    }
}
