package evrilio.talren.business.soilaction;

/**
 * Rassemble tous les renforcements : renforcements uniques ({@link SingleReinforcement}) et
 * renforcements composés ({@link CompoundReinforcement}).
 */
public interface GeneralReinforcement extends SoilAction
{
}
