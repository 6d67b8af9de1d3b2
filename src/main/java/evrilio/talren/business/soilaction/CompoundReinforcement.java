package evrilio.talren.business.soilaction;

/**
 * Un renforcement composé de plusieurs renforcements uniques, adressés par leur indice. Il est
 * lui-même un renforcement du projet (une famille de renforcements par exemple).
 *
 * @param <R> le type des renforcements composants.
 */
public interface CompoundReinforcement<R extends SingleReinforcement> extends ConcreteReinforcement, Iterable<R>
{
  /** @return le nombre de renforcements composants. */
  public int getReinforcementCount();

  /**
   * @param index l'indice du renforcement, de 0 à getReinforcementCount() - 1.
   * @return le renforcement composant à cet indice.
   */
  public R getReinforcementAt(int index);
}
