/*
 * Fails at ERROR gravity when, in yield design, the fully entered left input interval point does
 * not lie on the envelope of the situation's examinable. The envelope is either built from the
 * examinable's manually defined segments or fetched from the current project. A null envelope
 * passes, so the check fails only when an envelope exists and rejects the point.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.Launcher;

/**
 * Error if the left input interval point is not on the analyzed envelope
 */
public class SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError extends AbstractCachedControl<Situation> {

    public SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError(Situation controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        if (Launcher.isLtMode()) {
            return true;
        }
        if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            return true;
        }
        // An incomplete point passes here and is left to the empty-point control.
        if (!controllable.isLeftInputIntervalPointXEntered() || !controllable.isLeftInputIntervalPointYEntered()) {
            return true;
        }

        Envelope<Segment, Point> envelope;
        // A manual envelope is built anew from getStaged() and the envelope segments each time
        // this method runs; the meaning of the trailing true argument belongs to ManualEnvelope.
        if (controllable.getExaminable().isEnvelopeManuallyDefined()) {
            envelope = new ManualEnvelope<>(controllable.getExaminable().getStaged(), controllable.getExaminable().getEnvelopeSegments(), true);
        } else {
            // Otherwise the current project supplies the slope envelope for the examinable.
            envelope = ProjectUtils.getProject().getSlopeEnvelope(controllable.getExaminable());
        }

        // With no envelope to test against there is nothing to report, so the check passes.
        if (envelope == null) {
            return true;
        }

        // The result rests entirely on Envelope.isPointInEnvelope for the full left input point.
        return envelope.isPointInEnvelope(controllable.getLeftInputIntervalPoint());
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("point_gauche_intervalle_entree_dehors_enveloppe_erreur");
    }
}
