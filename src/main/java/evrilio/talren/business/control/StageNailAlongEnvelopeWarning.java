package evrilio.talren.business.control;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.generic.GenericEnvelope;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.soilaction.SingleNail;

/** Alarme si au moins un clou est placé le long de l'enveloppe produite. La vérification est faite par échantillonnage. */
public class StageNailAlongEnvelopeWarning extends AbstractCachedControl<Stage> {

	private final KernelCompilator compilator;  // il se peut que la compilation ne soit pas possible, dans ce cas ce champ est null
	private final GenericEnvelope<? extends GenericSegment<GenericPoint>,GenericPoint> envelope;  // peut être null si l'enveloppe n'a pas pu être calculée
	/**
	 * With 20 subdivisions the nail is sampled at 21 points, so a 10 m nail is tested every 0.5 m.
	 */
	private static final int SUBDIVISIONS_COUNT = 20;  // le nombre de subdivisions du clou pour l'échantillonnage
	/**
	 * Angular tolerance handed to commons-math Line; it decides both line identity and how close
	 * to parallel two lines must be for isParallelTo.
	 */
	private static final double PARALLELLISM_TOLERANCE = 1e-4;

	public StageNailAlongEnvelopeWarning(final Stage stage) {
		super(stage);
		// Both lookups are wrapped so that a project that cannot be compiled, or whose produced
		// envelope fails, never makes construction throw; the nulls left behind make isPassedImpl
		// pass.
		KernelCompilator compilator;
		GenericEnvelope<? extends GenericSegment<GenericPoint>,GenericPoint> envelope;
		try {
			compilator = new KernelCompilator(ProjectUtils.getProject(), stage);
			try {
				envelope = compilator.getProducedSlopeEnvelope();
			} catch (Exception e) {
				envelope = null;
			}
		} catch (Exception e) {
			compilator = null;
			envelope = null;
		}
		this.compilator = compilator;
		this.envelope = envelope;
	}


	@Override
	protected boolean isPassedImpl() {
		// Without a compilator or an envelope nothing can be tested, so the control passes rather
		// than raising a warning.
		if (compilator != null && envelope != null) {
			for (final SingleNail n : ProjectUtils.getProject().getCompiledReinforcements(SingleNail.class))
				if (controllable.isReinforcementEnabled(n.getSignature()) && isNailAlongEnvelope(n))
					return false;
			return true;
		}
		return true;
	}


	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}


	public String getMessage() {
		return Resource.getLabel("clou_sur_enveloppe_avertissement");
	}


	@Override
	public boolean isPotentiallyCritical() {
		return true;
	}


	/**
	 * Only envelope edges whose supporting line is parallel to the nail are measured; a nail
	 * crossing an edge at an angle never triggers, however close it comes.
	 */
	private boolean isNailAlongEnvelope(final SingleNail nail) {
		final Point2D p1 = nail.getPoint(), p2 = nail.getTailPoint();
		final Point2D[] points = new Point2D[SUBDIVISIONS_COUNT+1];
		for (int i = 0; i < points.length; i++)
			if (i == 0)
				points[i] = p1;
			else if (i == points.length-1)
				points[i] = p2;
			else {  // points intermédiaires
				// Linear interpolation between head and tail: with i = 5, a = 0.25, a quarter of
				// the way from p1.
				final double a = (double)i/SUBDIVISIONS_COUNT;
				points[i] = new Point2D.Double(
					(1.0-a)*p1.getX() + a*p2.getX(),
					(1.0-a)*p1.getY() + a*p2.getY()
				);
			}
		final Line l1 = new Line(
				new Vector2D(p1.getX(), p1.getY()),
				new Vector2D(p2.getX(), p2.getY()),
				PARALLELLISM_TOLERANCE
		);
		// parcours des segments de l'enveloppe :
		for (final GenericSegment<GenericPoint> s : envelope.getEnvelopeEdges()) {
			final Line l2 = new Line(
				new Vector2D(s.getVertex1().getX(), s.getVertex1().getY()),
				new Vector2D(s.getVertex2().getX(), s.getVertex2().getY()),
				PARALLELLISM_TOLERANCE
			);
			if (l1.isParallelTo(l2)) {
				// les lignes étant parallèles, il faut tester la distance des points d'échantillonnage du clou au segment :
				double dMin = 1e100;
				// The loop returns as soon as one sample lies within 0.019 of the segment; the
				// first and last samples are the exact nail ends.
				for (final Point2D p : points) {
					final double d = Line2D.ptSegDist(s.getVertex1().getX(), s.getVertex1().getY(), s.getVertex2().getX(), s.getVertex2().getY(), p.getX(), p.getY());
					if (d < dMin)
						dMin = d;
					if (dMin < 0.019)
						return true;
				}
			}
		}
		return false;
	}

}
