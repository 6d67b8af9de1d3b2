/*
 * Warns when a nail's elastic limit is zero, but only when Tr is not precalculated. The
 * bar-diameter check uses the same condition.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullElasticalLimitWarning extends AbstractCachedControl<RealNail> {
   public RealNailNullElasticalLimitWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      if (controllable.isTrPrecalculated())
         return true;
      // Only an exact 0 fails, so a negative limit passes.
      return controllable.getElasticalLimit() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("limite_elastique_zero_avertissement");
   }
}
