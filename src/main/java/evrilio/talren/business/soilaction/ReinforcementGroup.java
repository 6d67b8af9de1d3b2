package evrilio.talren.business.soilaction;

/**
 * Un groupe de renforcements auquel une signature de renforcement peut appartenir
 * (voir {@link ReinforcementSignature#getGroup()}).
 */
public interface ReinforcementGroup
{
}
