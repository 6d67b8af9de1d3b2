/*
 * Rebuilds a stage's earth pressure as a family of distributed loads and calibrates each load's q1
 * and q2 through stability calculations, as a Task meant to run on a worker thread. runWizard
 * walks the slope envelope from point A to point B, forward for active pressure and backward for
 * passive pressure. It splits that path into sectors, creates one load and one cloned situation
 * per sector, and then tunes each load by interpolating two trial load pairs from the total factor
 * F they produce. Project changes are made through undoable edits run synchronously on the Swing
 * event thread. The shared stopped flag is checked between steps, so stop() can end the wizard and
 * every child calculation it has started.
 */
package evrilio.talren.gui.task;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Box;
import evrilio.common.task.BoxSelectionAction;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Styles;
import evrilio.common.task.Task;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.DiagramType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.soilaction.DistributedLoadFamily;
import evrilio.talren.business.soilaction.SingleDistributedLoad;
import evrilio.talren.business.soilaction.VirtualDistributedLoad;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ConcreteDistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.ConcreteDistributedLoadDeletionEdit;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.EarthPressureEdit;
import evrilio.talren.gui.undo.LoadActivationEdit;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.SituationDeletionEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Task that automates the definition of active (or passive) earth pressures.
 */
public class EarthPressureWizardTaskGroup implements Task {

	/**
	 * Stage whose earth pressure loads are rebuilt; its points A and B, pressure type, diagram
	 * type, N and friction angle coefficient drive every step of runWizard.
	 */
	private final Stage stage;
	/**
	 * Every calculation task started by the wizard, in start order; stop() halts them from the
	 * last one back to the first, and updateMessages() forwards to each of them.
	 */
	private final List2<Task> executedTasks;
	/**
	 * Receives the wizard's message box; setWhiteboard must be called before run(), because
	 * runWizard adds its box to this field without checking it.
	 */
	private Whiteboard whiteboard;
	/**
	 * Polled by whoever launched the task; set after runWizard returns or as soon as stop() is
	 * called.
	 */
	private boolean finished;
	/**
	 * Read by the worker thread and written by stop() from another thread, hence atomic; runWizard
	 * returns at the first check that sees it true, and sets it itself when it rejects the input
	 * or ends.
	 */
	private final AtomicBoolean stopped;
	/**
	 * Set when a child calculation reports an error or when an exception escapes the main block of
	 * runWizard.
	 */
	private boolean onError;

	/**
	 * Background colour of the box that collects the wizard's progress messages.
	 */
	private static final Color EARTH_PRESSURE_COLOR = new Color(245, 222, 179);

	/**
	 * Nothing is computed here: the work waits for run(), and the whiteboard stays null until
	 * setWhiteboard is called.
	 */
	public EarthPressureWizardTaskGroup(Stage stage) {
		this.stage = stage;
		executedTasks = new SmartList<Task>();
		whiteboard = null;
		finished = false;
		stopped = new AtomicBoolean(false);
		onError = false;
	}

	@Override
	public Task setWhiteboard(Whiteboard whiteboard) {
		this.whiteboard = whiteboard;
		return this;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public boolean isOnError() {
		return onError;
	}

	@Override
	public void stop() {
		// finished is set before the children are stopped, so a thread polling isFinished() on
		// this task can stop waiting at once.
		finished = true;
		stopped.set(true);
		// Iterates over a reversed array copy of executedTasks, so the calculation started most
		// recently is stopped first.
		for (Task task : Tools.reverseArray(executedTasks.toArray(new Task[executedTasks.size()]))) {
			task.stop();
		}
	}

	@Override
	public void run() {
		// finished is set once runWizard returns, whether it completed, was stopped, rejected the
		// input or caught an exception in its main block.
		runWizard();
		finished = true;
	}

	/**
	 * Runs the wizard.
	 * <p>
	 * Creates the earth pressure loads of the stage, then calibrates each of them through successive calculations on dedicated situations.
	 */
	public void runWizard() {

		// The box holds every message of this run; its selection action and associated panel are
		// empty, so selecting the box does nothing.
		Box box = new Box(
			EARTH_PRESSURE_COLOR,
			new BoxSelectionAction() {
				@Override
				public AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel() {
					return new AbstractBoxSelectionActionAssociatedPanel() {
						@Override
						public void updatePanel() {}
					};
				}
				@Override
				public void action() {}
			}
		);
		// Child calculations later receive their own DefaultWhiteboard built on this box, so their
		// output nests under the wizard's messages.
		whiteboard.addContent(box);

		box.addContent(new Text(Resource.getLabel("phase") + " \"" + stage.getName() + '\"', Styles.TITLE_STYLE));
		box.addContent(new Text(Resource.getLabel("debut_assistant_poussees_butees"), Styles.LOOP_STYLE));

		// This is the first of many stop checks placed between steps; each check returns without
		// the closing message, leaving any edits already made in the project.
		if (stopped.get()) return;

		try {
			/* *****************************************************
			 * creates a slope envelope using current stage
			 * ***************************************************** */

			box.addContent(new Text(Resource.getLabel("preparation_projet") + "...", Styles.LOOP_STYLE));

			Envelope<Segment, Point> envelope;
			// A manually defined envelope is built from the stage's own segments together with the
			// project's validity verdict on them; otherwise the project derives the slope envelope
			// for the stage.
			if (stage.isEnvelopeManuallyDefined()) {
				envelope = new ManualEnvelope<Segment, Point>(ProjectUtils.getProject(), stage.getEnvelopeSegments(), ManualEnvelope.isValidEnvelope(ProjectUtils.getProject(), stage.getEnvelopeSegments()));
			} else {
				envelope = ProjectUtils.getProject().getSlopeEnvelope(stage);
			}

			if (stopped.get()) return;

			// Both A and B must lie on the envelope; if either does not, the wizard prints a fixed
			// message, marks itself stopped and returns before any project change.
			if (!(envelope.isPointInEnvelope(stage.getPointA().getPoint2D()) && envelope.isPointInEnvelope(stage.getPointB().getPoint2D()))) {
				box.addContent(new Text("point de départ ou d'arrivée non sur l'enveloppe", Styles.LOOP_STYLE));
				stopped.set(true);
				return;
			}

			/* *****************************************************
			 * subdivides the slope envelope into isolated segments
			 * (each segment is attached to its near soil layer)
			 * ***************************************************** */

			Sequence<Segment> envelopeSegments = envelope.getEnvelopeEdges();

			// Active pressure walks forward from the edge entering A to the edge leaving B, and
			// passive pressure walks backward from the edge leaving A to the edge entering B. For
			// example, active indexes 3 and 5 give three segments (3, 4, 5), and passive indexes 5
			// and 3 give 5, 4, 3. A reversed pair is clamped to an empty array.
			int index1, index2;
			SubdivisedSegment[] array;
			if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
				index1 = envelopeSegments.indexOf2(envelope.getInputtingEdgeAtPoint(stage.getPointA().getPoint2D()));
				index2 = envelopeSegments.indexOf2(envelope.getOutputtingEdgeAtPoint(stage.getPointB().getPoint2D()));
				array = new SubdivisedSegment[Math.max(0, index2 - index1 + 1)];
			} else/* PASSIVE_EARTH_PRESSURE */ {
				index1 = envelopeSegments.indexOf2(envelope.getOutputtingEdgeAtPoint(stage.getPointA().getPoint2D()));
				index2 = envelopeSegments.indexOf2(envelope.getInputtingEdgeAtPoint(stage.getPointB().getPoint2D()));
				array = new SubdivisedSegment[Math.max(0, index1 - index2 + 1)];
			}

			if (stopped.get()) return;

			// An empty array means the indexes run the wrong way for the pressure type, so there
			// is nothing to load and the wizard ends here.
			if (array.length == 0) {
				box.addContent(new Text("les points de départ et d'arrivée ne définissent aucune zone à étudier", Styles.LOOP_STYLE));
				stopped.set(true);
				return;
			}

			// array holds the segments in walking order, each paired with its near soil layer,
			// which is null when no enabled polygon borders the segment.
			for (int i = 0; i < array.length; i++) {
				if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
					array[i] = new SubdivisedSegment(envelopeSegments.get(index1 + i), getSoilLayerNearSegment(envelopeSegments.get(index1 + i)));
				} else/* PASSIVE_EARTH_PRESSURE */ {
					array[i] = new SubdivisedSegment(envelopeSegments.get(index1 - i), getSoilLayerNearSegment(envelopeSegments.get(index1 - i)));
				}
			}

			if (stopped.get()) return;

			/* *****************************************************
			 * subdivides each segment into uniform elements
			 * ***************************************************** */

			double totalSize = 0;
			// totalSize is the length of the whole path from A to B along the envelope.
			for (int i = 0; i < array.length; i++) totalSize += array[i].getSegment().getLength();

			if (stopped.get()) return;

			// maximalStep is the longest allowed sector: 12 m of envelope with N = 8 gives 1.5 m.
			double maximalStep = totalSize / stage.getN();

			// Each segment is cut into equal sectors no longer than maximalStep. For lengths 4.5,
			// 4 and 3.5 with a step of 1.5, this gives 3 + 3 + 3 = 9 sectors, so the load count
			// can exceed N.
			for (int i = 0; i < array.length; i++) {
				array[i].setSubdivisions(countSubdivisions(array[i].getSegment().getLength(), maximalStep));
			}

			if (stopped.get()) return;

			/* *****************************************************
			 * sectors subdivisions are generated along with 2 points :
			 * the points of each sector are the limits of one distributed load of the family.
			 * ***************************************************** */

			List2<Sector> sectors = new SmartList<Sector>();

			// The first sector starts at A's own coordinates, and each later sector starts where
			// the previous one stopped, so the sectors chain without gaps.
			ImmutablePoint lastSectorStartPoint = new ImmutablePoint(stage.getPointA().getX(), stage.getPointA().getY());
			for (int i = 0; i < array.length; i++) {

				Point point1, point2;
				if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
					// point1 is the vertex where the walk enters the segment and point2 the vertex
					// where it leaves; passive pressure swaps them because its walk runs backward
					// along the envelope.
					point1 = (Point) envelope.getInputtingVertexForEdge((Segment) array[i].getSegment());
					point2 = (Point) envelope.getOutputtingVertexForEdge((Segment) array[i].getSegment());
				} else/* PASSIVE_EARTH_PRESSURE */ {
					point1 = (Point) envelope.getOutputtingVertexForEdge((Segment) array[i].getSegment());
					point2 = (Point) envelope.getInputtingVertexForEdge((Segment) array[i].getSegment());
				}

				if (stopped.get()) return;

				for (int j = 0; j < array[i].getSubdivisions(); j++) {

					// With n subdivisions the factors are 1/n, 2/n, ... 1. For n = 3 the stops
					// fall at one third, two thirds and the end vertex (each truncated with
					// DECIMAL_FORMATTER_000), so the next segment's first sector starts at this
					// segment's end.
					double factor = (double) (j + 1) / array[i].getSubdivisions();
					ImmutablePoint sectorStopPoint = new ImmutablePoint(
							Tools.truncateValue((1 - factor) * point1.getX() + factor * point2.getX(), GUIFactory.DECIMAL_FORMATTER_000),
							Tools.truncateValue((1 - factor) * point1.getY() + factor * point2.getY(), GUIFactory.DECIMAL_FORMATTER_000));
					// Each sector keeps a reference to its segment, so its soil layer and soil
					// cluster can be looked up later.
					sectors.add(new Sector(array[i], lastSectorStartPoint, sectorStopPoint));
					lastSectorStartPoint = sectorStopPoint;

					if (stopped.get()) return;
				}
			}

