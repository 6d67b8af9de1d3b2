/*
 * Creates failure surface result objects (circle, polyline or spiral) from values given through
 * chained setters, or read back from an XML element by `builder(SmartElement, ...)`. A build call
 * runs `buildSurface` for the common fields, then `buildSlicedSurface` for circles and polylines,
 * then the type's own fields. Most required values are checked at that point, and an
 * `IllegalArgumentException` is thrown at the first one missing. The built objects load slices and
 * reinforcement stresses lazily through a `TaskDialog` on first access, guarded by one lock per
 * object. Their `exportToXML` writes the attribute and child names that the XML builder reads
 * back.
 */
package evrilio.talren.business.result;

import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Polygon;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Point;
import evrilio.talren.gui.task.DecodeReinforcementStressTask;
import evrilio.talren.gui.task.DecodeSliceTask;
import evrilio.talren.gui.task.TaskDialog;

/**
 * This class allows to build FailureSurface objects.
 *
 */

public class FailureSurfaceBuilder {

	/* ~~~~~~~~~~ *
	 * properties *
	 * ~~~~~~~~~~ */

	// for FailureSurface
	private FailureSurfaceContainer failureSurfaceContainer = null;
	/**
	 * Zero means "not set": `buildSurface` rejects 0, so surfaces must be numbered from 1 or from
	 * any other non-zero value.
	 */
	private int surfaceNumber = 0;
	private ImmutablePoint inputConstructionPoint = null, outputConstructionPoint = null;
	/**
	 * `NaN` marks each of these as unset; the build methods reject `NaN`, so a genuine `NaN`
	 * factor can never be stored.
	 */
	private double soilF = Double.NaN, loadF = Double.NaN, totalF = Double.NaN;
	private CalculationMethod calculationMethod = null;
	/**
	 * Holds only the intermediate points between the input and output points; the sequence is kept
	 * by reference and shared with the built surface.
	 */
	private Sequence<ImmutablePoint> constructionPoints = null;

	// for SlicedFailureSurface
	private double lambda = Double.NaN, mu = Double.NaN;
	/**
	 * Unlike the double fields, this has no unset marker, so the default 0 reaches the built
	 * surface when the setter is never called.
	 */
	private int rootCount = 0;

	// for FailureCircle
	private ImmutablePoint center = null;
	/**
	 * `drivingMoment` is used by both `buildCircle` and `buildSpiral`; the other two are
	 * circle-only.
	 */
	private double radius = Double.NaN, drivingMoment = Double.NaN;
	/**
	 * Never validated, so an unset flag simply builds as `false`.
	 */
	private boolean intersection = false;

	// for FailurePolyline
	private int surfacePointCount = 0;

	// for FailureSpiral
	private ImmutablePoint pole = null;
	/**
	 * Read only by `buildSpiral`, which rejects `NaN`.
	 */
	private double centerAngle = Double.NaN;


	/* ~~~~~~~~~~ *
	 * accessors  *
	 * ~~~~~~~~~~ */

	public FailureSurfaceBuilder setFailureSurfaceContainer(FailureSurfaceContainer failureSurfaceContainer) {
		// Every setter stores its argument unchecked and returns this builder so calls can be
		// chained; all checking is deferred to the build methods.
		this.failureSurfaceContainer = failureSurfaceContainer;
		return this;
	}

	public FailureSurfaceBuilder setSurfaceNumber(int surfaceNumber) {
		this.surfaceNumber = surfaceNumber;
		return this;
	}

	public FailureSurfaceBuilder setInputConstructionPoint(ImmutablePoint inputConstructionPoint) {
		this.inputConstructionPoint = inputConstructionPoint;
		return this;
	}

	public FailureSurfaceBuilder setOutputConstructionPoint(ImmutablePoint outputConstructionPoint) {
		this.outputConstructionPoint = outputConstructionPoint;
		return this;
	}

	public FailureSurfaceBuilder setSoilF(double soilF) {
		this.soilF = soilF;
		return this;
	}

	public FailureSurfaceBuilder setLoadF(double loadF) {
		this.loadF = loadF;
		return this;
	}

	public FailureSurfaceBuilder setTotalF(double totalF) {
		this.totalF = totalF;
		return this;
	}

	public FailureSurfaceBuilder setCalculationMethod(CalculationMethod calculationMethod) {
		this.calculationMethod = calculationMethod;
		return this;
	}

	/**
	 * The sequence is not copied here; later getters on the built surface return clones of it.
	 */
	public FailureSurfaceBuilder setConstructionPoints(Sequence<ImmutablePoint> constructionPoints) {
		this.constructionPoints = constructionPoints;
		return this;
	}

