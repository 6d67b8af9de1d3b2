/*
 * Reports an error when, for a yield design situation, the entered right output interval point
 * lies outside the slope envelope. The check passes at once in LT mode, for other calculation
 * methods, or while X or Y is unentered. Otherwise it builds the envelope, manual or from the
 * project, and tests the point against it.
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
 * Control - Situation yield design calculation right output interval point
 * outside slope envelope
 */
public class SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError
		extends AbstractCachedControl<Situation>
{
	public SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError(
			Situation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		if (Launcher.isLtMode()) {
			return true;
		}

		if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
			return true;
		}

		// Both coordinates are needed to form the point, so a half-entered point passes instead of
		// being tested.
		if (!controllable.isRightOutputIntervalPointXEntered()
				|| !controllable.isRightOutputIntervalPointYEntered()) {
			return true;
		}

		Envelope<Segment, Point> envelope;
		// Manual envelopes are rebuilt from the examinable's staged value and segments on each
		// call; otherwise the project's slope envelope is used, and it may be null.
		if (controllable.getExaminable().isEnvelopeManuallyDefined()) {
			envelope = new ManualEnvelope<>(controllable.getExaminable().getStaged(),
					controllable.getExaminable().getEnvelopeSegments(), true);
		} else {
			envelope = ProjectUtils.getProject().getSlopeEnvelope(
					controllable.getExaminable());
		}

		if (envelope == null) {
			return true; // cannot check if envelope is missing
		}

		// The result is exactly what isPointInEnvelope returns; the envelope class decides how
		// boundary points are treated.
		return envelope.isPointInEnvelope(controllable.getRightOutputIntervalPoint());
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource
				.getLabel("point_droit_intervalle_sortie_dehors_enveloppe_erreur");
	}
}
