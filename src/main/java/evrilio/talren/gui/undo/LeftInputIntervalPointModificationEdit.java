package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point gauche de l'intervalle d'entree d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class LeftInputIntervalPointModificationEdit extends AbstractSituationPointModificationEdit
{
    public LeftInputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current coordinates and their entered flags are read here, so the edit must be built
        // before the point moves.
        super(situation, newPoint, situation.getLeftInputIntervalPointX(), situation.getLeftInputIntervalPointY(),
            situation.isLeftInputIntervalPointXEntered(), situation.isLeftInputIntervalPointYEntered(),
            "modifier_point_gauche_intervalle_entree", "point_gauche_intervalle_entree_modifie");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // All four fields are set together, so undo restores the coordinates and their entered
        // state as one.
        situation.setLeftInputIntervalPointX(x);
        situation.setLeftInputIntervalPointY(y);
        situation.setLeftInputIntervalPointXEntered(xEntered);
        situation.setLeftInputIntervalPointYEntered(yEntered);
    }
}
