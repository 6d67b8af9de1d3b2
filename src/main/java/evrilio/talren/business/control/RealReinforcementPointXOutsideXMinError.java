/*
 * Reports an error when a reinforcement's point X lies to the left of the project's minimum X.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealReinforcement;

public class RealReinforcementPointXOutsideXMinError
      extends AbstractCachedControl<RealReinforcement> {
   public RealReinforcementPointXOutsideXMinError(RealReinforcement controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The bound is inclusive and is read from the current project on each call: with xMin 0, a
      // pointX of 0 passes and -1 fails.
      return controllable.getPointX() >= ProjectUtils.getProject().getXMin();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("x_renforcement_inferieur_xmin_erreur");
   }
}
