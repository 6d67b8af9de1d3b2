package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point droit de l'intervalle de sortie d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class RightOutputIntervalPointModificationEdit extends AbstractSituationPointModificationEdit
{
    public RightOutputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current right output point and both entered flags are read before the change, so
        // undo can restore coordinates and flags exactly.
        super(situation, newPoint, situation.getRightOutputIntervalPointX(), situation.getRightOutputIntervalPointY(),
            situation.isRightOutputIntervalPointXEntered(), situation.isRightOutputIntervalPointYEntered(),
            "modifier_point_droit_intervalle_sortie", "point_droit_intervalle_sortie_modifie");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // Coordinates and flags are written together so the point never mixes values from two
        // states.
        situation.setRightOutputIntervalPointX(x);
        situation.setRightOutputIntervalPointY(y);
        situation.setRightOutputIntervalPointXEntered(xEntered);
        situation.setRightOutputIntervalPointYEntered(yEntered);
    }
}
