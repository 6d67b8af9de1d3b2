package evrilio.talren.business.soilaction;

import evrilio.common.Nameable;
import evrilio.talren.business.Modifiable;

/**
 * Le propriétaire des valeurs de cisaillement variable d'un clou ({@link VariableShearValue}) :
 * il leur donne son nom et reçoit leurs modifications.
 */
public interface NailValueHolder extends Nameable, Modifiable
{
}
