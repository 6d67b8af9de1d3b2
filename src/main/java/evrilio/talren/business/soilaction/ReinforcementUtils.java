package evrilio.talren.business.soilaction;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Contains generic utility methods about reinforcements.
 */
public final class ReinforcementUtils {
  /**
   * Private constructor to prevent instantiation.
   */
  private ReinforcementUtils() {
  }

  /**
   * Gets the graphical bounds of a reinforcement: the line from its head to its tail.
   *
   * @param reinforcement the reinforcement
   * @param paintInfo the paint info
   * @return the graphical bounds
   */
  public static GraphicalBounds getGraphicalBounds(SingleReinforcement reinforcement, PaintInfo paintInfo) {
    // The bounds are built anew on each call from only the head and tail points, so they span just
    // the straight segment between them.
    return new DefaultGraphicalBounds(true).setAsUnionWithLine(reinforcement.getPoint(),reinforcement.getTailPoint());
  }
}
