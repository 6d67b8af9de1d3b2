package evrilio.talren.business.soilaction;

/**
 * Une bande d'un projet : bande réelle ou famille de bandes.
 */
public interface ConcreteStrip extends ConcreteReinforcement
{
  /** @return le poids volumique du remblai. */
  public double getBackfillVolumicWeight();

  /** @param backfillVolumicWeight le poids volumique du remblai. */
  public void setBackfillVolumicWeight(double backfillVolumicWeight);

  /** @return le type de pondération du poids volumique. */
  public WeightingType getWeightingType();

  /** @param weightingType le type de pondération du poids volumique. */
  public void setWeightingType(WeightingType weightingType);

  /** @return le coefficient de frottement mu0. */
  public double getMu0();

  /** @param mu0 le coefficient de frottement mu0. */
  public void setMu0(double mu0);

  /** @return le coefficient de frottement mu1. */
  public double getMu1();

  /** @param mu1 le coefficient de frottement mu1. */
  public void setMu1(double mu1);
}