	public FailureSurfaceBuilder setLambda(double lambda) {
		this.lambda = lambda;
		return this;
	}

	public FailureSurfaceBuilder setMu(double mu) {
		this.mu = mu;
		return this;
	}

	public FailureSurfaceBuilder setRootCount(int rootCount) {
		this.rootCount = rootCount;
		return this;
	}

	public FailureSurfaceBuilder setCenter(ImmutablePoint center) {
		this.center = center;
		return this;
	}

	public FailureSurfaceBuilder setRadius(double radius) {
		this.radius = radius;
		return this;
	}

	public FailureSurfaceBuilder setDrivingMoment(double drivingMoment) {
		this.drivingMoment = drivingMoment;
		return this;
	}

	public FailureSurfaceBuilder setIntersection(boolean intersection) {
		this.intersection = intersection;
		return this;
	}

	public FailureSurfaceBuilder setSurfacePointCount(int surfacePointCount) {
		this.surfacePointCount = surfacePointCount;
		return this;
	}

	public FailureSurfaceBuilder setPole(ImmutablePoint pole) {
		this.pole = pole;
		return this;
	}

	public FailureSurfaceBuilder setCenterAngle(double centerAngle) {
		this.centerAngle = centerAngle;
		return this;
	}


	/* ~~~~~~~~~~~~~ *
	 * constructors  *
	 * ~~~~~~~~~~~~~ */

	private FailureSurfaceBuilder() {
	}


	/* ~~~~~~~~~ *
	 * methods   *
	 * ~~~~~~~~~ */

	private void buildSurface(FailureSurfaceImpl failureSurfaceImpl) {
		///////////////////////////////
		// for FailureSurface:
		if (failureSurfaceContainer != null) {
			// Checks run in declaration order, and the first failure throws, leaving the
			// half-filled implementation object unreachable.
			failureSurfaceImpl.failureSurfaceContainer = failureSurfaceContainer;
		} else {
			throw new IllegalArgumentException("Failure surface container must be not null");
		}

		if (surfaceNumber != 0) {
			failureSurfaceImpl.surfaceNumber = surfaceNumber;
		} else {
			throw new IllegalArgumentException("Surface number must be specified");
		}

		if (inputConstructionPoint != null) {
			failureSurfaceImpl.inputConstructionPoint = inputConstructionPoint;
		} else {
			throw new IllegalArgumentException("Input construction point must be not null");
		}

		if (outputConstructionPoint != null) {
			failureSurfaceImpl.outputConstructionPoint = outputConstructionPoint;
		} else {
			throw new IllegalArgumentException("Output construction point must be not null");
		}

		if (! Double.isNaN(soilF)) {
			failureSurfaceImpl.soilF = soilF;
		} else {
			throw new IllegalArgumentException("Soil F must be specified");
		}

		if (! Double.isNaN(loadF)) {
			failureSurfaceImpl.loadF = loadF;
		} else {
			throw new IllegalArgumentException("Load F must be specified");
		}

		if (! Double.isNaN(totalF)) {
			failureSurfaceImpl.totalF = totalF;
			// The error classification is derived from `totalF` at build time, and
			// `getFailurePolygon` later returns null whenever it is non-null.
			failureSurfaceImpl.fError = FError.getFError(totalF);
		} else {
			throw new IllegalArgumentException("Total F must be specified");
		}

		if (calculationMethod != null) {
			failureSurfaceImpl.calculationMethod = calculationMethod;
		} else {
			throw new IllegalArgumentException("Calculation method must be not null");
		}

		// Starts with an empty list and the read flag `false`, so the first stress getter triggers
		// decoding.
		failureSurfaceImpl.reinforcementStresses = new SmartList<ReinforcementStress<?>>();
		failureSurfaceImpl.reinforcementStressesRead = false;

		if (constructionPoints != null) {
			failureSurfaceImpl.constructionPoints = constructionPoints;
		} else {
			throw new IllegalArgumentException("Calculation points must be not null");
		}
	}

	/**
	 * Runs the common checks first, so a missing common value is reported before a missing lambda
	 * or mu.
	 */
	private void buildSlicedSurface(SlicedFailureSurfaceImpl slicedFailureSurfaceImpl) {
		///////////////////////////////
		// for SlicedFailureSurface:
		buildSurface(slicedFailureSurfaceImpl);

		if (! Double.isNaN(lambda)) {
			slicedFailureSurfaceImpl.lambda = lambda;
		} else {
			throw new IllegalArgumentException("Lambda must be specified");
		}

		if (! Double.isNaN(mu)) {
			slicedFailureSurfaceImpl.mu = mu;
		} else {
			throw new IllegalArgumentException("Mu must be specified");
		}

		if (! Double.isNaN(rootCount)) {
			slicedFailureSurfaceImpl.rootCount = rootCount;
		} else {
			throw new IllegalArgumentException("Root count must be specified");
		}

		// Same lazy scheme as the stresses: empty list plus an unread flag, filled on first slice
		// access.
		slicedFailureSurfaceImpl.slices = new SmartList<Slice>();
		slicedFailureSurfaceImpl.slicesRead = false;
	}

