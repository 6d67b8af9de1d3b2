/*
 * Reports an error when a reinforcement's name is empty.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealReinforcement;

public class RealReinforcementEmptyNameError
      extends AbstractCachedControl<RealReinforcement> {
   public RealReinforcementEmptyNameError(RealReinforcement controllable) {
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
      return Resource.getLabel("nom_renforcement_vide_erreur");
   }
}
