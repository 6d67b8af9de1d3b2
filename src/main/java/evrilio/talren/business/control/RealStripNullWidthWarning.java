/*
 * Warns when a strip's width is exactly zero.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealStrip;

public class RealStripNullWidthWarning extends AbstractCachedControl<RealStrip> {
   public RealStripNullWidthWarning(RealStrip controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      // Only an exact 0 warns, so a negative width is not flagged here.
      return controllable.getWidth() != 0;
   }

   @Override
   public ControlGravity getGravity() {
      return ControlGravity.WARNING;
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("largeur_bande_zero_avertissement");
   }
}
