package evrilio.talren.business.soilaction;

/**
 * Un groupe de surcharges auquel une signature de surcharge peut appartenir
 * (voir {@link LoadSignature#getGroup()}).
 */
public interface LoadGroup
{
}
