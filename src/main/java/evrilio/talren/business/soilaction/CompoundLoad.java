package evrilio.talren.business.soilaction;

/**
 * Une surcharge composée de plusieurs surcharges uniques, adressées par leur indice. Elle est
 * elle-même une surcharge du projet (une famille de surcharges par exemple).
 *
 * @param <L> le type des surcharges composantes.
 */
public interface CompoundLoad<L extends SingleLoad> extends ConcreteLoad, Iterable<L>
{
  /** @return le nombre de surcharges composantes. */
  public int getLoadCount();

  /**
   * @param index l'indice de la surcharge, de 0 à getLoadCount() - 1.
   * @return la surcharge composante à cet indice.
   */
  public L getLoadAt(int index);
}
