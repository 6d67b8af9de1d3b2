package evrilio.talren.business.soilaction;

import evrilio.talren.business.Loadable;

/**
 * Une surcharge composée de plusieurs surcharges uniques, adressées par leur indice.
 *
 * @param <L> le type des surcharges composantes.
 */
public interface CompoundLoad<L extends SingleLoad> extends GeneralLoad, Iterable<L>
{
  /** @return le propriétaire de la surcharge composée. */
  public Loadable getLoadable();

  /** @return le nombre de surcharges composantes. */
  public int getLoadCount();

  /**
   * @param index l'indice de la surcharge, de 0 à getLoadCount() - 1.
   * @return la surcharge composante à cet indice.
   */
  public L getLoadAt(int index);
}
