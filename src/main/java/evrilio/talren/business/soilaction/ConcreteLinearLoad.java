package evrilio.talren.business.soilaction;

/**
 * Une surcharge linéique d'un projet : surcharge réelle ou famille de surcharges linéiques.
 * Chaque coordonnée de son point est signalée comme saisie ou non par l'utilisateur.
 */
public interface ConcreteLinearLoad extends ConcreteLoad
{
  /** @return true si l'abscisse du point a été saisie. */
  public boolean isPointXEntered();

  /** @param pointXEntered true si l'abscisse du point a été saisie. */
  public void setPointXEntered(boolean pointXEntered);

  /** @return true si l'ordonnée du point a été saisie. */
  public boolean isPointYEntered();

  /** @param pointYEntered true si l'ordonnée du point a été saisie. */
  public void setPointYEntered(boolean pointYEntered);
}
