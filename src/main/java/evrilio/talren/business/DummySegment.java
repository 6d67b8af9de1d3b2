package evrilio.talren.business;

/**
 * Implements a dummy segment, identified by a dummy location.
 * 
 */
public class DummySegment extends StandardSegment {

	/** The dummy location this segment indicates. */
	private final DummyLocation dummyLocation;

	/**
	 * Instantiates a new dummy segment.
	 * 
	 * @param geometryBased the geometry based holder
	 * @param dummyLocation the dummy location
	 * @param point1 the first point of the segment
	 * @param point2 the second point of the segment
	 */
	public DummySegment(GeometryBased geometryBased, DummyLocation dummyLocation, Point point1,
			Point point2) {
		// The label is built from the location before the null check runs, so a null location
		// reaches the superclass as the text "null" and only then is rejected.
		super(geometryBased, String.valueOf(dummyLocation), point1, point2);
		if (dummyLocation == null) {
			// Checked here and not before super, since Java forces the superclass constructor call
			// to come first.
			throw new IllegalArgumentException("Dummy location must be not null");
		}
		this.dummyLocation = dummyLocation;
	}

	/**
	 * Getter for the dummy location of this segment
	 * 
	 * @return the dummyLocation
	 */
	public DummyLocation getDummyLocation() {
		return dummyLocation;
	}

}
