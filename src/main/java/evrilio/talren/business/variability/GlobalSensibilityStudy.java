package evrilio.talren.business.variability;

import evrilio.common.Sequence;
import evrilio.talren.business.Situation;

/**
 * Global sensibility study: the situation is calculated with every parameter at its mean, then
 * with each parameter in turn at its mean minus and plus one standard deviation; the relative
 * sensibilities of the parameters are drawn from these results.
 */
public class GlobalSensibilityStudy extends Study {

    /**
     * Constructor.
     *
     * @param variableParameters The studied parameters.
     * @param situation The situation calculated at each iteration.
     */
    public GlobalSensibilityStudy(Sequence<VariableParameter> variableParameters, Situation situation) {
        // Study lays out the plan of 1 + 2n calculations and attaches itself to every parameter as
        // soon as it is constructed.
        super(variableParameters, situation);
    }
}
