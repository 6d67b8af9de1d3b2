/*
 * Reports an error when a strip's length is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrip;

public class RealStripNullLengthError extends AbstractCachedControl<RealStrip> {
   public RealStripNullLengthError(RealStrip controllable) {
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
      return Resource.getLabel("longueur_bande_zero_erreur");
   }
}
