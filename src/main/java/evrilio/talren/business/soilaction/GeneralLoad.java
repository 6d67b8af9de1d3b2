package evrilio.talren.business.soilaction;

/**
 * Rassemble toutes les surcharges : surcharges uniques ({@link SingleLoad}) et surcharges
 * composées ({@link CompoundLoad}).
 */
public interface GeneralLoad extends SoilAction
{
}
