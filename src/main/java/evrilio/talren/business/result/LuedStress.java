/*
 * Reinforcement stress that adds one double value, returned by getLu.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleReinforcement;

public interface LuedStress<R extends SingleReinforcement> extends ReinforcementStress<R> {
    
    double getLu();
    
}
