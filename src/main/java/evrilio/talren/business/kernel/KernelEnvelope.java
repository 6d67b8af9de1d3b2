/*
 * Envelope of kernel segments and points, passing its determinator and edges unchanged to the
 * automatic envelope base.
 */
package evrilio.talren.business.kernel;

import evrilio.common.Sequence;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.EnvelopeDeterminator;

public class KernelEnvelope extends AutomaticEnvelope<KernelSegment, KernelPoint> {

	public KernelEnvelope(EnvelopeDeterminator determinator, Sequence<KernelSegment> edges) {
		super(determinator, edges);
	}

}
