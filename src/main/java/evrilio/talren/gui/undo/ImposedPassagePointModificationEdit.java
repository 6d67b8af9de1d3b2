package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import evrilio.talren.business.Situation;

/**
 * Deplacement annulable de le point de passage impose d'une situation. Les coordonnees deviennent saisies ; l'annulation
 * rend les anciennes valeurs et leur etat de saisie.
 */
public class ImposedPassagePointModificationEdit extends AbstractSituationPointModificationEdit
{
    public ImposedPassagePointModificationEdit(Situation situation, Point2D newPoint)
    {
        // The current coordinates and their entered flags are read here, so the edit must be built
        // before the point moves.
        super(situation, newPoint, situation.getImposedPassagePointX(), situation.getImposedPassagePointY(),
            situation.isImposedPassagePointXEntered(), situation.isImposedPassagePointYEntered(),
            "modifier_point_passage_impose", "point_passage_impose_modifie");
    }

    @Override
    protected void setPoint(Situation situation, double x, double y, boolean xEntered, boolean yEntered)
    {
        // All four fields are set together, so coordinates and entered state always change as one.
        situation.setImposedPassagePointX(x);
        situation.setImposedPassagePointY(y);
        situation.setImposedPassagePointXEntered(xEntered);
        situation.setImposedPassagePointYEntered(yEntered);
    }
}
