package evrilio.talren.business.soilaction;

import evrilio.talren.business.Activable;

/**
 * Une surcharge unique, réelle ({@link RealLoad}) ou membre d'une famille ({@link VirtualLoad}),
 * telle qu'elle est activée dans une phase et transmise au calcul.
 */
public interface SingleLoad extends GeneralLoad, Activable
{
  /**
   * @return l'angle de la surcharge par rapport à l'horizontale, en degrés.
   */
  public double getAngle();

  /**
   * @return la plus grande valeur absolue de la surcharge, qui sert à mettre son dessin à
   *         l'échelle.
   */
  public double getAbsoluteQ();

  /**
   * @return la signature qui identifie cette surcharge dans les phases.
   */
  public LoadSignature getSignature();
}
