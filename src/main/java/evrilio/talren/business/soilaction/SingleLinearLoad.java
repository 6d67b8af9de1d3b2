package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Une surcharge linéique unique, appliquée en un point.
 */
public interface SingleLinearLoad extends SingleLoad
{
  /** @return le point d'application. */
  public Point2D getPoint();

  /** @return l'abscisse du point d'application. */
  public double getPointX();

  /** @return l'ordonnée du point d'application. */
  public double getPointY();

  /**
   * @param paintInfo les informations de dessin.
   * @return l'extrémité de la flèche dessinée.
   */
  public Point2D getTailPoint(PaintInfo paintInfo);

  /** @return la valeur de la surcharge. */
  public double getQ();

  /** @return la largeur de la base de diffusion. */
  public double getSpreadBaseWidth();

  /** @return l'angle de diffusion. */
  public double getSpreadAngle();

  /** @return le moment m de la surcharge. */
  public double getM();
}
