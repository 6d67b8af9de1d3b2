package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.talren.business.SoilLayer;

/**
 * Slice of a sliced failure surface, with the values computed at its base.
 */
public interface Slice {

    double getWidth();

    /**
     * Never null for a slice made by SliceBuilder, since build() rejects a missing base point.
     */
    ImmutablePoint getBasePoint();

    double getBaseAngle();

    double getWeight();

    double getGravityCenterLevel();

    /**
     * @return the soil layer at the slice base, or null if there is none
     */
    SoilLayer getBaseSoilLayer();

    double getBasePorePressure();

    double getBaseExternalWaterPressure();

    double getRds();

    double getBaseTotalStress();

    double getBaseShearStress();

}
