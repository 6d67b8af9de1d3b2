/*
 * Reports an error when a nail's length is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullLengthError extends AbstractCachedControl<RealNail> {
   public RealNailNullLengthError(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // Only an exact 0 fails, so a negative length is not caught here.
      return controllable.getLength() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("longueur_clou_zero_erreur");
   }
}
