/*
 * Reports an error when a distributed load has a negative angle, but only if the project's default
 * calculation method is yield design; under any other method the angle is not checked.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class RealDistributedLoadNegativeAngleError
      extends AbstractCachedControl<RealDistributedLoad> {
   public RealDistributedLoadNegativeAngleError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The method is read from the current project on every call, so an angle of -5 fails under
      // yield design but passes once the project uses another method; an angle of 0 always passes.
      if (ProjectUtils.getProject()
            .getDefaultCalculationMethod() != CalculationMethod.YIELD_DESIGN)
         return true;
      else
         return controllable.getAngle() >= 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("charge_repartie_angle_negatif_erreur");
   }

}
