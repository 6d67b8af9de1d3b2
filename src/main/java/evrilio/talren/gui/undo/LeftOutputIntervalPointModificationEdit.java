package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point gauche de l'intervalle de sortie d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class LeftOutputIntervalPointModificationEdit extends AbstractSituationPointModificationEdit
{
    public LeftOutputIntervalPointModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current coordinates and their entered flags are read here, so the edit must be built
        // before the point moves.
        super(situation, newPoint, situation.getLeftOutputIntervalPointX(), situation.getLeftOutputIntervalPointY(),
            situation.isLeftOutputIntervalPointXEntered(), situation.isLeftOutputIntervalPointYEntered(),
            "modifier_point_gauche_intervalle_sortie", "point_gauche_intervalle_sortie_modifie");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // All four fields are set together, so undo restores the coordinates and their entered
        // state as one.
        situation.setLeftOutputIntervalPointX(x);
        situation.setLeftOutputIntervalPointY(y);
        situation.setLeftOutputIntervalPointXEntered(xEntered);
        situation.setLeftOutputIntervalPointYEntered(yEntered);
    }
}
