/*
 * Narrows ReinforcementStress to SingleStrut members, adding no methods of its own.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleStrut;

public interface StrutStress extends ReinforcementStress<SingleStrut> {
    
}
