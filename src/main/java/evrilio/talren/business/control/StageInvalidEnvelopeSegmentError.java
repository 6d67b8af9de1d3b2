/*
 * Reports an error that names each segment of a stage's slope envelope running backwards, that is,
 * with its input vertex to the right of its output vertex. getInvalidSegmentsInEnvelope performs
 * the scan and is called again by both isPassedImpl and getMessage, so the message lists the
 * segments found when it is built. A stage for which the project returns no envelope yields an
 * empty list and passes.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

public class StageInvalidEnvelopeSegmentError extends AbstractCachedControl<Stage> {

    public StageInvalidEnvelopeSegmentError(Stage model) {
        super(model);
    }

    @Override
    protected boolean isPassedImpl() {
        return getInvalidSegmentsInEnvelope().length == 0;
    }

    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    public String getMessage() {
        // The names are joined with ", ". For example, segments named A and C give "A, C".
        Segment[] invalidSegments = getInvalidSegmentsInEnvelope();
        String s = "";
        for (int i=0; i<invalidSegments.length; i++) {
            s += invalidSegments[i].getName();
            if (i<invalidSegments.length-1) {
                s += ", ";
            }
        }
        // The joined names are paired with the %s placeholder of the label.
        return Resource.getLabel("talus_surplomb_erreur", new String[] {"%s", s});
    }

    private Segment[] getInvalidSegmentsInEnvelope() {
        AutomaticEnvelope<Segment, Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(controllable);
        // With no envelope there is nothing to scan, so no segment is reported.
        if (slopeEnvelope == null) {
            return new Segment[0];
        } else {
            List2<Segment> invalidSegments = new SmartList<Segment>();
            Sequence<Segment> envelopeSegments = slopeEnvelope.getEnvelopeEdges();
            // The edge index i is used both for the segment list and for the vertex lookups, so
            // the two must stay aligned.
            for (int i=0; i<envelopeSegments.size(); i++) {
                try {
                    // A segment is rejected only when input x exceeds output x and
                    // Tools.areApproximatelyEqual does not accept the two as equal within 0.001.
                    // Segments going left to right, or vertical, are kept.
                    if (slopeEnvelope.getInputtingVertexForEdgeAt(i).getX()>slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX()
                            && !Tools.areApproximatelyEqual(slopeEnvelope.getInputtingVertexForEdgeAt(i).getX(),
                                                            slopeEnvelope.getOutputtingVertexForEdgeAt(i).getX(),
                                                            0.001)) {
                        invalidSegments.add(envelopeSegments.get(i));
                    }                        
                } catch (Exception e) {
                    invalidSegments.add(envelopeSegments.get(i));
                }
            }
            return (Segment[])invalidSegments.toArray(new Segment[invalidSegments.size()]);
        }
    }

}
