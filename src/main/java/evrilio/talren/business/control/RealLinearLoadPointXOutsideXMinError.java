/*
 * Reports an error when the X of a linear load's single point lies to the left of the project's
 * minimum X.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.RealLinearLoad;

public class RealLinearLoadPointXOutsideXMinError
      extends AbstractCachedControl<RealLinearLoad> {
   public RealLinearLoadPointXOutsideXMinError(RealLinearLoad controllable) {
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
      return Resource.getLabel("x_surcharge_linéique_inferieur_xmin_erreur");
   }
}
