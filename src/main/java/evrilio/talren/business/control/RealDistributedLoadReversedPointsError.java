package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

/**
 * Error when the first (left) point of the load lies to the right of the second one. Two points
 * with the same X pass.
 */
public class RealDistributedLoadReversedPointsError
      extends AbstractCachedControl<RealDistributedLoad> {
   public RealDistributedLoadReversedPointsError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // 1.0 and 1.0 pass, 4.0 then 1.0 fails; a NaN on either side makes the comparison false, so
      // the check fails.
      return controllable.getPoint1X() <= controllable.getPoint2X();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      // Same label as the family check, so both show the same message.
      return Resource.getLabel("points_surcharge_repartie_inverses_erreur");
   }
}
