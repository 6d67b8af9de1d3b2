/*
 * Warns when a reinforcement's horizontal spacing is zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealReinforcement;

public class RealReinforcementNullHorizontalSpacingWarning
      extends AbstractCachedControl<RealReinforcement> {
   public RealReinforcementNullHorizontalSpacingWarning(RealReinforcement controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The check applies to every reinforcement with no condition. Only an exact 0 warns, so a
      // negative spacing passes.
      return controllable.getHorizontalSpacing() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("espacement_reinforcement_zero_avertissement");
   }
}
