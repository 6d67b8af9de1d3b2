/*
 * Reports an error when a nail's Rsc is zero, but only when Rsc is not calculated with Qs.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullRscError extends AbstractCachedControl<RealNail> {
   public RealNailNullRscError(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // When Rsc comes from Qs, the equivalent-radius check applies instead. Only an exact 0 fails
      // here.
      if (controllable.isRscCalculatedWithQs())
         return true;
      return controllable.getRsc() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.ERROR;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("rsc_zero_erreur");
   }
}
