package evrilio.talren.business.control;

import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.soilaction.SingleNail;

/**
 * An {@link AbstractCachedControl} that verify parameters of each {@link SingleNail} who passes through the controlled {@link SoilLayer}.
 *
 */
public abstract class AbstractSoilLayerNailParameterWarning extends AbstractCachedControl<SoilLayer> {

	/**
	 * Constructor.
	 *
	 * @param soilLayer 	the associated {@link SoilLayer} to control
	 */
	protected AbstractSoilLayerNailParameterWarning(final SoilLayer soilLayer) {
		super(soilLayer);
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getGravity()
	 */
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	/**
	 * A result returned by the {@link AbstractSoilLayerNailParameterWarning#analyzeNailsPassingThrough()} method.
	 */
	public static class NailsPassingThroughResult {
		/** The {@link Map} containing the result data of the anlyzis. */
		private final Map<SingleNail, List2<Stage>> nails = new HashMap<SingleNail, List2<Stage>>();

		/**
		 * Constructor.
		 */
		private NailsPassingThroughResult() {}

		/**
		 * Register a new {@link SingleNail} passed through during a {@link Stage}.
		 * @param nail  the {@link SingleNail} who pass through
		 * @param stage	the {@link Stage} throughout the nail passed or null
		 * @throws IllegalArgumentException if the nail is null
		 */
		private void put(final SingleNail nail, final Stage stage) {
			// A null nail is rejected before the map is touched.
			if(nail == null) throw new IllegalArgumentException("Nail must be not null");

			final List2<Stage> stagesPassedThrough;
			if(!nails.containsKey(nail)) {
				stagesPassedThrough = new SmartList<Stage>();
				nails.put(nail, stagesPassedThrough);
			} else {
				stagesPassedThrough = nails.get(nail);
			}
			// A null stage stands for the initial situation and skips the duplicate check. It
			// appears once per nail only because the scan visits the null stage once.
			if(stage == null) {
				stagesPassedThrough.add(null);
			} else if(!stagesPassedThrough.contains(stage)) {
				stagesPassedThrough.add(stage);
			}
		}

		/**
		 * Checks if at least one {@link SingleNail} pass through the controlled {@link SoilLayer}.
		 * @return true le set contains at least one {@link SingleNail} else false
		 */
		public boolean hasNailsPassingThrough() {
			return !nails.isEmpty();
		}

		/**
		 * Returns a {@link Sequence} of {@link SingleNail} who pass throught the controlled {@link SoilLayer}.
		 *
		 * @return a new {@link Sequence}
		 */
		public Sequence<SingleNail> getNailsPassingThrough() {
			// Copy of the keys in HashMap order, which is unspecified.
			return new SmartList<SingleNail>(nails.keySet());
		}

		/**
		 * Returns a {@link Sequence} of {@link Stage} where the specified {@link SingleNail} pass through the {@link SoilLayer}.
		 * A null {@link Stage} indicates the initial {@link Situation} (defined in Project).
		 * @param nail	the nail to scan
		 * @return	a {@link Sequence} of {@link Stage} sorting by int order
		 * @throws NullPointerException if the specified {@link SingleNail} does not indicates the {@link SoilLayer} is seeked
		 */
		public Sequence<Stage> getStagesPassedThroughBy(final SingleNail nail) {
			// A nail that was never registered yields a NullPointerException here.
			return nails.get(nail).cloneSequence();
		}
	}

	/**
	 * Scan all {@link SingleNail} to determine those that pass through the controlled {@link SoilLayer}.
	 * @return the new {@link NailsPassingThroughResult} containing the result of the analysis
	 */
	protected NailsPassingThroughResult analyzeNailsPassingThrough() {
		return analyzeNailsPassingThrough(controllable);
	}

	/**
	 * Scan all {@link SingleNail} to determine those that pass through the specified {@link SoilLayer}.
	 *
	 * @param soilLayer	the {@link SoilLayer} to scan
	 * @return the new {@link NailsPassingThroughResult} containing the result of the analysis
	 */
	public static NailsPassingThroughResult analyzeNailsPassingThrough(final SoilLayer soilLayer) {
		final NailsPassingThroughResult nailsCrossing = new NailsPassingThroughResult();
		// Slot 0 holds null for the initial situation and slots 1..n hold the stages. For 3 stages
		// the array is [null, s0, s1, s2], so each nail's stage list starts with the initial
		// situation.
		final Stage[] stages = new Stage[ProjectUtils.getProject().getStageCount() + 1];
		stages[0] = null;
		for (int i = 0; i < ProjectUtils.getProject().getStageCount(); i++) {
			stages[i + 1] = ProjectUtils.getProject().getStage(i);
		}
		for (final Stage stage : stages) {
			final Sequence<SingleNail> nails = analyzeNailsPassingThrough(soilLayer, stage);
			for (final SingleNail nail : nails) {
				nailsCrossing.put(nail, stage);
			}
		}
		return nailsCrossing;
	}

	/**
	 * Scan all {@link SingleNail} to determine those that pass through the specified {@link SoilLayer} during the specified {@link Stage}.
	 *
	 * @param soilLayer		the {@link SoilLayer} to scan
	 * @param stage			the {@link Stage} to scan or null if the scan must be performed on the initial {@link Situation}
	 * @return a {@link Sequence} of {@link SingleNail} that pass through the soil laeyr to scan
	 */
	private static Sequence<SingleNail> analyzeNailsPassingThrough(final SoilLayer soilLayer, final Stage stage) {
		final Sequence<SingleNail> nails = ProjectUtils.getProject().getCompiledReinforcements(SingleNail.class);
		// The project's own sequence is returned when it is empty.
		if(nails.isEmpty()) return nails;

		final List2<Polygon> affectedPolygons = new SmartList<Polygon>();
		for (final Polygon polygon : ProjectUtils.getProject().getPolygons()) {
			// The initial situation uses the project's layer assignment. Stages count only
			// polygons enabled in that stage.
			if(stage == null) {
				if(ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon) == soilLayer) {
					affectedPolygons.add(polygon);
				}
			} else {
				if(stage.isPolygonEnabled(polygon) && stage.getAffectedSoilLayerForPolygon(polygon) == soilLayer) {
					affectedPolygons.add(polygon);
				}
			}
		}

		// With no polygon of this layer, no nail can pass through.
		if(affectedPolygons.isEmpty()) return new SmartList<SingleNail>();

		final List2<SingleNail> nailsPassingThrough = new SmartList<SingleNail>();
		for (final SingleNail nail : nails) {
			// The nail is modelled as the segment from its head point to its tail point.
			final Line2D nailLine = new Line2D.Double(nail.getPoint(), nail.getTailPoint());
			for (final Polygon affectedPolygon : affectedPolygons) {
				boolean nailCrossPolygon = false;

				// Checks if the nail crossing one segment of the polygon
				for (final Segment polygonSegment : affectedPolygon.getSegments()) {
					if(polygonSegment.intersects(nailLine)) {
						nailCrossPolygon = true;
						break;
					}
				}

				// Checks if the nail crossing one segment of a hole in the polygon
				if(!nailCrossPolygon) {
					for (final Sequence<Segment> holeSegments : affectedPolygon.getInnerSegments()) {
						for (final Segment holeSegment : holeSegments) {
							if(holeSegment.intersects(nailLine)) {
								nailCrossPolygon = true;
								break;
							}
						}
						if(nailCrossPolygon) break;
					}
				}

				// Checks if the nail is inside the polygon
				if(!nailCrossPolygon) {
					final SecureArea affectedPolygonArea = affectedPolygon.getPolygonArea();
					if(affectedPolygonArea.contains(nailLine.getP1()) || affectedPolygonArea.contains(nailLine.getP2())) {
						nailCrossPolygon = true;
					}
				}

				if(nailCrossPolygon) {
					nailsPassingThrough.add(nail);
					// Stopping at the first matching polygon adds each nail at most once per
					// stage.
					break;
				}
			}
		}
		return nailsPassingThrough.cloneSequence();
	}

}
