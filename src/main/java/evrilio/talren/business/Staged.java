package evrilio.talren.business;

/**
 * Objet organise en phases (projet) : porte la geometrie, les sols, les actions et les phases.
 */
public interface Staged extends GeometryBased, Loadable, Reinforceable, Safetyable, SoilPartitionable {

}
