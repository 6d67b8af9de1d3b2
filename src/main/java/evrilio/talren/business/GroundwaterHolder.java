/*
 * Gives read access to three point lists, groundwater, groundwater bottom and external
 * groundwater, each through a sequence, a count and an indexOf, alongside the hydraulic condition
 * type and the owning Staged.
 */
package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Objet portant des conditions hydrauliques : points de nappe, de fond de nappe et de nappe
 * exterieure.
 */
public interface GroundwaterHolder extends Modifiable, Nameable {

    Staged getStaged();

    HydraulicConditionType getHydraulicConditionType();

    Sequence<GroundwaterPoint> getGroundwaterPoints();

    int getGroundwaterPointCount();

    /**
     * indexOf is overloaded per point type, so the compile-time type of the argument picks the
     * list that is searched.
     */
    int indexOf(GroundwaterPoint groundwaterPoint);

    boolean isGroundwaterBottomDefined();

    Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints();

    int getGroundwaterBottomPointCount();

    int indexOf(GroundwaterBottomPoint groundwaterBottomPoint);

    boolean isExternalGroundwaterManuallyDefined();

    Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints();

    int getExternalGroundwaterPointCount();

    int indexOf(ExternalGroundwaterPoint externalGroundwaterPoint);

}
