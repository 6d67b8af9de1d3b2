/*
 * Fails when the second point of any single distributed load in the family is not on a segment, as
 * decided by the inherited isPointOnASegment. The gravity is not overridden here, so it comes from
 * the parent class.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;

/** Contrôle validant que les 2èmes points de toutes les surcharges appartiennent à un segment du stratigraphe. */
public class DistributedLoadFamilyPoint2NotOnSegmentError extends AbstractDistributedLoadPointNotOnSegmentError<DistributedLoadFamily> {
	public DistributedLoadFamilyPoint2NotOnSegmentError(DistributedLoadFamily LoadFamily) {
		super(LoadFamily);
	}

	@Override
	protected boolean isPassedImpl(){
		// An empty family passes, and the scan stops at the first point found off every segment.
		for(SingleDistributedLoad singleDistributedLoad : controllable)
			if(!isPointOnASegment(singleDistributedLoad.getPoint2()))
				return false;
		return true;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("charge_repartie_point_2_hors_segment_erreur");
	}
}
