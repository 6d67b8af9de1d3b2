/*
 * Reports an error when a nail's imposed shear is negative. The shear is checked only for a nail
 * whose shear is not variable and that uses the TCAL_CIMP calculation rule.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNegativeImposedShearError extends AbstractCachedControl<RealNail> {
   public RealNailNegativeImposedShearError(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // If the shear is variable or the rule is anything other than TCAL_CIMP, the value is not
      // checked; a shear of 0 passes as well.
      if (controllable.isVariableShear()
            || controllable.getCalculationRule() != NailCalculationRule.TCAL_CIMP)
         return true;
      return controllable.getImposedShear() >= 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("rcis_inferieur_zero_erreur");
   }
}
