/*
 * Reports an error when the distributed load's second point lies on no segment. The first point
 * has a matching check, and the on-segment test and the severity come from the shared base.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class RealDistributedLoadPoint2NotOnSegmentError
      extends AbstractDistributedLoadPointNotOnSegmentError<RealDistributedLoad> {
   public RealDistributedLoadPoint2NotOnSegmentError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      return isPointOnASegment(controllable.getPoint2());
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("charge_repartie_point_2_hors_segment_erreur");
   }
}
