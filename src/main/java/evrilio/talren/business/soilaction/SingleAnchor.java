package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

/**
 * Un tirant unique : une partie libre (non scellée) depuis la tête puis une partie scellée.
 */
public interface SingleAnchor extends SingleReinforcement
{
  /** @return la fin de la partie non scellée du tirant. */
  public Point2D getMiddlePoint();

  /** @return la longueur non scellée. */
  public double getUngroutedLength();

  /** @return la longueur scellée. */
  public double getGroutedLength();

  /** @return la règle de calcul du tirant. */
  public AnchorCalculationRule getCalculationRule();

  /** @return l'origine de la valeur de Qs. */
  public QsOrigin getQsOrigin();

  /** @return true si Rqs est calculé à partir de Qs et alpha. */
  public boolean isRqsCalculatedFromQsAndAlpha();

  /** @return la résistance Rqs. */
  public double getRqs();
}
