/*
 * Reports an error when the X of the distributed load's first point lies to the right of the
 * project's maximum X.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class RealDistributedLoadPoint1XOutsideXMaxError
      extends AbstractCachedControl<RealDistributedLoad> {
   public RealDistributedLoadPoint1XOutsideXMaxError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // The bound is inclusive and is read from the current project on each call: with xMax 50, a
      // point1X of 50 passes and 50.1 fails.
      return controllable.getPoint1X() <= ProjectUtils.getProject().getXMax();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("x_gauche_surcharge_repartie_superieur_xmax_erreur");
   }
}
