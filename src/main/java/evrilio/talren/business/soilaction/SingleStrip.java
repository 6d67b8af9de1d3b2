package evrilio.talren.business.soilaction;

/**
 * Une bande unique.
 */
public interface SingleStrip extends SingleReinforcement
{
  /** @return la longueur de la bande. */
  public double getLength();

  /** @return la largeur de la bande. */
  public double getWidth();

  /** @return le poids volumique du remblai. */
  public double getBackfillVolumicWeight();

  /** @return le type de pondération du poids volumique. */
  public WeightingType getWeightingType();

  /** @return le mode de calcul de la bande. */
  public CalculationMode getCalculationMode();

  /** @return le coefficient de frottement mu0. */
  public double getMu0();

  /** @return le coefficient de frottement mu1. */
  public double getMu1();
}
