package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;

/**
 * Represents movement of a point along a straight line of a given angle. A linear movement is
 * described by a single initial point location, which is moved along the line by steps of a given
 * increment. The movement has the same number of steps on each side of the origin point.
 */
public class LinearMovement implements PointMovement<LinearMovement>,
		XMLExportable<LinearMovement, LinearMovement.LinearMovementImporter> {

	/** The movable point affected by this movement. */
	private final MovablePoint movablePoint;

	/** The increment along the movement line between two points of the movement. */
	private double increment;

	/** The number of steps (of the increment length) on each side of the origin point. */
	private int incrementCount;

	/** The angle (in degrees) of the movement about the origin point. */
	private double angle;

	/**
	 * Instantiates a new linear movement for the given movable point, with an angle of 0 degree. The
	 * increment is set to 1, and the increment count is 1, making a line of 3 points :
	 * <ol>
	 * <li>A movement point with the same ordinate, but an abscissa 1 lower than the original
	 * point's abscissa.
	 * <li>The original point (same location as the movable point, same abscissa, same ordinate)
	 * <li>A movement point with the same ordinate, but an abscissa 1 higher than the original
	 * point's abscissa.
	 * </ol>
	 * 
	 * @param movablePoint The movable point to which this linear movement applies.
	 */
	public LinearMovement(MovablePoint movablePoint) {
		this.movablePoint = movablePoint;
		this.increment = 1.0;
		this.incrementCount = 1;
		this.angle = 0.0;
	}

	/**
	 * Instantiates a new linear movement for the given movable point.
	 * <p>
	 * <b>Warning:</b> parameters are not checked during construction.
	 * 
	 * @param movablePoint the movable point to which this linear movement applies
	 * @param increment The increment along the line between two points. The increment
	 *            vector is a vector of the same angle as the movement, and of length the increment.
	 * @param incrementCount The number of increments on each side of the original point. This count
	 *            is added to each side of the original point.
	 * @param angle the angle of the movement about the origin point.
	 */
	public LinearMovement(MovablePoint movablePoint, double increment, int incrementCount,
			double angle) {
		this.movablePoint = movablePoint;
		this.increment = increment;
		this.incrementCount = incrementCount;
		this.angle = angle;
	}

	/** {@inheritDoc} */
	public MovablePoint getMovablePoint() {
		return this.movablePoint;
	}

	/** {@inheritDoc} */
	public LinearMovement clonePointMovement(MovablePoint newMovablePoint) {
		// The clone copies only numbers; the movable point is replaced by the one given.
		return new LinearMovement(newMovablePoint, this.increment, this.incrementCount, this.angle);
	}

	/** {@inheritDoc} */
	public Sequence<Point2D> getAllLocations() {
		List2<Point2D> newLocations = new SmartList();

		// Original point, always.
		newLocations.add(new Point2D.Double(movablePoint.getX(), movablePoint.getY()));

		// Angle is in degrees; at 90 degrees with increment 2 each step moves about 2 up, with x
		// off only by rounding.
		double xIncrement = this.increment * Math.cos(this.angle * Math.PI / 180.0);
		double yIncrement = this.increment * Math.sin(this.angle * Math.PI / 180.0);

		// For each multiple of the increment on each side of the original point.
		for (int counter = 1; counter <= this.incrementCount; counter++) {
			// Adds a point after the original point
			newLocations.add(new Point2D.Double(movablePoint.getX() + xIncrement * counter,
					movablePoint.getY() + yIncrement * counter));
			// Adds a point before the original point
			newLocations.add(0, new Point2D.Double(movablePoint.getX() - xIncrement * counter,
					movablePoint.getY() - yIncrement * counter));
		}

		// Points run from the far negative end to the far positive end, with the original in the
		// middle; count 2 and increment 1 at angle 0 from x=5 gives 3, 4, 5, 6, 7.
		return newLocations;
	}

	/** {@inheritDoc} */
	public int getLocationCount() {
		// Must match the size returned by getAllLocations; a negative count gives a negative
		// result while that list still holds the original point.
		return 2 * this.incrementCount + 1;
	}

	/** {@inheritDoc} */
	public ControlSet getControls(ControlSet controlSet) {
		return controlSet;
	}

	/** {@inheritDoc} */
	public String getName() {
		return "";
	}

	/** {@inheritDoc} */
	public String getClassName() {
		return "";
	}

	/** {@inheritDoc} */
	public boolean shouldRemoveResultFiles(Situation situation) {
		// Result files are dropped only for the situation that owns the moved point, compared by
		// identity.
		return situation == movablePoint.getPolygonalSurfaceHolder();
	}

	/** {@inheritDoc} */
	public SmartElement exportToXML(String name) {
		SmartElement xmlElement = new DefaultSmartElement(name);
		// The simple class name tells the reader which movement type to rebuild, so renaming the
		// class breaks existing files.
		xmlElement.setAttribute2("movementType", this.getClass().getSimpleName());
		xmlElement.setAttribute2("increment", this.increment);
		xmlElement.setAttribute2("incrementCount", this.incrementCount);
		xmlElement.setAttribute2("angle", this.angle);
		return xmlElement;
	}

	/**
	 * The implementation of importer for the linear movement.
	 */
	public static class LinearMovementImporter implements XMLImporter<LinearMovement> {

		/** {@inheritDoc} */
		public LinearMovement importFromXML(SmartElement xmlElement, ReferenceContainer references)
				throws ReferenceNotFoundException, Exception {
			// The movable point comes from the reference container, not from the element, so the
			// caller must register it under this key first.
			MovablePoint movablePoint = (MovablePoint) references.getReference("movablePoint");

			LinearMovement linearMovement = new LinearMovement(movablePoint);
			// Defaults from the short constructor are overwritten here; the casts fail if an
			// attribute comes back with another type.
			linearMovement.increment = (Double) xmlElement.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "increment");
			linearMovement.incrementCount = (Integer) xmlElement.getAttributeValue2(
					XMLExportablePrototype.INTEGER, "incrementCount");
			linearMovement.angle = (Double) xmlElement.getAttributeValue2(
					XMLExportablePrototype.DOUBLE, "angle");

			return linearMovement;
		}

	}

}
