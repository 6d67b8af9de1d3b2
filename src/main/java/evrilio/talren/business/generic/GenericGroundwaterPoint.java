package evrilio.talren.business.generic;

/**
 * Point de nappe ; porte l'angle des lignes equipotentielles.
 */
public interface GenericGroundwaterPoint extends GenericMixedGroundwaterPoint {

    /**
     * Only this kind carries an angle; bottom and external points have none.
     */
    double getAngle();

}
