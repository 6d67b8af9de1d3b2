/*
 * Warns when a nail's equivalent radius is zero, but only when Rsc is calculated with Qs.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealNail;

public class RealNailNullEquivalentRadiusWarning extends AbstractCachedControl<RealNail> {
   public RealNailNullEquivalentRadiusWarning(RealNail controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // This is the opposite case from the Rsc zero check, so exactly one of the two applies to
      // any nail. Only an exact 0 fails here.
      if (!controllable.isRscCalculatedWithQs())
         return true;
      return controllable.getEquivalentRadius() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("rayon_equivalent_scellement_zero_avertissement");
   }
}
