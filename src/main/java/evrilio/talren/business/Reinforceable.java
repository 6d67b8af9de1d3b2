/*
 * Gives access to two reinforcement lists, the concrete ones as entered and the compiled single
 * ones, each whole or filtered by class; the generic getters return the requested subtype without
 * a cast at the call site.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.SingleReinforcement;

/**
 * Objet portant des renforcements : renforcements saisis (concrets) et renforcements elementaires
 * (compiles, un par membre de famille).
 */
public interface Reinforceable extends Modifiable {

    <R extends ConcreteReinforcement> R getConcreteReinforcement(int index);

    Sequence<ConcreteReinforcement> getConcreteReinforcements();

    <R extends ConcreteReinforcement> Sequence<R> getConcreteReinforcements(Class<R> reinforcementClass);

    int getConcreteReinforcementCount();

    /**
     * Counts concrete reinforcements of the given class only.
     */
    int getConcreteReinforcementCount(Class<? extends ConcreteReinforcement> reinforcementClass);

    Sequence<SingleReinforcement> getCompiledReinforcements();

    <R extends SingleReinforcement> Sequence<R> getCompiledReinforcements(Class<R> reinforcementClass);

}