	public FailureCircle buildCircle() {
		FailureCircleImpl failureCircleImpl = new FailureCircleImpl();

		// Circle and polyline share the sliced path; the circle then adds its centre, radius,
		// moment and flag.
		buildSlicedSurface(failureCircleImpl);

		///////////////////////////////
		// for FailureCircle:
		if (center != null) {
			failureCircleImpl.center = center;
		} else {
			throw new IllegalArgumentException("Center must be not null");
		}

		if (! Double.isNaN(radius)) {
			failureCircleImpl.radius = radius;
		} else {
			throw new IllegalArgumentException("Radius must be specified");
		}

		if (! Double.isNaN(drivingMoment)) {
			failureCircleImpl.drivingMoment = drivingMoment;
		} else {
			throw new IllegalArgumentException("Driving moment must be specified");
		}

		// Copied without any check, since a boolean has no unset marker here.
		failureCircleImpl.intersection = intersection;

		return failureCircleImpl;
	}

	public FailurePolyline buildPolyline() {
		FailurePolylineImpl failurePolylineImpl = new FailurePolylineImpl();

		// Only `surfacePointCount` is added after the sliced fields, and it is copied unchecked,
		// so an unset builder yields 0.
		buildSlicedSurface(failurePolylineImpl);

		///////////////////////////////
		// for FailurePolyline:
		failurePolylineImpl.surfacePointCount = surfacePointCount;

		return failurePolylineImpl;
	}

	public FailureSpiral buildSpiral() {
		FailureSpiralImpl failureSpiralImpl = new FailureSpiralImpl();

		// Spirals skip `buildSlicedSurface`, so lambda, mu and rootCount are ignored even if set.
		buildSurface(failureSpiralImpl);

		///////////////////////////////
		// for FailureSpiral:
		if (pole != null) {
			// A pole equal to the input point is replaced by the midpoint of the input and output
			// points; e.g. input (0,10) and output (20,0) give pole (10,5). Both points are
			// non-null here because `buildSurface` has already checked them.
			if (pole.equals(inputConstructionPoint)) {
				failureSpiralImpl.pole = new ImmutablePoint(
						(inputConstructionPoint.getX() + outputConstructionPoint.getX()) / 2,
						(inputConstructionPoint.getY() + outputConstructionPoint.getY()) / 2);
			} else {
				failureSpiralImpl.pole = pole;
			}
		} else {
			throw new IllegalArgumentException("Pole must be not null");
		}

		// Uses the same `drivingMoment` field that `buildCircle` reads.
		if (! Double.isNaN(drivingMoment)) {
			failureSpiralImpl.drivingMoment = drivingMoment;
		} else {
			throw new IllegalArgumentException("Driving moment must be specified");
		}

		if (! Double.isNaN(centerAngle)) {
			failureSpiralImpl.centerAngle = centerAngle;
		} else {
			throw new IllegalArgumentException("Center angle must be specified");
		}

		return failureSpiralImpl;
	}

	/**
	 * Sole way to obtain a builder, since the constructor is private; every field starts in its
	 * unset state.
	 */
	public static FailureSurfaceBuilder builder() {
		return new FailureSurfaceBuilder();
	}