			/* *****************************************************
			 * soil clusters group the consecutive segments sharing the same near soil layer
			 * ***************************************************** */

			List2<SoilCluster> soilClusters = new SmartList<SoilCluster>();

			SoilCluster firstSoilCluster;
			if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
				// The first cluster covers array[0] alone, from its entry vertex to its exit
				// vertex in walking order.
				firstSoilCluster = new SoilCluster(array[0].getNearSoilLayer(), new ImmutablePoint(((Point) envelope.getInputtingVertexForEdge((Segment) array[0].getSegment())).getPoint2D()));
				firstSoilCluster.setStopPoint(new ImmutablePoint(((Point) envelope.getOutputtingVertexForEdge((Segment) array[0].getSegment())).getPoint2D()));
			} else/* PASSIVE_EARTH_PRESSURE */ {
				firstSoilCluster = new SoilCluster(array[0].getNearSoilLayer(), new ImmutablePoint(((Point) envelope.getOutputtingVertexForEdge((Segment) array[0].getSegment())).getPoint2D()));
				firstSoilCluster.setStopPoint(new ImmutablePoint(((Point) envelope.getInputtingVertexForEdge((Segment) array[0].getSegment())).getPoint2D()));
			}
			soilClusters.add(firstSoilCluster);
			array[0].setSoilCluster(firstSoilCluster);

			if (stopped.get()) return;

			for (int i = 1; i < array.length; i++) {
				// Soil layers are compared by reference, so two segments share a cluster only when
				// they return the same layer object, and two null layers also match. Layers L1,
				// L1, L2, L1 give three clusters: a layer that comes back after a break opens a
				// new cluster.
				if (array[i].getNearSoilLayer() == soilClusters.getLast().getSoilLayer()) {
					if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
						soilClusters.getLast().setStopPoint(new ImmutablePoint(((Point) envelope.getOutputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
					} else/* PASSIVE_EARTH_PRESSURE */ {
						soilClusters.getLast().setStopPoint(new ImmutablePoint(((Point) envelope.getInputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
					}
				} else {
					SoilCluster soilCluster;
					if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
						soilCluster = new SoilCluster(array[i].getNearSoilLayer(), new ImmutablePoint(((Point) envelope.getInputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
						soilCluster.setStopPoint(new ImmutablePoint(((Point) envelope.getOutputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
					} else/* PASSIVE_EARTH_PRESSURE */ {
						soilCluster = new SoilCluster(array[i].getNearSoilLayer(), new ImmutablePoint(((Point) envelope.getOutputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
						soilCluster.setStopPoint(new ImmutablePoint(((Point) envelope.getInputtingVertexForEdge((Segment) array[i].getSegment())).getPoint2D()));
					}
					soilClusters.add(soilCluster);
				}
				// Every segment points to its cluster; the calibration loop compares these
				// references between consecutive sectors to detect a change of soil.
				array[i].setSoilCluster(soilClusters.getLast());

				if (stopped.get()) return;
			}

			/* *****************************************************
			 * the previous earth pressure load family of the stage is removed
			 * and a new one is created.
			 * ***************************************************** */

			DistributedLoadFamily distributedLoadFamily = stage.getEarthPressureDistributedLoadFamily();
			// The old family is first detached from the stage by an edit carrying null, and only
			// then deleted, each step as an undoable edit that this thread waits for.
			if (distributedLoadFamily != null) {
				invokeEditAndWait(new EarthPressureEdit(null, stage));
			}

			if (stopped.get()) return;

			// distributedLoadFamily still refers to the old family here; it is replaced by the new
			// one just below.
			if (distributedLoadFamily != null) {
				invokeEditAndWait(new ConcreteDistributedLoadDeletionEdit(distributedLoadFamily));
			}

			if (stopped.get()) return;

			// The refresh is queued and not awaited, so the interface may redraw while the wizard
			// continues.
			invokeUpdateLater();

			// one distributed load per sector
			distributedLoadFamily = new DistributedLoadFamily(ProjectUtils.getProject());
			// The family gets one member per sector, so member i and sector i share an index
			// throughout the rest of the wizard.
			distributedLoadFamily.setSize(sectors.size());
			distributedLoadFamily.getNameOperator().setSchema(stage.getName() + " – %n");

			// no increments: the points of each member are set individually below
			distributedLoadFamily.getPoint1Operator().setXIncrement(0);
			// With zero increments, members do not shift relative to one another; every point
			// comes from the per-member exceptions set after the family is added.
			distributedLoadFamily.getPoint1Operator().setYIncrement(0);
			distributedLoadFamily.getPoint2Operator().setXIncrement(0);
			distributedLoadFamily.getPoint2Operator().setYIncrement(0);

			distributedLoadFamily.setPoint1XEntered(true);
			distributedLoadFamily.setPoint1YEntered(true);
			distributedLoadFamily.setPoint2XEntered(true);
			distributedLoadFamily.setPoint2YEntered(true);

			// The family enters the project through an undoable edit, but the per-member points
			// and angles set next are written directly into its operators, not through edits.
			invokeEditAndWait(new ConcreteDistributedLoadAdditionEdit(distributedLoadFamily));

			if (stopped.get()) return;

			// position and angle of each load are taken from its sector and the near soil layer
			for (int i = 0; i < distributedLoadFamily.getSize(); i++) {

				// Active loads run from the sector start to the sector end. Passive loads take the
				// sector end as point1 and the start as point2, so both types store their points
				// in the envelope's inputting-to-outputting order.
				if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
					distributedLoadFamily.getPoint1Operator().addException(i, sectors.get(i).getPoint1());
				} else/* PASSIVE_EARTH_PRESSURE */ {
					distributedLoadFamily.getPoint1Operator().addException(i, sectors.get(i).getPoint2());
				}
				if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
					distributedLoadFamily.getPoint2Operator().addException(i, sectors.get(i).getPoint2());
				} else/* PASSIVE_EARTH_PRESSURE */ {
					distributedLoadFamily.getPoint2Operator().addException(i, sectors.get(i).getPoint1());
				}

				// The layer is looked up again from the sector's segment instead of being reused
				// from the SubdivisedSegment; both come from the same method.
				SoilLayer nearSoilLayer = getSoilLayerNearSegment(sectors.get(i).getSubdivisedSegment().getSegment());
				// The angle is the friction angle times the stage coefficient, or 0 without a
				// layer. For example, 30° with a coefficient of 2/3 gives 20°, and passive
				// pressure turns this into 180 − 20 = 160°.
				double angle = nearSoilLayer == null ? 0 : nearSoilLayer.getFrictionAngle() * stage.getFrictionAngleCoefficient();
				if (Double.isInfinite(angle) || Double.isNaN(angle)) angle = 0;
				if (stage.getEarthPressureType() == EarthPressureType.PASSIVE_EARTH_PRESSURE) angle = 180 - angle;
				angle = Tools.truncateValue(angle, GUIFactory.DECIMAL_FORMATTER_00);
				distributedLoadFamily.getAngleOperator().addException(i, angle);

				if (stopped.get()) return;

				// each resulting load is activated just for the stage where the wizard is started
				for (Stage s : ProjectUtils.getProject().getStages()) {
					// The wanted state is enabled on the wizard's stage and disabled on every
					// other stage; an activation edit is issued only for the stages whose current
					// state differs.
					if (s.isLoadEnabled(distributedLoadFamily.getMemberAt(i).getSignature()) == (s == stage)) continue;
					invokeEditAndWait(new LoadActivationEdit(distributedLoadFamily.getMemberAt(i), s));
					if (stopped.get()) return;
				}
			}

			// The new family is attached to the stage only after all its members are placed and
			// activated.
			invokeEditAndWait(new EarthPressureEdit(distributedLoadFamily, stage));

			if (stopped.get()) return;

			invokeUpdateLater();

			while (true) {

				/* *****************************************************
				 * only the first situation of the stage is kept,
				 * the other ones are deleted.
				 * ***************************************************** */

				if (stage.getSituationCount() <= 1) break;

				// Situations are deleted from the last one down until only situation 0 remains.
				// The wizard then appends one situation per load, so load i is calculated by
				// situation i + 1, which the final loop relies on. The stage needs at least one
				// situation, because situation 0 is cloned for every sector.
				invokeEditAndWait(new SituationDeletionEdit(stage.getSituation(stage.getSituationCount() - 1), stage));

				if (stopped.get()) return;
			}

			invokeUpdateLater();

			// The announced count is the number of sectors, which may differ from the stage's N.
			box.addContent(new Text(Resource.getLabel("projet_necessitera_n_iterations", new String[] {"%n", ""+distributedLoadFamily.getSize()}), Styles.LOOP_STYLE));

			if (stopped.get()) return;

			// Both values carry state from one sector to the next: the previous pair feeds the
			// next first trial, and the previous cluster detects a change of soil.
			QDuo previousQDuo = null;
			SoilCluster lastSoilCluster = null;
			// the refinement loop of each sector runs cycleCount - 1 times
			int cycleCount = 2;
			Task currentCycleTask;
			Whiteboard subwhiteboard;
			Situation situation;
			String qDisplay;

			// calibrates the load of each sector through successive calculations
			for (int iteration = 0; iteration < distributedLoadFamily.getSize(); iteration++) {

				// Each pass calibrates the load of one sector in order from A, so each load starts
				// from the values already calibrated for the previous sector.
				box.addContent(new Text("►" + '\u00A0' + Resource.getLabel("iteration_n_m", new String[] {"%n", "" + (iteration + 1), "%m", "" + distributedLoadFamily.getSize()}), Styles.LOOP_STYLE));

				// a situation dedicated to the sector is created and identified
				situation = stage.getSituation(0).cloneSituation(stage);
				// Active pressure pins the clone's output interval to the sector end with zero
				// divisions, and passive pressure pins the input interval. The other end of the
				// spiral is left to the clone's own settings.
				situation.setName("" + (iteration + 1));

				if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
					situation.setLeftOutputIntervalPoint(sectors.get(iteration).getPoint2());
					situation.setLeftOutputIntervalPointXEntered(true);
					situation.setLeftOutputIntervalPointYEntered(true);
					situation.setRightOutputIntervalPoint(sectors.get(iteration).getPoint2());
					situation.setRightOutputIntervalPointXEntered(true);
					situation.setRightOutputIntervalPointYEntered(true);
					situation.setOutputIntervalDivisionCount(0);
					situation.setOutputIntervalDivisionCountEntered(true);
				} else/* PASSIVE_EARTH_PRESSURE */ {
					situation.setLeftInputIntervalPoint(sectors.get(iteration).getPoint2());
					situation.setLeftInputIntervalPointXEntered(true);
					situation.setLeftInputIntervalPointYEntered(true);
					situation.setRightInputIntervalPoint(sectors.get(iteration).getPoint2());
					situation.setRightInputIntervalPointXEntered(true);
					situation.setRightInputIntervalPointYEntered(true);
					situation.setInputIntervalDivisionCount(0);
					situation.setInputIntervalDivisionCountEntered(true);
				}

				// A fine radius accuracy is set on the clone so the two trials of each sector give
				// comparable F values.
				situation.setAccuracyOnRadius(0.001);

				if (stopped.get()) return;

				// Appending at the current count places this clone at index iteration + 1,
				// matching its load's index plus one.
				invokeEditAndWait(new SituationAdditionEdit(situation, stage.getSituationCount(), stage));

				if (stopped.get()) return;

				invokeUpdateLater();

				box.addContent(new Text(Resource.getLabel("calage_surcharge") + ' ' + (iteration + 1), Styles.LOOP_STYLE));

				// The first sector starts from a zero pair. Later sectors start from the previous
				// member's calibrated values rescaled by cos(previous angle) / cos(current angle):
				// q1 = 10 with angles of 20° then 30° gives about 10 × 0.940 / 0.866 ≈ 10.85.
				if (iteration == 0) {

					previousQDuo = QDuo.INITIAL_PREVIOUS_Q_DUO;
				} else {

					// the previous load is adapted to the angle of the current load

					previousQDuo = new AngleAdaptedPreviousQDuo(
							stage.getEarthPressureType(),
							distributedLoadFamily.getMemberAt(iteration - 1),
							distributedLoadFamily.getMemberAt(iteration));
				}

				// z1 and z2 are the depths of the sector's start and end below A. With A at y = 10
				// and a sector from y = 8 to y = 6, z1 = 2 and z2 = 4, and a cluster change then
				// yields top q and bottom 2q.
				SoilCluster currentSoilCluster = sectors.get(iteration).getSubdivisedSegment().getSoilCluster();
				double z1 = stage.getPointA().getY() - sectors.get(iteration).getPoint1().getY();
				double z2 = stage.getPointA().getY() - sectors.get(iteration).getPoint2().getY();

				if (stopped.get()) return;

				/* *****************************************************
				 * attempt 1 : initial loads (default value or continuation of the previous sector)
				 * ***************************************************** */

				QDuo currentQDuo;

				// Trapezoidal diagrams start at zero on the first sector, rescale by depth when
				// the soil cluster changes, and otherwise continue from the previous bottom value
				// (top = bottom = previous bottom). Rectangular diagrams ignore cluster changes.
				if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {

					if (iteration == 0) {
						currentQDuo = new InitialTrapezoidalContinuousQDuo(ProjectUtils.getProject());
					} else {

						if (currentSoilCluster != lastSoilCluster) {
							currentQDuo = new SoilClusterChangeTrapezoidalContinuousQDuo(previousQDuo, z1, z2);
						} else {
							currentQDuo = new StandardTrapezoidalContinuousQDuo(previousQDuo);
						}
					}
				} else/* RECTANGULAR_DISCONTINUOUS */ {

					if (iteration == 0) {
						currentQDuo = new InitialRectangularDiscontinuousQDuo(ProjectUtils.getProject());
					} else {
						currentQDuo = new StandardRectangularDiscontinuousQDuo(previousQDuo);
					}
				}

				// Values are shown as load q1 and q2, which getQ1 and getQ2 map from the top and
				// bottom values according to the pressure type.
				qDisplay = Resource.getLabel("essai_avec_q");
				qDisplay += " q1=" + getQ1(currentQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				qDisplay += ' ' + Resource.getLabel("et");
				qDisplay += " q2=" + getQ2(currentQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

				if (stopped.get()) return;

				// Edits are issued only when a value differs exactly from the member's current
				// value, so an unchanged value adds no empty step to the undo history.
				if (distributedLoadFamily.getMemberAt(iteration).getQ1() != getQ1(currentQDuo, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ1ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ1(currentQDuo, stage.getEarthPressureType()))
					);
				}
				if (stopped.get()) return;
				if (distributedLoadFamily.getMemberAt(iteration).getQ2() != getQ2(currentQDuo, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ2ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ2(currentQDuo, stage.getEarthPressureType()))
					);
				}

				invokeUpdateLater();

				if (stopped.get()) return;

				double f1;
				FailureSurface surface_topQ1bottomQ1;

				try {

					// The calculation runs on its own thread while this thread polls every 50 ms.
					// It is registered in executedTasks before it starts, so stop() can reach it
					// while it runs.
					currentCycleTask = new Level1CalculationTaskGroup(situation, true);
					executedTasks.add(currentCycleTask);
					subwhiteboard = new DefaultWhiteboard(box);
					currentCycleTask.setWhiteboard(subwhiteboard);
					new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
					while (!currentCycleTask.isFinished()) Thread.sleep(50);
					currentCycleTask.updateMessages();
					subwhiteboard.dryInk();

					// A child error sets onError; this break leaves the sector loop, and control
					// continues with the final calculation loop.
					if (currentCycleTask.isOnError()) {
						onError = true;
						break;
					}

					if (stopped.get()) return;

					// A missing surface or one carrying an error gives F = 0 and no surface, which
					// both excludes the surface from the refinement and feeds a zero into the
					// interpolation.
					FailureSurface failureSurface = situation.getStandardResultManager().getCriticalFailureSurface();
					if (failureSurface == null || failureSurface.getFError() != null) {
						f1 = 0;
						surface_topQ1bottomQ1 = null;
					} else {
						f1 = failureSurface.getTotalF();
						surface_topQ1bottomQ1 = failureSurface;
					}

				} catch (InterruptedException ie) {
					f1 = 0;
					surface_topQ1bottomQ1 = null;
				}

				if (stopped.get()) return;

				/* *****************************************************
				 * attempt 2 : same as above with a factor of 2
				 * ***************************************************** */

				QDuo currentQDuo_topQ2bottomQ2;

				// The second trial reuses the first trial's rules with a factor of 2. Trapezoidal
				// continuation doubles only the bottom value (previous bottom 12 gives 12 then
				// 24), while a cluster change or a rectangular diagram scales every value.
				if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {

					if (iteration == 0) {
						currentQDuo_topQ2bottomQ2 = new InitialTrapezoidalContinuousQDuo(ProjectUtils.getProject(), QDuo.FIRST_CYCLE_FACTOR);
					} else {

						if (currentSoilCluster != lastSoilCluster) {
							currentQDuo_topQ2bottomQ2 = new SoilClusterChangeTrapezoidalContinuousQDuo(previousQDuo, QDuo.FIRST_CYCLE_FACTOR, z1, z2);
						} else {
							currentQDuo_topQ2bottomQ2 = new StandardTrapezoidalContinuousQDuo(previousQDuo, QDuo.FIRST_CYCLE_FACTOR);
						}
					}
				} else/* RECTANGULAR_DISCONTINUOUS */ {

					if (iteration == 0) {
						currentQDuo_topQ2bottomQ2 = new InitialRectangularDiscontinuousQDuo(ProjectUtils.getProject(), QDuo.FIRST_CYCLE_FACTOR);
					} else {
						currentQDuo_topQ2bottomQ2 = new StandardRectangularDiscontinuousQDuo(previousQDuo, QDuo.FIRST_CYCLE_FACTOR);
					}
				}

				qDisplay = Resource.getLabel("essai_avec_q");
				qDisplay += " q1=" + getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				qDisplay += ' ' + Resource.getLabel("et");
				qDisplay += " q2=" + getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

				if (stopped.get()) return;

				// The same member is overwritten with the second trial's values, and the same
				// situation is recalculated with them.
				if (distributedLoadFamily.getMemberAt(iteration).getQ1() != getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ1ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()))
					);
				}
				if (stopped.get()) return;
				if (distributedLoadFamily.getMemberAt(iteration).getQ2() != getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ2ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()))
					);
				}

				invokeUpdateLater();

				if (stopped.get()) return;

				double f2;
				FailureSurface referenceFailureSurface;

				try {

					// This is the same polling run as the first trial; the critical surface it
					// yields becomes the reference surface used for narrowing.
					currentCycleTask = new Level1CalculationTaskGroup(situation, true);
					executedTasks.add(currentCycleTask);
					subwhiteboard = new DefaultWhiteboard(box);
					currentCycleTask.setWhiteboard(subwhiteboard);
					new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
					while (!currentCycleTask.isFinished()) Thread.sleep(50);
					currentCycleTask.updateMessages();
					subwhiteboard.dryInk();

					if (currentCycleTask.isOnError()) {
						onError = true;
						break;
					}

					if (stopped.get()) return;

					FailureSurface failureSurface = situation.getStandardResultManager().getCriticalFailureSurface();
					if (failureSurface == null || failureSurface.getFError() != null) {
						f2 = 0;
						referenceFailureSurface = null;
					} else {
						f2 = failureSurface.getTotalF();
						referenceFailureSurface = failureSurface;
					}

				} catch (InterruptedException ie) {
					f2 = 0;
					referenceFailureSurface = null;
				}

				if (stopped.get()) return;

				/* *****************************************************
				 * attempt 3 : linear interpolation / extrapolation based on the two previous attempts
				 * ***************************************************** */

				QDuo finalQDuo = new LinearAdjustedQDuo(currentQDuo, f1, currentQDuo_topQ2bottomQ2, f2, stage.getEarthPressureType());
				// For active pressure, the interpolation gives the pair at which F would reach 1
				// on the line through both trials: Q = 10 at F = 1.5 and Q = 20 at F = 0.9 give
				// 18.333. Passive pressure uses its own formula, which gives 17.5 on the same
				// data.
				qDisplay = Resource.getLabel("surcharge_n_calee_avec", new String[] {"%n", ""+(iteration + 1)});
				qDisplay += " q1=" + getQ1(finalQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				qDisplay += ' ' + Resource.getLabel("et");
				qDisplay += " q2=" + getQ2(finalQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

				if (stopped.get()) return;

				if (distributedLoadFamily.getMemberAt(iteration).getQ1() != getQ1(finalQDuo, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ1ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ1(finalQDuo, stage.getEarthPressureType()))
					);
				}
				if (stopped.get()) return;
				if (distributedLoadFamily.getMemberAt(iteration).getQ2() != getQ2(finalQDuo, stage.getEarthPressureType())) {
					invokeEditAndWait(
							getQ2ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ2(finalQDuo, stage.getEarthPressureType()))
					);
				}

				invokeUpdateLater();

				/* *****************************************************
				 * further cycles : the interval is narrowed around the critical spirals found,
				 *                  then the calibrated loads and the same loads increased by 10 %
				 *                  are calculated and interpolated again
				 * ***************************************************** */

				KernelCompilator _situation = null;

				// Each cycle compiles the situation, narrows its scan interval around the two
				// critical surfaces, then runs the calibrated pair and the same pair with its
				// bottom value raised by 10 %, and interpolates again.
				for (int i = 1; i < cycleCount; i++) {

					_situation = new KernelCompilator(ProjectUtils.getProject(), situation);
					// The left interval point's edge is searched from the last edge backward and
					// the right one from the first edge forward; if a point lies on no edge, the
					// defaults are −1 and the edge count.
					int actualBI = -1;
					for (int j = _situation.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1; j >= 0; j--) {
						if (_situation.getProducedSlopeEnvelope().getEnvelopeEdges().get(j).isPointOnEdge(stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
								_situation.getProducedLeftInputIntervalPoint().getPoint2D() :
								_situation.getProducedLeftOutputIntervalPoint().getPoint2D())) {
							actualBI = j;
							break;
						}
					}

					int actualBO = _situation.getProducedSlopeEnvelope().getEnvelopeEdges().size();
					for (int j = 0; j < _situation.getProducedSlopeEnvelope().getEnvelopeEdges().size(); j++) {
						if (_situation.getProducedSlopeEnvelope().getEnvelopeEdges().get(j).isPointOnEdge(stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
								_situation.getProducedRightInputIntervalPoint().getPoint2D() :
								_situation.getProducedRightOutputIntervalPoint().getPoint2D())) {
							actualBO = j;
							break;
						}
					}
					// Any exception while narrowing is swallowed, which leaves the interval and
					// scan type as they were before this cycle.
					try {
						Sequence<SituationUtils.OrientedDivision> divisions;
						if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							divisions = SituationUtils.computeIntervalDivisions(
									_situation.getProducedSlopeEnvelope(),
									actualBI,
									actualBO,
									_situation.getProducedLeftInputIntervalPoint().getPoint2D(),
									_situation.getProducedRightInputIntervalPoint().getPoint2D(),
									situation.getInputIntervalDivisionCount());
						} else {
							divisions = SituationUtils.computeIntervalDivisions(_situation.getProducedSlopeEnvelope(),
									actualBI,
									actualBO,
									_situation.getProducedLeftOutputIntervalPoint().getPoint2D(),
									_situation.getProducedRightOutputIntervalPoint().getPoint2D(),
									situation.getOutputIntervalDivisionCount());
						}
						// A construction point that matches no division keeps rank −1. This pulls
						// nextBI to 0, and if both ranks are −1, it also pulls nextBO to 0.
						int rank1 = -1;
						for (int j = 0; j < divisions.size(); j++) {
							if ((stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
									surface_topQ1bottomQ1.getInputConstructionPoint() :
									surface_topQ1bottomQ1.getOutputConstructionPoint())
										.equals(divisions.get(j).getPoint())) {
								rank1 = j;
								break;
							}
						}
						int rank2 = -1;
						for (int j = 0; j < divisions.size(); j++) {
							if ((stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
									referenceFailureSurface.getInputConstructionPoint() :
									referenceFailureSurface.getOutputConstructionPoint())
										.equals(divisions.get(j).getPoint())) {
								rank2 = j;
								break;
							}
						}

						// The new interval spans one division beyond the two critical ranks,
						// clamped to the list: ranks 4 and 6 among 10 divisions give divisions 3
						// to 7.
						int nextBI = Math.max(0, Math.min(rank1, rank2) - 1);
						int nextBO = Math.min(divisions.size() - 1, Math.max(rank1, rank2) + 1);
						if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							System.out.println("\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9 " + divisions.get(nextBI).getPoint() + ' ' + divisions.get(nextBO).getPoint());
							situation.setLeftInputIntervalPoint(divisions.get(nextBI).getRealPoint());
							situation.setRightInputIntervalPoint(divisions.get(nextBO).getRealPoint());
						} else {
							situation.setLeftOutputIntervalPoint(divisions.get(nextBI).getRealPoint());
							situation.setRightOutputIntervalPoint(divisions.get(nextBO).getRealPoint());
						}
						// Once narrowed, the interval is scanned by steps of 2.5 degrees.
						situation.setScanType(ScanType.BY_STEPS_OF_2_5_DEGREES);
					} catch (Exception e) {}

					// The loads already hold finalQDuo's values from the edits just above, so the
					// first run of the cycle needs no edit.
					currentQDuo = finalQDuo;
					qDisplay = Resource.getLabel("essai_avec_q");
					qDisplay += " q1=" + getQ1(currentQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					qDisplay += ' ' + Resource.getLabel("et");
					qDisplay += " q2=" + getQ2(currentQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

					if (stopped.get()) return;

					try {

						currentCycleTask = new Level1CalculationTaskGroup(situation, true);
						executedTasks.add(currentCycleTask);
						subwhiteboard = new DefaultWhiteboard(box);
						currentCycleTask.setWhiteboard(subwhiteboard);
						new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
						while (!currentCycleTask.isFinished()) Thread.sleep(50);
						currentCycleTask.updateMessages();
						subwhiteboard.dryInk();

						// This break leaves only the refinement loop; the post-cycle block and the
						// following sectors still run.
						if (currentCycleTask.isOnError()) {
							onError = true;
							break;
						}

						if (stopped.get()) return;

						FailureSurface failureSurface = situation.getStandardResultManager().getCriticalFailureSurface();
						if (failureSurface == null || failureSurface.getFError() != null) {
							f1 = 0;
							surface_topQ1bottomQ1 = null;
						} else {
							f1 = failureSurface.getTotalF();
							surface_topQ1bottomQ1 = failureSurface;
						}

					} catch (InterruptedException ie) {
						f1 = 0;
						surface_topQ1bottomQ1 = null;
					}

					if (stopped.get()) return;

					// The trapezoidal second trial keeps finalQDuo's top unchanged and multiplies
					// its bottom value by 1.1; the rectangular one multiplies its single value by
					// 1.1.
					if (stage.getDiagramType() == DiagramType.TRAPEZOIDAL_CONTINUOUS) {
						currentQDuo_topQ2bottomQ2 = new StandardTrapezoidalContinuousQDuo(finalQDuo, QDuo.FURTHER_CYCLE_FACTOR, true);
					} else/* RECTANGULAR_DISCONTINUOUS */ {
						currentQDuo_topQ2bottomQ2 = new StandardRectangularDiscontinuousQDuo(finalQDuo, QDuo.FURTHER_CYCLE_FACTOR);
					}

					qDisplay = Resource.getLabel("essai_avec_q");
					qDisplay += " q1=" + getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					qDisplay += ' ' + Resource.getLabel("et");
					qDisplay += " q2=" + getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

					if (stopped.get()) return;

					if (distributedLoadFamily.getMemberAt(iteration).getQ1() != getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType())) {
						invokeEditAndWait(
								getQ1ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ1(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()))
						);
					}
					if (stopped.get()) return;
					if (distributedLoadFamily.getMemberAt(iteration).getQ2() != getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType())) {
						invokeEditAndWait(
								getQ2ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ2(currentQDuo_topQ2bottomQ2, stage.getEarthPressureType()))
						);
					}

					invokeUpdateLater();

					if (stopped.get()) return;

					try {

						currentCycleTask = new Level1CalculationTaskGroup(situation, true);
						executedTasks.add(currentCycleTask);
						subwhiteboard = new DefaultWhiteboard(box);
						currentCycleTask.setWhiteboard(subwhiteboard);
						new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
						while (!currentCycleTask.isFinished()) Thread.sleep(50);
						currentCycleTask.updateMessages();
						subwhiteboard.dryInk();

						if (currentCycleTask.isOnError()) {
							onError = true;
							break;
						}

						if (stopped.get()) return;

						FailureSurface failureSurface = situation.getStandardResultManager().getCriticalFailureSurface();
						if (failureSurface == null || failureSurface.getFError() != null) {
							f2 = 0;
							referenceFailureSurface = null;
						} else {
							f2 = failureSurface.getTotalF();
							referenceFailureSurface = failureSurface;
						}

					} catch (InterruptedException ie) {
						f2 = 0;
						referenceFailureSurface = null;
					}

					if (stopped.get()) return;

					// The new pair replaces finalQDuo and is written to the load, so the next
					// sector continues from these values.
					finalQDuo = new LinearAdjustedQDuo(currentQDuo, f1, currentQDuo_topQ2bottomQ2, f2, stage.getEarthPressureType());
					qDisplay = Resource.getLabel("surcharge_n_calee_avec", new String[] {"%n", ""+(iteration + 1)});
					qDisplay += " q1=" + getQ1(finalQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					qDisplay += ' ' + Resource.getLabel("et");
					qDisplay += " q2=" + getQ2(finalQDuo, stage.getEarthPressureType()) + ' ' + ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
					box.addContent(new Text(qDisplay, Styles.LOOP_STYLE));

					if (stopped.get()) return;

					if (distributedLoadFamily.getMemberAt(iteration).getQ1() != getQ1(finalQDuo, stage.getEarthPressureType())) {
						invokeEditAndWait(
								getQ1ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ1(finalQDuo, stage.getEarthPressureType()))
						);
					}
					if (stopped.get()) return;
					if (distributedLoadFamily.getMemberAt(iteration).getQ2() != getQ2(finalQDuo, stage.getEarthPressureType())) {
						invokeEditAndWait(
								getQ2ModificationEdit(distributedLoadFamily.getMemberAt(iteration), getQ2(finalQDuo, stage.getEarthPressureType()))
						);
					}

					invokeUpdateLater();
				}

				// The situation is pinned to a single spiral only when both trials produced a
				// valid surface; otherwise it keeps the narrowed interval for the final pass.
				if (surface_topQ1bottomQ1 != null && referenceFailureSurface != null) {

					// The situation is compiled again here because the refinement loop changed its
					// interval and scan type.
					KernelCompilator internalKernelCompilator2 = new KernelCompilator(ProjectUtils.getProject(), situation);
					int actualBI2 = -1;
					for (int j = internalKernelCompilator2.getProducedSlopeEnvelope().getEnvelopeEdges().size() - 1; j >= 0; j--) {
						if (internalKernelCompilator2.getProducedSlopeEnvelope().getEnvelopeEdges().get(j).isPointOnEdge(stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
								internalKernelCompilator2.getProducedLeftInputIntervalPoint().getPoint2D() :
								internalKernelCompilator2.getProducedLeftOutputIntervalPoint().getPoint2D())) {
							actualBI2 = j;
							break;
						}
					}

					int actualBO2 = internalKernelCompilator2.getProducedSlopeEnvelope().getEnvelopeEdges().size();
					for (int j = 0; j < internalKernelCompilator2.getProducedSlopeEnvelope().getEnvelopeEdges().size(); j++) {
						if (internalKernelCompilator2.getProducedSlopeEnvelope().getEnvelopeEdges().get(j).isPointOnEdge(stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
								internalKernelCompilator2.getProducedRightInputIntervalPoint().getPoint2D() :
								internalKernelCompilator2.getProducedRightOutputIntervalPoint().getPoint2D())) {
							actualBO2 = j;
							break;
						}
					}
					try {
						Sequence<SituationUtils.OrientedDivision> divisions;
						if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							divisions = SituationUtils.computeIntervalDivisions(
									internalKernelCompilator2.getProducedSlopeEnvelope(),
									actualBI2,
									actualBO2,
									internalKernelCompilator2.getProducedLeftInputIntervalPoint().getPoint2D(),
									internalKernelCompilator2.getProducedRightInputIntervalPoint().getPoint2D(),
									situation.getInputIntervalDivisionCount());
						} else {
							divisions = SituationUtils.computeIntervalDivisions(internalKernelCompilator2.getProducedSlopeEnvelope(),
									actualBI2,
									actualBO2,
									internalKernelCompilator2.getProducedLeftOutputIntervalPoint().getPoint2D(),
									internalKernelCompilator2.getProducedRightOutputIntervalPoint().getPoint2D(),
									situation.getOutputIntervalDivisionCount());
						}
						int rank1 = -1;
						for (int j = 0; j < divisions.size(); j++) {
							if ((stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
									surface_topQ1bottomQ1.getInputConstructionPoint() :
									surface_topQ1bottomQ1.getOutputConstructionPoint())
										.equals(divisions.get(j).getPoint())) {
								rank1 = j;
								break;
							}
						}
						int rank2 = -1;
						for (int j = 0; j < divisions.size(); j++) {
							if ((stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ?
									referenceFailureSurface.getInputConstructionPoint() :
									referenceFailureSurface.getOutputConstructionPoint())
										.equals(divisions.get(j).getPoint())) {
								rank2 = j;
								break;
							}
						}

						int nextBI = Math.max(0, Math.min(rank1, rank2) - 1);
						int nextBO = Math.min(divisions.size() - 1, Math.max(rank1, rank2) + 1);
						if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							System.out.println("\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8\u00e8 " + divisions.get(nextBI).getPoint() + ' ' + divisions.get(nextBO).getPoint());
						}
					} catch (Exception e) {}

					System.out.println("iteration " + (iteration + 1));

					// _situation is still null only when the refinement loop did not run, which
					// needs cycleCount ≤ 1.
					if (_situation == null) _situation = new KernelCompilator(ProjectUtils.getProject(), situation);

					// The trial whose F lies closer to 1 wins: F = 1.04 against 0.9 keeps the
					// first surface. The cast requires the critical surfaces to be spirals;
					// otherwise the outer catch ends the wizard with onError set.
					FailureSpiral criticalSurface = Math.abs(f1 - 1) < Math.abs(f2 - 1) ? (FailureSpiral) surface_topQ1bottomQ1 : (FailureSpiral) referenceFailureSurface;
					Point2D criticalPoint;
					if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
						criticalPoint = criticalSurface.getInputConstructionPoint();
					} else/* PASSIVE_EARTH_PRESSURE */ {
						criticalPoint = criticalSurface.getOutputConstructionPoint();
					}
					System.out.print("point : " + criticalPoint);

					// The construction point is projected onto the compiled envelope through its
					// absolute location, which yields a point that lies on one of its edges.
					double criticalPointRelativeLocation = _situation.getProducedSlopeEnvelope().getAbsoluteLocationOfPointInEnvelope(criticalPoint);
					Point2D criticalPointOnEnvelope = _situation.getProducedSlopeEnvelope().getPointAtAbsoluteLocationInEnvelope(criticalPointRelativeLocation);

					GenericSegment<GenericPoint> segment = null;
					double relativeLocationOnSegment = Double.NaN;
					// The position along the edge is the distance from vertex 1 over the edge
					// length, clamped to 0..1; the first edge containing the point is used.
					for (GenericSegment<GenericPoint> s : _situation.getProducedSlopeEnvelope().getEnvelopeEdges()) {
						if (s.isPointOnEdge(criticalPointOnEnvelope)) {
							segment = s;
							relativeLocationOnSegment = Tools.restrict(
									segment.getVertex1().distance(criticalPointOnEnvelope) / segment.getVertex1().distance(segment.getVertex2().getPoint2D()),
									0, 1);
							break;
						}
					}

					System.out.print(" => " + criticalPointOnEnvelope);
					// If no edge contains the projected point, the exception reaches the outer
					// catch, which sets onError and skips the remaining sectors.
					if (segment == null) throw new IllegalStateException("concernedSegment is null");

					GenericPoint point1 = _situation.getProducedSlopeEnvelope().getInputtingVertexForEdge(segment);
					GenericPoint point2 = _situation.getProducedSlopeEnvelope().getOutputtingVertexForEdge(segment);
					// The point is rebuilt from the vertices' original points at the same
					// fraction, then truncated with DECIMAL_FORMATTER_000.
					Point2D criticalPointOnSegment = new Point2D.Double(
							(1 - relativeLocationOnSegment) * point1.getOriginal().getX() + relativeLocationOnSegment * point2.getOriginal().getX(),
							(1 - relativeLocationOnSegment) * point1.getOriginal().getY() + relativeLocationOnSegment * point2.getOriginal().getY()
					);
					System.out.println(" => " + criticalPointOnSegment);
					criticalPointOnSegment.setLocation(
							Tools.truncateValue(criticalPointOnSegment.getX(), GUIFactory.DECIMAL_FORMATTER_000),
							Tools.truncateValue(criticalPointOnSegment.getY(), GUIFactory.DECIMAL_FORMATTER_000)
					);

					// Both ends of the scan interval are pinned to the critical point with zero
					// divisions, so the final pass starts the spiral from that one point.
					if (stage.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
						situation.setLeftInputIntervalPoint(criticalPointOnSegment);
						situation.setRightInputIntervalPoint(criticalPointOnSegment);
						situation.setInputIntervalDivisionCount(0);
					} else/* PASSIVE_EARTH_PRESSURE */ {
						situation.setLeftOutputIntervalPoint(criticalPointOnSegment);
						situation.setRightOutputIntervalPoint(criticalPointOnSegment);
						situation.setOutputIntervalDivisionCount(0);
					}

					// The center angle is truncated with DECIMAL_FORMATTER_00, and the scan
					// switches to a single spiral, so the final calculation evaluates only the
					// chosen spiral.
					double centerAngle = criticalSurface.getCenterAngle();
					System.out.println("centerAngle : " + centerAngle);
					centerAngle = Tools.truncateValue(centerAngle, GUIFactory.DECIMAL_FORMATTER_00);
					situation.setScanType(ScanType.SINGLE_SPIRAL);
					situation.setCenterAngle(centerAngle);
					situation.setCenterAngleEntered(true);
				}

				// The cluster is recorded after the sector is done, so the next sector's trials
				// can tell whether its soil cluster changed.
				lastSoilCluster = currentSoilCluster;

				if (stopped.get()) return;
			}

			/* *****************************************************
			 * final calculation of the situation created for every load
			 * ***************************************************** */

			for (int iteration = 0; iteration < distributedLoadFamily.getSize(); iteration++) {

				// Each situation created by the calibration loop is recalculated with the last
				// values written to its load, here with false as the second constructor argument
				// instead of true.
				try {

					box.addContent(new Text("►" + '\u00A0' + Resource.getLabel("calcul_final_iteration_n_m", new String[] {"%n", "" + (iteration + 1), "%m", "" + distributedLoadFamily.getSize()}), Styles.LOOP_STYLE));

					// Situation iteration + 1 belongs to load iteration, because the stage was
					// reduced to one situation before the clones were appended.
					currentCycleTask = new Level1CalculationTaskGroup(stage.getSituation(iteration + 1), false);
					executedTasks.add(currentCycleTask);
					subwhiteboard = new DefaultWhiteboard(box);
					currentCycleTask.setWhiteboard(subwhiteboard);
					new Thread(currentCycleTask, "thread/" + currentCycleTask.getClass().getSimpleName()).start();
					while (!currentCycleTask.isFinished()) Thread.sleep(50);
					currentCycleTask.updateMessages();
					subwhiteboard.dryInk();

					if (currentCycleTask.isOnError()) {
						onError = true;
						break;
					}

					if (stopped.get()) return;

				} catch (InterruptedException ie) {
				}
			}

		} catch (Exception _e) {
			// Any exception in the main block is printed and sets onError; the wizard still prints
			// its closing message and consumes the box.
			_e.printStackTrace();
			onError = true;
		}

		// The closing message and setConsumed are reached only through the end of the main block
		// or its catch; an early return after a stop skips them.
		box.addContent(new Text(Resource.getLabel("fin_assistant_poussees_butees"), Styles.LOOP_STYLE));
		box.setConsumed();

		// stopped is left true so that nothing waits on this run any more.
		stopped.set(true);
	}

	@Override
	public void updateMessages() {

		// Without a whiteboard nothing is forwarded; otherwise each child's messages are updated
		// from a copy of the list.
		if (whiteboard == null) return;
		for (Task child : executedTasks.toArray(new Task[executedTasks.size()])) {
			child.updateMessages();
		}
	}

	/**
	 * @param segment The segment to be inspected.
	 * @return Returns the soil layer adjacent to the specified segment.
	 */
	private SoilLayer getSoilLayerNearSegment(Segment segment) {

		// Only enabled polygons linked to the segment for this stage count. If there is none, no
		// soil layer is found, which gives the load an angle of 0.
		Sequence<Polygon> polygons = segment.getLinkedEnabledPolygons(stage, true);
		if (polygons.isEmpty()) return null;
		// When several polygons touch the segment, a warning is logged and the first polygon
		// decides the layer.
		if (polygons.size() > 1) {
			Common.getLogger().warn("more than 1 polygon are near the segment " + segment.getName());
		}
		return stage.getAffectedSoilLayerForPolygon(polygons.getFirst());
	}

	private static double round(double value) {

		try {
			// The value is rounded by formatting it to text with the DECIMAL_FORMATTER_000000
			// formatter and parsing the text back; on a parse failure the input is returned
			// unchanged.
			value = (Double) GUIFactory.DECIMAL_FORMATTER_000000.stringToValue(GUIFactory.DECIMAL_FORMATTER_000000.valueToString(value));
		} catch (ParseException pe) {
		}

		return value;
	}

	private static int countSubdivisions(double thickness, double maximalStep) {

		// fix double precision error (a value such as 0.549999999999 must be rounded to 0.55)
		thickness = round(thickness);

		// Both the length and the ratio are rounded before the ceiling is applied, so a ratio that
		// is exact in decimals does not gain a sector through a binary error.
		double subdivisionCount = thickness / maximalStep;

		// fix double precision error (a value such as 2.999999999999 must be ceiled to 3)
		subdivisionCount = round(subdivisionCount);

		// Ceiling makes each sector no longer than maximalStep: 4 / 1.5 = 2.667 gives 3 sectors,
		// and a segment of zero length gives none.
		return (int) Math.ceil(subdivisionCount);
	}

	/**
	 * Invokes synchronously a Swing edit adder.
	 * <p>
	 * This method blocks the current thread until edits have been added
	 *
	 * @param edit The edit to be added.
	 */
	private static void invokeEditAndWait(TalrenEdit edit) {

		try {
			// SwingUtilities.invokeAndWait throws an Error when called on the event dispatch
			// thread, so this must run on the worker thread. Interruptions and failures inside the
			// edit are ignored, and the wizard continues.
			SwingUtilities.invokeAndWait(new EditAdder(edit));
		} catch (InterruptedException | InvocationTargetException ie) {
		}
	}

	/**
	 * Invokes asynchronously a refresh of the application user interface.
	 */
	private static void invokeUpdateLater() {

		// The refresh is queued without waiting; queued refreshes run in order on the event
		// dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MainFrame.getMainFrame().updateAll();
			}
		});
	}

	/**
	 * Utility to create a user edit encapsulating a q1 modification to a virtual distributed load.
	 *
	 * @param virtualDistributedLoad The load whose value is to be changed.
	 * @param q1 The new first value.
	 * @return A user edit that applies the change and offers an undo option.
	 */
	private static DoubleFieldEdit getQ1ModificationEdit(VirtualDistributedLoad virtualDistributedLoad, double q1) {

		// The old value is read when the edit is built, so the edit must be created just before it
		// is invoked for its undo to restore the right value.
		return new DoubleFieldEdit(
				virtualDistributedLoad.getQ1(),
				q1,
				new Q1Source(virtualDistributedLoad),
				ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldEditPresentationName(),
				ParameterDescriptor.DISTRIBUTED_LOAD_Q1.getFieldHelper().getFieldFormatter());
	}

	/**
	 * Utility to create a user edit encapsulating a q2 modification to a virtual distributed load.
	 *
	 * @param virtualDistributedLoad The load whose value is to be changed.
	 * @param q2 The new second value.
	 * @return A user edit that applies the change and offers an undo option.
	 */
	private static DoubleFieldEdit getQ2ModificationEdit(VirtualDistributedLoad virtualDistributedLoad, double q2) {

		// Same construction as for q1, using q2's field helper and source.
		return new DoubleFieldEdit(
				virtualDistributedLoad.getQ2(),
				q2,
				new Q2Source(virtualDistributedLoad),
				ParameterDescriptor.DISTRIBUTED_LOAD_Q2.getFieldHelper().getFieldEditPresentationName(),
				ParameterDescriptor.DISTRIBUTED_LOAD_Q2.getFieldHelper().getFieldFormatter());
	}

	/**
	 * This Runnable applies one edit on the event dispatch thread and records it for undo.
	 */
	private static class EditAdder implements Runnable {

		private final TalrenEdit edit;

		private EditAdder(TalrenEdit edit) {
			this.edit = edit;
		}

		@Override
		public void run() {
			// doo() applies the change, and its result is handed to the undo manager, so every
			// wizard change can be undone by the user.
			MainFrame.getMainFrame().getUndoManager().addEdit(edit.doo());
		}
	}

	/**
	 * Reads and writes the q1 value of a virtual distributed load.
	 */
	private static class Q1Source implements DoubleField.DoubleSource {

		private final VirtualDistributedLoad virtualDistributedLoad;

		private Q1Source(VirtualDistributedLoad virtualDistributedLoad) {
			this.virtualDistributedLoad = virtualDistributedLoad;
		}

		@Override
		public double getValue() {
			return virtualDistributedLoad.getQ1();
		}

		@Override
		public void setValue(double value) {
			// The member is virtual, so the value is written as a per-index exception in its
			// family's q1 operator.
			virtualDistributedLoad.getFamily().getQ1Operator().addException(virtualDistributedLoad.getIndex(), value);
		}
	}

	/**
	 * Reads and writes the q2 value of a virtual distributed load.
	 */
	private static class Q2Source implements DoubleField.DoubleSource {

		private final VirtualDistributedLoad virtualDistributedLoad;

		private Q2Source(VirtualDistributedLoad virtualDistributedLoad) {
			this.virtualDistributedLoad = virtualDistributedLoad;
		}

		@Override
		public double getValue() {
			return virtualDistributedLoad.getQ2();
		}

		@Override
		public void setValue(double value) {
			// Writes through the family's q2 operator at the member's index, the same way Q1Source
			// does for q1.
			virtualDistributedLoad.getFamily().getQ2Operator().addException(virtualDistributedLoad.getIndex(), value);
		}
	}

	/**
	 * An envelope segment together with subdivision information used internally by the earth pressure wizard.
	 * <p>
	 * A subdivised segment describes a single segment and the near soil layer.
	 * <p>
	 * After creation: subdivision count <code>= 0</code> and linked soil cluster <code>= null</code>.
	 */
	private static class SubdivisedSegment {

		/**
		 * Segment of the slope envelope, taken in the wizard's walking order.
		 */
		private final Segment segment;
		private final SoilLayer nearSoilLayer;

		/**
		 * Number of sectors cut from this segment; it is 0 until countSubdivisions has run for it.
		 */
		private int subdivisions;
		/**
		 * Shared with the other consecutive segments of the same layer; it is compared by
		 * reference to detect soil changes.
		 */
		private SoilCluster soilCluster;

		/**
		 * Creates a subdivised segment.
		 *
		 * @param segment The envelope segment.
		 * @param nearSoilLayer The soil layer near the segment.
		 */
		private SubdivisedSegment(Segment segment, SoilLayer nearSoilLayer) {
			this.segment = segment;
			this.nearSoilLayer = nearSoilLayer;

			subdivisions = 0;
			soilCluster = null;
		}

		private Segment getSegment() {
			return segment;
		}

		private SoilLayer getNearSoilLayer() {
			return nearSoilLayer;
		}

		private int getSubdivisions() {
			return subdivisions;
		}

		private void setSubdivisions(int subdivisions) {
			this.subdivisions = subdivisions;
		}

		private SoilCluster getSoilCluster() {
			return soilCluster;
		}

		private void setSoilCluster(SoilCluster soilCluster) {
			this.soilCluster = soilCluster;
		}
	}

	/**
	 * Subdivision of a segment, matching one distributed load. Sectors are defined by a reference to the subdivised segment they belong to
	 * and by 2 points (immutable).
	 */
	private static class Sector {

		private final SubdivisedSegment subdivisedSegment;
		/**
		 * point1 is where the sector starts and point2 where it ends in walking order; both are
		 * truncated coordinates except the first sector's start, which is A.
		 */
		private final ImmutablePoint point1, point2;

		private Sector(SubdivisedSegment subdivisedSegment, ImmutablePoint point1, ImmutablePoint point2) {
			this.subdivisedSegment = subdivisedSegment;
			this.point1 = point1;
			this.point2 = point2;
		}

		private SubdivisedSegment getSubdivisedSegment() {
			return subdivisedSegment;
		}

		private ImmutablePoint getPoint1() {
			return point1;
		}

		private ImmutablePoint getPoint2() {
			return point2;
		}
	}

	/**
	 * A maximum group of consecutive segments using the same soil layer.
	 */
	private static class SoilCluster {

		private final SoilLayer soilLayer;
		private final ImmutablePoint startPoint;
		private ImmutablePoint stopPoint;

		/**
		 * Creates a soil cluster.
		 *
		 * @param soilLayer The soil layer used by the segments in this cluster.
		 * @param startPoint The starting point.
		 */
		private SoilCluster(SoilLayer soilLayer, ImmutablePoint startPoint) {
			this.soilLayer = soilLayer;
			this.startPoint = startPoint;
			// A new cluster ends where it starts until setStopPoint extends it over further
			// segments.
			stopPoint = startPoint;
		}

		private SoilLayer getSoilLayer() {
			return soilLayer;
		}

		private ImmutablePoint getStartPoint() {
			return startPoint;
		}

		private ImmutablePoint getStopPoint() {
			return stopPoint;
		}

		private void setStopPoint(ImmutablePoint stopPoint) {
			this.stopPoint = stopPoint;
		}
	}

	/**
	 * Pair of load values (top and bottom) of a sector, on a trapezoidal or rectangular diagram.
	 * <p>
	 * On a rectangular diagram, the bottom value matches the top one.
	 */
	private interface QDuo {

		/**
		 * Multiplying by this factor leaves values unchanged; it is used by the single-argument
		 * constructors.
		 */
		double IDENTITY_FACTOR = 1;

		/**
		 * Factor applied to the loads of the second attempt of a sector.
		 */
		double FIRST_CYCLE_FACTOR = 2;

		/**
		 * Factor applied to the loads of the second attempt of each further cycle.
		 */
		double FURTHER_CYCLE_FACTOR = 1.1;

		/**
		 * Zero pair used as the previous values of the first sector; it skips ensureQIsValid
		 * because its values are already valid.
		 */
		QDuo INITIAL_PREVIOUS_Q_DUO = new QDuo() {

			@Override
			public double getTopQ() {
				return 0;
			}

			@Override
			public double getBottomQ() {
				return 0;
			}
		};

		double getTopQ();
		double getBottomQ();
	}

	/**
	 * Marker type grouping the pairs used on trapezoidal continuous diagrams.
	 */
	private abstract static class TrapezoidalContinuousQDuo implements QDuo {}

	private static class InitialTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {

		private final Project project;
		private final double k;

		private InitialTrapezoidalContinuousQDuo(Project project) {
			this(project, IDENTITY_FACTOR);
		}

		private InitialTrapezoidalContinuousQDuo(Project project, double k) {
			this.project = project;
			this.k = k;
		}

		@Override
		public double getTopQ() {
			return 0;
		}

		@Override
		public double getBottomQ() {
			// The first sector's top value is 0 and its bottom value is the unit system's default
			// q times k: a default of 10 gives 10 on the first trial and 20 on the second.
			return ensureQIsValid(project.getUnitSystem().getDefaultQValue() * k);
		}
	}

	/**
	 * QDuo used when the soil cluster changes: the bottom value is scaled by the ratio of the depths.
	 */
	private static class SoilClusterChangeTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {

		/**
		 * q holds the previous bottom value already multiplied by k; z1 and z2 are the sector's
		 * depths below A.
		 */
		private final double q, z1, z2;

		private SoilClusterChangeTrapezoidalContinuousQDuo(QDuo previousQDuo, double z1, double z2) {
			this(previousQDuo, IDENTITY_FACTOR, z1, z2);
		}

		private SoilClusterChangeTrapezoidalContinuousQDuo(QDuo previousQDuo, double k, double z1, double z2) {

			this.q = previousQDuo.getBottomQ() * k;
			this.z1 = z1;
			this.z2 = z2;
		}

		@Override
		public double getTopQ() {
			return ensureQIsValid(q);
		}

		@Override
		public double getBottomQ() {
			// The bottom value grows with depth: q = 5, z1 = 2 and z2 = 4 give a bottom value of
			// 10. With z1 = 0 the ratio is infinite or NaN, which ensureQIsValid turns into 0.
			return ensureQIsValid(q * z2 / z1);
		}
	}

	/**
	 * Standard QDuo multiplying the previous bottom value by a factor.
	 */
	private static class StandardTrapezoidalContinuousQDuo extends TrapezoidalContinuousQDuo {

		private final QDuo previousQDuo;
		private final double k;
		/**
		 * True for the refinement cycle, where the top value is taken unchanged from the
		 * calibrated pair and only the bottom value is scaled.
		 */
		private final boolean furtherCycle;

		private StandardTrapezoidalContinuousQDuo(QDuo previousQDuo) {
			this(previousQDuo, IDENTITY_FACTOR);
		}

		private StandardTrapezoidalContinuousQDuo(QDuo previousQDuo, double k) {
			this(previousQDuo, k, false);
		}

		private StandardTrapezoidalContinuousQDuo(QDuo previousQDuo, double k, boolean furtherCycle) {
			this.previousQDuo = previousQDuo;
			this.k = k;
			this.furtherCycle = furtherCycle;
		}

		@Override
		public double getTopQ() {
			if (furtherCycle) {
				return previousQDuo.getTopQ();
			}
			// Outside refinement, the top value continues from the previous bottom value, which
			// keeps the diagram continuous across the sector boundary.
			return ensureQIsValid(previousQDuo.getBottomQ());
		}

		@Override
		public double getBottomQ() {
			// The bottom value is the previous bottom value times k: 12 with k = 1.1 gives 13.2.
			return ensureQIsValid(previousQDuo.getBottomQ() * k);
		}
	}

	/**
	 * On rectangular diagrams the bottom value always equals the top value, so a sector carries
	 * one uniform load.
	 */
	private abstract static class RectangularDiscontinuousQDuo implements QDuo {

		@Override
		public double getBottomQ() {
			return getTopQ();
		}
	}

	private static class InitialRectangularDiscontinuousQDuo extends RectangularDiscontinuousQDuo {

		private final Project project;
		private final double k;

		private InitialRectangularDiscontinuousQDuo(Project project) {
			this(project, IDENTITY_FACTOR);
		}

		private InitialRectangularDiscontinuousQDuo(Project project, double k) {
			this.project = project;
			this.k = k;
		}

		@Override
		public double getTopQ() {
			return ensureQIsValid(project.getUnitSystem().getDefaultQValue() * k);
		}
	}

	private static class StandardRectangularDiscontinuousQDuo extends RectangularDiscontinuousQDuo {

		private final double q, k;

		private StandardRectangularDiscontinuousQDuo(QDuo previousQDuo) {
			this(previousQDuo, IDENTITY_FACTOR);
		}

		private StandardRectangularDiscontinuousQDuo(QDuo previousQDuo, double k) {
			// The previous bottom value is read once at construction and then multiplied by k on
			// each call to getTopQ.
			this.q = previousQDuo.getBottomQ();
			this.k = k;
		}

		@Override
		public double getTopQ() {
			return ensureQIsValid(q * k);
		}
	}

	/**
	 * Holds the previous load's calibrated values expressed in top and bottom terms, rescaled to
	 * the current load's angle.
	 */
	private static class AngleAdaptedPreviousQDuo implements QDuo {

		private final double topQ, bottomQ;

		private AngleAdaptedPreviousQDuo(EarthPressureType earthPressureType, SingleDistributedLoad previousDistributedLoad, SingleDistributedLoad currentDistributedLoad) {

			if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
				// Each value is scaled by cos(previous angle) / cos(current angle) in degrees:
				// equal angles leave it unchanged.
				topQ = previousDistributedLoad.getQ1() * Math.cos(previousDistributedLoad.getAngle() * Math.PI / 180) / Math.cos(currentDistributedLoad.getAngle() * Math.PI / 180);
				bottomQ = previousDistributedLoad.getQ2() * Math.cos(previousDistributedLoad.getAngle() * Math.PI / 180) / Math.cos(currentDistributedLoad.getAngle() * Math.PI / 180);
			} else/* PASSIVE_EARTH_PRESSURE */ {
				// For passive pressure, load q2 is the top value and q1 the bottom value,
				// mirroring getQ1 and getQ2.
				topQ = previousDistributedLoad.getQ2() * Math.cos(previousDistributedLoad.getAngle() * Math.PI / 180) / Math.cos(currentDistributedLoad.getAngle() * Math.PI / 180);
				bottomQ = previousDistributedLoad.getQ1() * Math.cos(previousDistributedLoad.getAngle() * Math.PI / 180) / Math.cos(currentDistributedLoad.getAngle() * Math.PI / 180);
			}
		}

		@Override
		public double getTopQ() {
			return ensureQIsValid(topQ);
		}

		@Override
		public double getBottomQ() {
			return ensureQIsValid(bottomQ);
		}
	}

	/**
	 * Combines two trial pairs and their F values into a new pair; F values equal to each other
	 * give a division by zero, which ensureQIsValid turns into 0.
	 */
	private static class LinearAdjustedQDuo implements QDuo {

		private final double topQ, bottomQ;

		private LinearAdjustedQDuo(QDuo firstQDuo, double firstF, QDuo secondQDuo, double secondF, EarthPressureType earthPressureType) {

			if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
				// This equals Q1 + (1 − F1)(Q2 − Q1)/(F2 − F1), the straight line through both
				// trials evaluated at F = 1.
				topQ = (firstF * secondQDuo.getTopQ() - secondF * firstQDuo.getTopQ() + firstQDuo.getTopQ() - secondQDuo.getTopQ()) / (firstF - secondF);
				bottomQ = (firstF * secondQDuo.getBottomQ() - secondF * firstQDuo.getBottomQ() + firstQDuo.getBottomQ() - secondQDuo.getBottomQ()) / (firstF - secondF);
			} else/* PASSIVE_EARTH_PRESSURE */ {
				// Passive formula: Q1 + (1 − F1)·F2·(Q1 − Q2)/(F1 − F2). Q1 = 10 at F1 = 1.5 and
				// Q2 = 20 at F2 = 0.9 give 10 + 7.5 = 17.5.
				topQ = firstQDuo.getTopQ() + (1 - firstF) * secondF * (firstQDuo.getTopQ() - secondQDuo.getTopQ()) / (firstF - secondF);
				bottomQ = firstQDuo.getBottomQ() + (1 - firstF) * secondF * (firstQDuo.getBottomQ() - secondQDuo.getBottomQ()) / (firstF - secondF);
			}
		}

		@Override
		public double getTopQ() {
			return ensureQIsValid(topQ);
		}

		@Override
		public double getBottomQ() {
			return ensureQIsValid(bottomQ);
		}
	}

	/**
	 * Every value handed to the family passes through here, so a load is never infinite, NaN or
	 * negative.
	 */
	private static double ensureQIsValid(double q) {

		// A non-finite value is replaced by 0 before truncation, because truncation expects a
		// finite number.
		if (Double.isInfinite(q) || Double.isNaN(q)) q = 0;
		q = Tools.truncateValue(q, GUIFactory.DECIMAL_FORMATTER_000);
		// The negative check comes after truncation, so a small negative value becomes 0, and so
		// does any negative interpolation.
		if (q < 0) q = 0;
		return q;
	}

	/**
	 * For active pressure q1 is the top value; for passive pressure q1 is the bottom value,
	 * because passive loads store their points in reverse walking order.
	 */
	private static double getQ1(QDuo qDuo, EarthPressureType earthPressureType) {
		return (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) ? qDuo.getTopQ() : qDuo.getBottomQ();
	}

	/**
	 * This is the mirror of getQ1: the bottom value for active pressure and the top value for
	 * passive pressure.
	 */
	private static double getQ2(QDuo qDuo, EarthPressureType earthPressureType) {
		return (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) ? qDuo.getBottomQ() : qDuo.getTopQ();
	}
}
