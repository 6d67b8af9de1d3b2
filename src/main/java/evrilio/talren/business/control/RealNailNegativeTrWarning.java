/*
 * Warns when a nail's Tr is negative, but only when Tr is precalculated.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNegativeTrWarning extends AbstractCachedControl<RealNail> {
   public RealNailNegativeTrWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // If Tr is not precalculated, the stored value is not checked. Otherwise a Tr of 0 passes
      // and a Tr of -1 warns.
      if (!controllable.isTrPrecalculated())
         return true;
      return controllable.getTr() >= 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("tr_inferieur_zero_avertissement");
   }
}
