package evrilio.talren.business.soilaction;

/**
 * Une surcharge répartie d'un projet : surcharge réelle ou famille de surcharges réparties.
 * Chaque coordonnée de ses deux points est signalée comme saisie ou non par l'utilisateur.
 */
public interface ConcreteDistributedLoad extends ConcreteLoad
{
  /** @return true si l'abscisse du point gauche a été saisie. */
  public boolean isPoint1XEntered();

  /** @param point1XEntered true si l'abscisse du point gauche a été saisie. */
  public void setPoint1XEntered(boolean point1XEntered);

  /** @return true si l'ordonnée du point gauche a été saisie. */
  public boolean isPoint1YEntered();

  /** @param point1YEntered true si l'ordonnée du point gauche a été saisie. */
  public void setPoint1YEntered(boolean point1YEntered);

  /** @return true si l'abscisse du point droit a été saisie. */
  public boolean isPoint2XEntered();

  /** @param point2XEntered true si l'abscisse du point droit a été saisie. */
  public void setPoint2XEntered(boolean point2XEntered);

  /** @return true si l'ordonnée du point droit a été saisie. */
  public boolean isPoint2YEntered();

  /** @param point2YEntered true si l'ordonnée du point droit a été saisie. */
  public void setPoint2YEntered(boolean point2YEntered);
}
