package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Une surcharge répartie unique, définie par ses deux points d'application et ses valeurs en ces
 * points.
 */
public interface SingleDistributedLoad extends SingleLoad
{
  /** @return le point d'application gauche. */
  public Point2D getPoint1();

  /** @return l'abscisse du point d'application gauche. */
  public double getPoint1X();

  /** @return l'ordonnée du point d'application gauche. */
  public double getPoint1Y();

  /** @return la valeur de la surcharge au point gauche. */
  public double getQ1();

  /** @return le point d'application droit. */
  public Point2D getPoint2();

  /** @return l'abscisse du point d'application droit. */
  public double getPoint2X();

  /** @return l'ordonnée du point d'application droit. */
  public double getPoint2Y();

  /** @return la valeur de la surcharge au point droit. */
  public double getQ2();

  /**
   * @param paintInfo les informations de dessin.
   * @return l'extrémité de la flèche dessinée au point gauche.
   */
  public Point2D getLeftTailPoint(PaintInfo paintInfo);

  /**
   * @param paintInfo les informations de dessin.
   * @return l'extrémité de la flèche dessinée au point droit.
   */
  public Point2D getRightTailPoint(PaintInfo paintInfo);

  /** @return le segment portant la surcharge, ou null si elle est définie par ses seuls points. */
  public Segment getSegment();
}