	/**
	 * Rebuilds a builder from an element written by exportToXML. The "type" attribute selects
	 * which fields are read. Any value other than a circle or polyline type name is treated as a
	 * spiral.
	 */
	public static FailureSurfaceBuilder builder(SmartElement failureSurfaceElement,
			FailureSurfaceContainer failureSurfaceContainer) {
		// The surface number is fixed at 1 because the element carries none, which also satisfies
		// the non-zero check in `buildSurface`.
		FailureSurfaceBuilder builder = builder()
				.setFailureSurfaceContainer(failureSurfaceContainer)
				.setSurfaceNumber(1)
				.setInputConstructionPoint(new ImmutablePoint(XMLUtils
						.importPointFromXML(failureSurfaceElement.getChild2("inputConstructionPoint"))))
				.setOutputConstructionPoint(new ImmutablePoint(XMLUtils
						.importPointFromXML(failureSurfaceElement.getChild2("outputConstructionPoint"))))
				.setSoilF((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "soilF"))
				.setLoadF((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "loadF"))
				.setTotalF((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "totalF"))
				.setCalculationMethod((CalculationMethod) failureSurfaceElement
						.getAttributeValue2(CalculationMethod.class, "calculationMethod"));

		// Intermediate points are collected in document order, matching the order in which
		// `exportToXML` writes them.
		List2<ImmutablePoint> constructionPoints = new SmartList<ImmutablePoint>();
		for (SmartElement constructionPointEl : failureSurfaceElement.getChildren2("constructionPoint")) {
			constructionPoints.add(new ImmutablePoint(XMLUtils.importPointFromXML(constructionPointEl)));
		}
		builder.setConstructionPoints(constructionPoints);

		// Both the interface names and the implementation names are accepted; `exportToXML` writes
		// `getClass().getSimpleName()`, which yields the `...Impl` names.
		if (failureSurfaceElement.getAttributeValue2("type").equals("FailureCircle")
				|| failureSurfaceElement.getAttributeValue2("type").equals("FailureCircleImpl")) {
			// Only values are set here; whether they are complete is decided later by the build
			// method the caller chooses.
			builder.setLambda((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "lambda"))
					.setMu((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu"))
					.setRootCount(
							(Integer) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
									"rootCount"))
					.setCenter(
							new ImmutablePoint(XMLUtils.importPointFromXML(failureSurfaceElement.getChild2("center"))))
					.setRadius((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "radius"))
					.setDrivingMoment(
							(Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
									"drivingMoment"))
					.setIntersection((Boolean) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
							"intersection", failureSurfaceElement
									.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "interval")));
		} else if (failureSurfaceElement.getAttributeValue2("type").equals("FailurePolyline")
				|| failureSurfaceElement.getAttributeValue2("type").equals("FailurePolylineImpl")) {
			builder.setLambda((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "lambda"))
					.setMu((Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu"))
					.setRootCount(
							(Integer) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
									"rootCount"))
					.setSurfacePointCount(
							(Integer) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.INTEGER,
									"surfacePointCount"));
		} else {
			// Every other type value lands here and is read as a spiral, so pole, `drivingMoment`
			// and `centerAngle` must be present.
			builder.setPole(new ImmutablePoint(XMLUtils.importPointFromXML(failureSurfaceElement.getChild2("pole"))))
					.setDrivingMoment(
							(Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
									"drivingMoment"))
					.setCenterAngle(
							(Double) failureSurfaceElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,
									"centerAngle"));
		}

		// The builder is returned unbuilt, and the caller must pick the build method that matches
		// the type; e.g. `buildCircle` on a spiral element throws because lambda is still `NaN`.
		return builder;
	}


	/**
	 * This class is common for all types of failure surfaces.
	 */
	private static abstract class FailureSurfaceImpl implements FailureSurface {

		/*--------------------------- instance properties ------------------------*/

		/* ~~~~~~~~~~ *
		 * properties *
		 * ~~~~~~~~~~ */

		// properties
		protected FailureSurfaceContainer failureSurfaceContainer;
		/**
		 * Each of these fields is assigned only by the enclosing builder's build methods, through
		 * direct field access.
		 */
		protected int surfaceNumber;
		protected ImmutablePoint inputConstructionPoint, outputConstructionPoint;
		protected double soilF, loadF, totalF;
		protected FError fError;
		protected CalculationMethod calculationMethod;
		/**
		 * Replaced wholesale by `setReinforcementStresses`, which also sets the read flag below.
		 */
		protected Sequence<ReinforcementStress<?>> reinforcementStresses;
		/**
		 * `false` until `setReinforcementStresses` runs; each stress getter checks it under
		 * `lockObject`.
		 */
		protected boolean reinforcementStressesRead;
		protected Sequence<ImmutablePoint> constructionPoints;

		// common
		/** Object for synchronized methods. */
		protected final Object lockObject = new Object();


		/* ~~~~~~~~~~ *
		 * accessors  *
		 * ~~~~~~~~~~ */

		@Override
		public FailureSurfaceContainer getFailureSurfaceContainer() {
			return failureSurfaceContainer;
		}

		@Override
		public int getSurfaceNumber() {
			return surfaceNumber;
		}

		@Override
		public ImmutablePoint getInputConstructionPoint() {
			return inputConstructionPoint;
		}

		@Override
		public ImmutablePoint getOutputConstructionPoint() {
			return outputConstructionPoint;
		}

		@Override
		public double getSoilF() {
			return soilF;
		}

		@Override
		public double getLoadF() {
			return loadF;
		}

		@Override
		public double getTotalF() {
			return totalF;
		}

		@Override
		public FError getFError() {
			return fError;
		}

		@Override
		public CalculationMethod getCalculationMethod() {
			return calculationMethod;
		}

		@Override
		public Sequence<ReinforcementStress<?>> getReinforcementStresses() {
			// The dialog is created only for its side effect and nothing is kept from it;
			// `setReinforcementStresses` takes no lock, so it can be called while this getter
			// holds `lockObject`.
			synchronized (lockObject) {
				if (! reinforcementStressesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeReinforcementStressTask(failureSurfaceContainer, false,
							surfaceNumber, this));
				}
				// A clone is returned, so callers cannot alter the stored list.
				return reinforcementStresses.cloneSequence();
			}
		}

		@Override
		public ReinforcementStress getReinforcementStress(int index) {
			synchronized (lockObject) {
				if (! reinforcementStressesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeReinforcementStressTask(failureSurfaceContainer, false,
							surfaceNumber, this));
				}
				// The index is passed straight to the stored sequence, so its own range rules
				// apply.
				return reinforcementStresses.get(index);
			}
		}

		@Override
		public int getReinforcementStressCount() {
			synchronized (lockObject) {
				if (! reinforcementStressesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeReinforcementStressTask(failureSurfaceContainer, false,
							surfaceNumber, this));
				}
				return reinforcementStresses.size();
			}
		}

		@Override
		public void setReinforcementStresses(Sequence<ReinforcementStress<?>> reinforcementStresses) {
			// Stores the given sequence by reference without taking `lockObject`.
			this.reinforcementStresses = reinforcementStresses;
			reinforcementStressesRead = true;
		}

		@Override
		public boolean areReinforcementStressesRead() {
			return reinforcementStressesRead;
		}

		@Override
		public Sequence<ImmutablePoint> getConstructionPoints() {
			// `constructionPoints` is non-null because `buildSurface` rejects null.
			return constructionPoints.cloneSequence();
		}

		@Override
		public Sequence<ImmutablePoint> getAllConstructionPoints() {
			// Builds the full ordered path: the input point, every intermediate point, then the
			// output point; e.g. 3 intermediate points give 5 in total.
			List2<ImmutablePoint> allConstructionPoints = new SmartList<ImmutablePoint>();

			allConstructionPoints.add2(inputConstructionPoint);
			for (ImmutablePoint constructionPoint : constructionPoints) {
				allConstructionPoints.add(constructionPoint);
			}
			allConstructionPoints.add(outputConstructionPoint);

			return allConstructionPoints.cloneSequence();
		}

		@Override
		public double getLength() {
			// Sums the straight segment lengths along the full path; e.g. (0,0), (3,4), (6,8) give
			// 5 + 5 = 10.
			double length = 0.0;
			Sequence<ImmutablePoint> allConstructionPoints = getAllConstructionPoints();

			for (int i = 1; i < allConstructionPoints.size(); i++) {
				length += allConstructionPoints.get(i - 1).distance((Point2D) allConstructionPoints.get(i));
			}

			return length;
		}

		@Override
		public Polygon getFailurePolygon() {
			// Any error classification from `totalF` suppresses the polygon entirely.
			if (fError != null) {
				return null;
			}

			DoublePolygon polygon = new DoublePolygon();
			Sequence<ImmutablePoint> allConstructionPoints = getAllConstructionPoints();

			for (ImmutablePoint point : allConstructionPoints) {
				polygon.addPoint(point);
			}

			// find maximum height from given soil profile
			double maxHeight = -1.0e+100;

			// Scans the staged soil profile for its highest Y; with no points, `maxHeight` stays
			// at -1.0e+100.
			for (Point point : failureSurfaceContainer.getCalculable().getExaminable().getStaged().getPoints()) {
				if (point.getY() > maxHeight) {
					maxHeight = point.getY();
				}
			}

			// add two points above maximum height, so the polygon will be closed
			polygon.addPoint(allConstructionPoints.getLast().getX(), maxHeight + 1.0);
			// Closes the shape back across the top; e.g. a surface from x=0 to x=20 with a maximum
			// height of 15 adds (20,16) then (0,16) after the surface points.
			polygon.addPoint(allConstructionPoints.getFirst().getX(), maxHeight + 1.0);

			return polygon;
		}
	}


	/**
	 * Adds the lambda and mu factors, the root count, and lazily decoded slices to the common
	 * surface.
	 */
	private static abstract class SlicedFailureSurfaceImpl extends FailureSurfaceImpl implements SlicedFailureSurface {

		/*--------------------------- instance properties ------------------------*/

		/* ~~~~~~~~~~ *
		 * properties *
		 * ~~~~~~~~~~ */

		// properties
		protected double lambda, mu;
		protected int rootCount;
		protected Sequence<Slice> slices;
		protected boolean slicesRead;


		/* ~~~~~~~~~ *
		 * accessors *
		 * ~~~~~~~~~ */

		@Override
		public double getLambda() {
			return lambda;
		}

		@Override
		public double getMu() {
			return mu;
		}

		@Override
		public double getRelevance() {
			// Equals exp(-|lambda-1| - |mu|), so it is 1 at lambda=1, mu=0 and shrinks toward 0 as
			// either moves away; e.g. lambda=2, mu=0.5 gives exp(-1.5) ≈ 0.223.
			return 1.0 / (Math.exp(Math.abs(lambda - 1.0)) * Math.exp(Math.abs(mu)));
		}

		@Override
		public int getRootCount() {
			return rootCount;
		}

		@Override
		public Sequence<Slice> getSlices() {
			synchronized (lockObject) {
				// Same lazy pattern as the reinforcement stresses, using a slice decoding task.
				if (! slicesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeSliceTask(failureSurfaceContainer, false, surfaceNumber,
							this));
				}
				return slices.cloneSequence();
			}
		}

		@Override
		public Slice getSlice(int index) {
			synchronized (lockObject) {
				if (! slicesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeSliceTask(failureSurfaceContainer, false, surfaceNumber,
							this));
				}
				return slices.get(index);
			}
		}

		@Override
		public int getSliceCount() {
			synchronized (lockObject) {
				if (! slicesRead) {
					// it is important to pass reference to this failure surface
					new TaskDialog(false, false, new DecodeSliceTask(failureSurfaceContainer, false, surfaceNumber,
							this));
				}
				return slices.size();
			}
		}

		@Override
		public void setSlices(Sequence<Slice> slices) {
			// Takes no lock, so it can run while a slice getter holds `lockObject`.
			this.slices = slices;
			slicesRead = true;
		}

		@Override
		public boolean areSlicesRead() {
			return slicesRead;
		}
	}


	/**
	 * The only sliced surface with a centre, a radius and an intersection flag of its own.
	 */
	private static class FailureCircleImpl extends SlicedFailureSurfaceImpl implements FailureCircle {

		/* ~~~~~~~~~~ *
		 * properties *
		 * ~~~~~~~~~~ */

		// properties
		private ImmutablePoint center;
		private double radius, drivingMoment;
		private boolean intersection;


		/* ~~~~~~~~~~~ *
		 * accessors   *
		 * ~~~~~~~~~~~ */

		@Override
		public ImmutablePoint getCenter() {
			return center;
		}

		@Override
		public double getRadius() {
			return radius;
		}

		@Override
		public double getDrivingMoment() {
			return drivingMoment;
		}

		@Override
		public boolean hasIntersection() {
			return intersection;
		}

		@Override // exportable
		public SmartElement exportToXML(String name) {
			SmartElement failureSurfaceElement = new DefaultSmartElement(name);

			// Writes `FailureCircleImpl`, one of the two names the XML builder accepts for
			// circles.
			failureSurfaceElement.setAttribute2("type", getClass().getSimpleName());

			failureSurfaceElement.addContent2(XMLUtils.exportToXML(inputConstructionPoint, "inputConstructionPoint"));
			failureSurfaceElement.addContent2(XMLUtils.exportToXML(outputConstructionPoint, "outputConstructionPoint"));
			failureSurfaceElement.setAttribute2("soilF", soilF);
			failureSurfaceElement.setAttribute2("loadF", loadF);
			failureSurfaceElement.setAttribute2("totalF", totalF);
			failureSurfaceElement.setAttribute2("calculationMethod", calculationMethod);
			for (ImmutablePoint point : constructionPoints) {
				failureSurfaceElement.addContent2(XMLUtils.exportToXML(point, "constructionPoint"));
			}
			failureSurfaceElement.setAttribute2("lambda", lambda);
			failureSurfaceElement.setAttribute2("mu", mu);
			failureSurfaceElement.setAttribute2("rootCount", rootCount);

			// The centre is written as a child element and the rest as attributes, matching the
			// reads in the circle branch of the XML builder.
			failureSurfaceElement.addContent2(XMLUtils.exportToXML(center, "center"));
			failureSurfaceElement.setAttribute2("radius", radius);
			failureSurfaceElement.setAttribute2("drivingMoment", drivingMoment);
			failureSurfaceElement.setAttribute2("intersection", intersection);

			return failureSurfaceElement;
		}
	}


	private static class FailurePolylineImpl extends SlicedFailureSurfaceImpl implements FailurePolyline {

		/* ~~~~~~~~~~ *
		 * properties *
		 * ~~~~~~~~~~ */

		// properties
		private int surfacePointCount;


		/* ~~~~~~~~~ *
		 * accessors *
		 * ~~~~~~~~~ */

		@Override
		public ImmutablePoint getCenter() {
			// center lies perpendicular to the input-output chord, offset from the middle construction point
			ImmutablePoint centerInTheMiddle;
			// Picks the point just before the middle; e.g. 4 intermediate points give index 1,
			// while 0 or 1 point give -1 and fall back to the origin.
			int theBestSlicePosition = constructionPoints.size() / 2 - 1;

			if (theBestSlicePosition >= 0 && theBestSlicePosition < constructionPoints.size()) {
				// The offset distance equals the length of the chord from the input point to the
				// output point.
				double alpha = inputConstructionPoint.distance(outputConstructionPoint);
				// The offset direction is a quarter turn from the angle `Tools.getAbsoluteAngle`
				// reports for that chord.
				double phi = Tools.getAbsoluteAngle(inputConstructionPoint, outputConstructionPoint)
						+ Math.PI / 2.0;

				centerInTheMiddle = new ImmutablePoint(
						constructionPoints.get(theBestSlicePosition).getX() + alpha * Math.cos(phi),
						constructionPoints.get(theBestSlicePosition).getY() + alpha * Math.sin(phi));
			} else {
				centerInTheMiddle = new ImmutablePoint(0.0, 0.0);
			}

			return centerInTheMiddle;
		}

		@Override
		public int getSurfacePointCount() {
			return surfacePointCount;
		}

		@Override // exportable
		public SmartElement exportToXML(String name) {
			SmartElement failureSurfaceElement = new DefaultSmartElement(name);

			// Writes `FailurePolylineImpl`, which the polyline branch of the XML builder accepts.
			failureSurfaceElement.setAttribute2("type", getClass().getSimpleName());

			failureSurfaceElement.addContent2(XMLUtils.exportToXML(inputConstructionPoint, "inputConstructionPoint"));
			failureSurfaceElement.addContent2(XMLUtils.exportToXML(outputConstructionPoint, "outputConstructionPoint"));
			failureSurfaceElement.setAttribute2("soilF", soilF);
			failureSurfaceElement.setAttribute2("loadF", loadF);
			failureSurfaceElement.setAttribute2("totalF", totalF);
			failureSurfaceElement.setAttribute2("calculationMethod", calculationMethod);
			for (ImmutablePoint point : constructionPoints) {
				failureSurfaceElement.addContent2(XMLUtils.exportToXML(point, "constructionPoint"));
			}
			failureSurfaceElement.setAttribute2("lambda", lambda);
			failureSurfaceElement.setAttribute2("mu", mu);
			failureSurfaceElement.setAttribute2("rootCount", rootCount);

			// The only attribute specific to polylines; the XML builder reads it as an integer.
			failureSurfaceElement.setAttribute2("surfacePointCount", surfacePointCount);

			return failureSurfaceElement;
		}
	}


	/**
	 * Not sliced, so it has no lambda, mu or slices, and the XML builder's fallback branch handles
	 * it.
	 */
	private static class FailureSpiralImpl extends FailureSurfaceImpl implements FailureSpiral {

		/* ~~~~~~~~~~ *
		 * properties *
		 * ~~~~~~~~~~ */

		// properties
		private ImmutablePoint pole;
		private double drivingMoment, centerAngle;


		/* ~~~~~~~~~ *
		 * accessors *
		 * ~~~~~~~~~ */

		@Override
		public ImmutablePoint getPole() {
			return pole;
		}

		@Override
		public ImmutablePoint getCenter() { // polymorphic accessor: in circle returns 'center', in spiral is 'pole'
			return getPole();
		}

		@Override
		public double getDrivingMoment() {
			return drivingMoment;
		}

		@Override
		public double getCenterAngle() {
			return centerAngle;
		}

		@Override // exportable
		public SmartElement exportToXML(String name) {
			SmartElement failureSurfaceElement = new DefaultSmartElement(name);

			// Writes `FailureSpiralImpl`, which matches neither named branch and so is read back
			// as a spiral.
			failureSurfaceElement.setAttribute2("type", getClass().getSimpleName());

			failureSurfaceElement.addContent2(XMLUtils.exportToXML(inputConstructionPoint, "inputConstructionPoint"));
			failureSurfaceElement.addContent2(XMLUtils.exportToXML(outputConstructionPoint, "outputConstructionPoint"));
			failureSurfaceElement.setAttribute2("soilF", soilF);
			failureSurfaceElement.setAttribute2("loadF", loadF);
			failureSurfaceElement.setAttribute2("totalF", totalF);
			failureSurfaceElement.setAttribute2("calculationMethod", calculationMethod);
			for (ImmutablePoint point : constructionPoints) {
				failureSurfaceElement.addContent2(XMLUtils.exportToXML(point, "constructionPoint"));
			}

			// Exports the stored pole, which may already be the midpoint substitute; on re-import
			// it differs from the input point unless input equals output.
			failureSurfaceElement.addContent2(XMLUtils.exportToXML(pole, "pole"));
			failureSurfaceElement.setAttribute2("drivingMoment", drivingMoment);
			failureSurfaceElement.setAttribute2("centerAngle", centerAngle);

			return failureSurfaceElement;
		}
	}


	/*------------------------- class instance properties --------------------*/

	/*~~~~~~~~~~ *
	 * constants  *
	 * ~~~~~~~~~~ */

	public static final FailureSurface NULL_FAILURE_SURFACE	= new FailureCircle() {

		// This anonymous `FailureCircle` reports zero for every number, the origin for every point
		// and empty collections, and its setters discard their arguments.
		@Override
		public double getRadius() {
			return 0.0;
		}

		@Override
		public double getDrivingMoment() {
			return 0.0;
		}

		@Override
		public boolean hasIntersection() {
			return true;
		}

		@Override
		public double getLambda() {
			return 0.0;
		}

		@Override
		public double getMu() {
			return 0.0;
		}

		@Override
		public double getRelevance() {
			return 0.0;
		}

		@Override
		public int getRootCount() {
			return 0;
		}

		@Override
		public Sequence<Slice> getSlices() {
			// A new empty list is returned on every call.
			return new SmartList<Slice>();
		}

		@Override
		public void setSlices(Sequence<Slice> slices) {
		}

		@Override
		public Slice getSlice(int row) {
			// Returns null for any row, because there are no slices.
			return null;
		}

		@Override
		public int getSliceCount() {
			return 0;
		}

		@Override
		public boolean areSlicesRead() {
			// Reports the slices as read, while `areReinforcementStressesRead` below reports
			// `false`.
			return true;
		}

		@Override
		public FailureSurfaceContainer getFailureSurfaceContainer() {
			return null;
		}

		@Override
		public int getSurfaceNumber() {
			return 0;
		}

		@Override
		public ImmutablePoint getCenter() {
			return new ImmutablePoint(0.0, 0.0);
		}

		@Override
		public ImmutablePoint getInputConstructionPoint() {
			return new ImmutablePoint(0.0, 0.0);
		}

		@Override
		public ImmutablePoint getOutputConstructionPoint() {
			return new ImmutablePoint(0.0, 0.0);
		}

		@Override
		public double getSoilF() {
			return 0.0;
		}

		@Override
		public double getLoadF() {
			return 0.0;
		}

		@Override
		public double getTotalF() {
			return 0.0;
		}

		@Override
		public FError getFError() {
			return null;
		}

		@Override
		public CalculationMethod getCalculationMethod() {
			// The only non-zero, non-empty value: it reports `BISHOP` as its method.
			return CalculationMethod.BISHOP;
		}

		@Override
		public Sequence<ReinforcementStress<?>> getReinforcementStresses() {
			return new SmartList<ReinforcementStress<?>>();
		}

		@Override
		public void setReinforcementStresses(Sequence<ReinforcementStress<?>> reinforcementStresses) {
		}

		@Override
		public ReinforcementStress getReinforcementStress(int row) {
			return null;
		}

		@Override
		public int getReinforcementStressCount() {
			return 0;
		}

		@Override
		public boolean areReinforcementStressesRead() {
			return false;
		}

		@Override
		public Sequence<ImmutablePoint> getConstructionPoints() {
			return new SmartList<ImmutablePoint>();
		}

		@Override
		public Sequence<ImmutablePoint> getAllConstructionPoints() {
			return new SmartList<ImmutablePoint>();
		}

		@Override
		public double getLength() {
			return 0.0;
		}

		@Override
		public Polygon getFailurePolygon() {
			// Returns an empty polygon, not null, even though `getFError` also returns null here.
			return new DoublePolygon();
		}

		@Override
		public SmartElement exportToXML(String name) {
			// Writes only the element name, with no type attribute or values.
			return new DefaultSmartElement(name);
		}
	};

}
