/*
 * Warns when a nail's plasticization moment is zero. The moment is not checked when the nail uses
 * the TCAL_CIMP calculation rule.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullPlasticizationMomentWarning extends AbstractCachedControl<RealNail> {
   public RealNailNullPlasticizationMomentWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The Ei check skips the same rule. Under any other rule, only an exact 0 warns and a
      // negative moment passes.
      if (controllable.getCalculationRule() == NailCalculationRule.TCAL_CIMP)
         return true;
      return controllable.getPlasticizationMoment() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("moment_plastification_zero_avertissement");
   }
}
