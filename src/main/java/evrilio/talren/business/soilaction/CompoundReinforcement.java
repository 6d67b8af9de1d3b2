package evrilio.talren.business.soilaction;

import evrilio.talren.business.Reinforceable;

/**
 * Un renforcement composé de plusieurs renforcements uniques, adressés par leur indice.
 *
 * @param <R> le type des renforcements composants.
 */
public interface CompoundReinforcement<R extends SingleReinforcement> extends GeneralReinforcement, Iterable<R>
{
  /** @return le propriétaire du renforcement composé. */
  public Reinforceable getReinforceable();

  /** @return le nombre de renforcements composants. */
  public int getReinforcementCount();

  /**
   * @param index l'indice du renforcement, de 0 à getReinforcementCount() - 1.
   * @return le renforcement composant à cet indice.
   */
  public R getReinforcementAt(int index);
}
