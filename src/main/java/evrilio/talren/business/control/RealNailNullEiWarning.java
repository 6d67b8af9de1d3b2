/*
 * Warns when a nail's Ei is zero. Ei is not checked when the nail uses the TCAL_CIMP calculation
 * rule.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullEiWarning extends AbstractCachedControl<RealNail> {
   public RealNailNullEiWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The plasticization-moment check skips the same rule. Under any other rule, only an exact 0
      // fails.
      if (controllable.getCalculationRule() == NailCalculationRule.TCAL_CIMP)
         return true;
      return controllable.getEi() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("ei_zero_avertissement");
   }
}
