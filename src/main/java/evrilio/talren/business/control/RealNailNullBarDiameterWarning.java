/*
 * Warns when a nail's bar diameter is zero, but only when Tr is not precalculated. The
 * elastic-limit check uses the same condition.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullBarDiameterWarning extends AbstractCachedControl<RealNail> {
   public RealNailNullBarDiameterWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      if (controllable.isTrPrecalculated())
         return true;
      // Only an exact 0 fails, so a negative diameter passes.
      return controllable.getBarDiameter() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("diametre_barre_zero_avertissement");
   }
}
