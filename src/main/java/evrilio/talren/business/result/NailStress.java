/*
 * Stress typed to SingleNail that adds getTc and both shear property enums to getLu.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.soilaction.SingleNail;

public interface NailStress extends LuedStress<SingleNail> {
    
    double getTc();
    
    IShearProperty getIShearProperty();
    
    IPShearProperty getIPShearProperty();
    
}
