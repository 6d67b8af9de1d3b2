package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point droit de l'intervalle d'entree d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class RightInputIntervalPointModificationEdit extends AbstractSituationPointModificationEdit
{
    public RightInputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current right input point and both entered flags are read before the change, so undo
        // can restore coordinates and flags exactly.
        super(situation, newPoint, situation.getRightInputIntervalPointX(), situation.getRightInputIntervalPointY(),
            situation.isRightInputIntervalPointXEntered(), situation.isRightInputIntervalPointYEntered(),
            "modifier_point_droit_intervalle_entree", "point_droit_intervalle_entree_modifie");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // Coordinates and flags are written together so the point never mixes values from two
        // states.
        situation.setRightInputIntervalPointX(x);
        situation.setRightInputIntervalPointY(y);
        situation.setRightInputIntervalPointXEntered(xEntered);
        situation.setRightInputIntervalPointYEntered(yEntered);
    }
}
