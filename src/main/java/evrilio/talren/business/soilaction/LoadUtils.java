package evrilio.talren.business.soilaction;

import evrilio.talren.business.ProjectUtils;

/**
 * Contains generic utility methods about loads.
 */
public final class LoadUtils {
  /**
   * The magnitude used when no load of the project has a magnitude yet (no load, or only null
   * loads), so that drawings scaled by the maximum never divide by zero.
   */
  private static final double DEFAULT_MAXIMUM_ABSOLUTE_Q = 10.0;

  /**
   * Private constructor to prevent instantiation.
   */
  private LoadUtils() {
  }

  /**
   * Gets the largest absolute magnitude among the compiled loads of the current project. Every
   * load arrow is drawn relative to it, so the largest load is drawn with the full load pixel
   * length.
   *
   * @return the largest absolute magnitude, or DEFAULT_MAXIMUM_ABSOLUTE_Q when it is zero
   */
  public static double getMaximumAbsoluteQ() {
    // Starting from zero means that no loads, or only zero magnitudes, leave the result at zero,
    // which triggers the default.
    double maximumAbsoluteQ = 0.0;
    for (SingleLoad load : ProjectUtils.getProject().getCompiledLoads()) {
      // Absolute magnitudes are compared, so a load of -12 outranks one of 8 and gives 12.
      maximumAbsoluteQ = Math.max(maximumAbsoluteQ, load.getAbsoluteQ());
    }
    return maximumAbsoluteQ > 0.0 ? maximumAbsoluteQ : DEFAULT_MAXIMUM_ABSOLUTE_Q;
  }
}
