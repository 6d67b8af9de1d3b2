/*
 * Narrows LuedStress to SingleStrip members, adding no methods.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleStrip;

public interface StripStress extends LuedStress<SingleStrip> {
    
}
