package evrilio.talren.business.variability;

import evrilio.common.Sequence;
import evrilio.talren.business.Situation;

/**
 * One iteration of a Response Surface Methodology study: the calculations that fit the quadratic
 * response surface around the current means of the parameters.
 */
public class RSMIteration extends Study {

    /**
     * Constructor.
     *
     * @param variableParameters The studied parameters.
     * @param situation The situation calculated at each iteration.
     */
    public RSMIteration(Sequence<VariableParameter> variableParameters, Situation situation) {
        super(variableParameters, situation);
    }
}
