/*
 * Indexed group of members with a size, which is also Controllable and Modifiable.
 */
package evrilio.talren.business.family;

import evrilio.talren.business.Modifiable;
import evrilio.talren.business.control.Controllable;

public interface Family<M extends Member> 
    extends Controllable, Modifiable {
    public int getSize();
    
    public M getMemberAt(int index);
}
