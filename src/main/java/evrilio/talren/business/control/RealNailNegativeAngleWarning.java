/*
 * Raises a warning, not an error, when a nail's angle is below zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNegativeAngleWarning extends AbstractCachedControl<RealNail> {
   public RealNailNegativeAngleWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // An angle of exactly 0 passes, so only values such as -0.1 trigger the warning.
      return controllable.getAngle() >= 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("angle_clou_inferieur_zero_avertissement");
   }
}
