package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.soilaction.ConcreteLoad;
import evrilio.talren.business.soilaction.SingleLoad;

/**
 * Objet portant des surcharges : surcharges saisies (concretes) et surcharges elementaires
 * (compilees, une par membre de famille).
 */
public interface Loadable extends Modifiable {

    <L extends ConcreteLoad> L getConcreteLoad(int index);

    Sequence<ConcreteLoad> getConcreteLoads();

    <L extends ConcreteLoad> Sequence<L> getConcreteLoads(Class<L> loadClass);

    /**
     * Counts concrete loads only. Compiled loads can be more numerous when a family has several
     * members.
     */
    int getConcreteLoadCount();

    /**
     * Derived from the concrete loads, one entry per family member.
     */
    Sequence<SingleLoad> getCompiledLoads();

    <L extends SingleLoad> Sequence<L> getCompiledLoads(Class<L> loadClass);

    Stage getCurrentStage();

    CalculationMethod getDefaultCalculationMethod();

    /**
     * Longueur en pixels de la plus grande surcharge dessinee.
     */
    int getLoadPixelLength();

}
