package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;

/**
 * Objet organise en phases (le projet) : porte la geometrie, les sols, les actions, les
 * coefficients de securite et les phases, et range les resultats de leurs calculs.
 */
public interface Staged extends GeometryBased, Loadable, Reinforceable, Safetyable, SoilPartitionable,
        EnvelopeDeterminator, Commentable, ResultContainerStorage, ModifiableRoot, Controllable {

    /**
     * Situations get their serial from generateNextSerial() on the project, not from their stage,
     * so a serial stays unique across all the stages listed here.
     */
    Sequence<Stage> getStages();

    int getStageCount();

    UnitSystem getUnitSystem();

    /**
     * @return un nouveau numero de serie, unique dans le projet, pour une situation
     */
    int generateNextSerial();

    /**
     * @param examinable la phase dont on veut l'enveloppe (null pour la geometrie seule)
     */
    AutomaticEnvelope<Segment, Point> getSlopeEnvelope(Examinable examinable);

}
