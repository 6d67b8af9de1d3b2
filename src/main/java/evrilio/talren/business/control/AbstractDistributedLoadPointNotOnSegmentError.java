package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.ConcreteDistributedLoad;

/**
 * An {@link AbstractCachedControl} that checks that both points of its controllable distributed load are on a segment.
 *
 * @param <D> the {@link ConcreteDistributedLoad} type controlled by this control
 */
public abstract class AbstractDistributedLoadPointNotOnSegmentError<D extends ConcreteDistributedLoad> extends AbstractCachedControl<D>  {
	
	/**
	 * Constructor.
	 * @param loadCst the controlled object.
	 */
	protected AbstractDistributedLoadPointNotOnSegmentError(final D loadCst) {
		super(loadCst);
	}
	
	/*
	 * (non-Javadoc)
	 * @see Control#getGravity()
	 */
	@Override
	public ControlGravity getGravity() {
		// Every subclass reports ERROR gravity.
		return ControlGravity.ERROR;
	}
	
	/**
	 * Checks if the specified point is on a segment.
	 * @param point the point to check
	 * @return true if the specified point is on a segment of the project, otherwise false.
	 */
	protected static boolean isPointOnASegment(final Point2D point) {
		// Returns true at the first matching segment and false when the project has no segments.
		// Each call scans every project segment.
		for (final Segment polygon : ProjectUtils.getProject().getSegments()) {
			if(polygon.isPointOnSegment(point))return true;
		}
		return false;
	}
}
