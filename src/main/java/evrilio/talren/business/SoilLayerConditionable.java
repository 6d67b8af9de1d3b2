package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Objet portant des conditions sur couches de sol (situation).
 */
public interface SoilLayerConditionable extends Modifiable, Nameable {

    Examinable getExaminable();

    /**
     * These conditions are combined for the situation by a SoilLayerConditionRelation, AND or OR.
     */
    Sequence<SoilLayerCondition> getSoilLayerConditions();

    int indexOf(SoilLayerCondition soilLayerCondition);

}
