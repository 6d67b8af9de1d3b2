/*
 * Reports an error when a load's name is empty.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealLoad;

public class RealLoadEmptyNameError extends AbstractCachedControl<RealLoad> {
   public RealLoadEmptyNameError(RealLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // Only a zero-length name fails; a name made only of spaces has a nonzero length and passes.
      return !controllable.getName().isEmpty();
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("nom_surcharge_vide_erreur");
   }
}
