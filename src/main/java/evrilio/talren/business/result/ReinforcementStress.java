/*
 * Read-only stress result for one reinforcement of type R, with getTr and two tensile property
 * enums.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleReinforcement;

public interface ReinforcementStress<R extends SingleReinforcement> {
    
    R getReinforcement();
    
    double getTr();
    
    ITensileProperty getITensileProperty();
    
    IPTensileProperty getIPTensileProperty();
    
}
