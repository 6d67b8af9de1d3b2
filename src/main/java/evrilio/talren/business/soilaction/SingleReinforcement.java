package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.Activable;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Un renforcement unique, réel ({@link RealReinforcement}) ou membre d'une famille
 * ({@link VirtualReinforcement}), tel qu'il est activé dans une phase et transmis au calcul.
 */
public interface SingleReinforcement extends GeneralReinforcement, Activable
{
  /** @return la tête du renforcement. */
  public Point2D getPoint();

  /** @return l'abscisse de la tête du renforcement. */
  public double getPointX();

  /** @return l'ordonnée de la tête du renforcement. */
  public double getPointY();

  /** @return l'extrémité (queue) du renforcement. */
  public Point2D getTailPoint();

  /** @return l'espacement horizontal entre renforcements. */
  public double getHorizontalSpacing();

  /** @return l'angle du renforcement par rapport à l'horizontale, en degrés. */
  public double getAngle();

  /** @return la largeur de la base de diffusion. */
  public double getSpreadBaseWidth();

  /** @return l'angle de diffusion. */
  public double getSpreadAngle();

  /** @return la traction Tr. */
  public double getTr();

  /**
   * @param paintInfo les informations de dessin.
   * @return la zone de sélection de la seule tête du renforcement.
   */
  public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo);

  /** @return la signature qui identifie ce renforcement dans les phases. */
  public ReinforcementSignature getSignature();
}
