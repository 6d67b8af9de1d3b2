package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.soilaction.LoadSignature;
import evrilio.talren.business.soilaction.ReinforcementSignature;

/**
 * Objet examine par les calculs de ses situations (la phase) : conditions hydrauliques, maillage,
 * activation des polygones et des actions, coefficients ru et multiplicateurs de q, enveloppe.
 */
public interface Examinable extends GroundwaterHolder, Meshable, Commentable, Controllable {

    /**
     * Also declared by GroundwaterHolder and Meshable, so one implementation satisfies all three.
     */
    Staged getStaged();

    Situation getSituation(int index);

    Sequence<Situation> getSituations();

    int getSituationCount();

    void addSituation(Situation situation, int index);

    void removeSituation(int index);

    boolean isRuValueByLayer();

    double getRuValueForLayer(SoilLayer soilLayer);

    boolean isQMultiplicatorEnabled();

    double getQMultiplicatorForLoad(LoadSignature load);

    int getCalculationSubdivisionCount();

    boolean isEnvelopeManuallyDefined();

    Sequence<Segment> getEnvelopeSegments();

    /**
     * Polygons, loads and reinforcements are enabled per phase, so the same object can take part
     * in one phase and not in another.
     */
    boolean isPolygonEnabled(Polygon polygon);

    boolean isLoadEnabled(LoadSignature load);

    boolean isReinforcementEnabled(ReinforcementSignature reinforcement);

    SoilLayer getAffectedSoilLayerForPolygon(Polygon polygon);

}
