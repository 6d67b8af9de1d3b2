package evrilio.talren.business.soilaction;

/**
 * Un buton unique.
 */
public interface SingleStrut extends SingleReinforcement
{
}
