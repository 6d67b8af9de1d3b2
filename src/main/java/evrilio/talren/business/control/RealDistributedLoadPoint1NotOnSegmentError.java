/*
 * Reports an error when the distributed load's first point lies on no segment. The on-segment test
 * and the severity both come from the shared point-not-on-segment base.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.RealDistributedLoad;

public class RealDistributedLoadPoint1NotOnSegmentError
      extends AbstractDistributedLoadPointNotOnSegmentError<RealDistributedLoad> {
   public RealDistributedLoadPoint1NotOnSegmentError(RealDistributedLoad controllable) {
      super(controllable);
   }

   @Override
   protected boolean isPassedImpl() {
      return isPointOnASegment(controllable.getPoint1());
   }

   @Override
   public String getMessage() {
      return Resource.getLabel("charge_repartie_point_1_hors_segment_erreur");
   }
}
