/*
 * Reports an error when the X of the distributed load's second point lies to the left of the
 * project's minimum X.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class RealDistributedLoadPoint2XOutsideXMinError
      extends AbstractCachedControl<RealDistributedLoad> {
   public RealDistributedLoadPoint2XOutsideXMinError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The bound is inclusive and is read from the current project on each call: with xMin 0, a
      // point2X of 0 passes and -0.5 fails.
      return controllable.getPoint2X() >= ProjectUtils.getProject().getXMin();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("x_droite_surcharge_repartie_inferieur_xmin_erreur");
   }
}
