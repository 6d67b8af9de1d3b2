/*
 * Warns when a strut's Tr is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrut;

public class RealStrutNullTrWarning extends AbstractCachedControl<RealStrut> {
   public RealStrutNullTrWarning(RealStrut controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The check applies with no condition, and a negative Tr passes.
      return controllable.getTr() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("tr_buton_zero_avertissement");
   }
}
