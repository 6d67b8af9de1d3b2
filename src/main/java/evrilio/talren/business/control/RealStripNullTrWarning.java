/*
 * Warns when a strip's Tr is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrip;

public class RealStripNullTrWarning extends AbstractCachedControl<RealStrip> {
   public RealStripNullTrWarning(RealStrip controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // Unlike the nail Tr check, this applies with no condition, and a negative Tr passes.
      return controllable.getTr() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("tr_bande_zero_avertissement");
   }
}
