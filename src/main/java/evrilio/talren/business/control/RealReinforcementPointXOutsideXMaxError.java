/*
 * Reports an error when a reinforcement's point X lies to the right of the project's maximum X.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealReinforcement;

public class RealReinforcementPointXOutsideXMaxError
      extends AbstractCachedControl<RealReinforcement> {
   public RealReinforcementPointXOutsideXMaxError(RealReinforcement controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The bound is inclusive and is read from the current project on each call: with xMax 50, a
      // pointX of 50 passes and 51 fails.
      return controllable.getPointX() <= ProjectUtils.getProject().getXMax();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("x_renforcement_superieur_xmax_erreur");
   }
}
