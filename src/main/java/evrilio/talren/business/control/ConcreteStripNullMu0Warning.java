package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrip;

/**
 * Checks that the mu0 parameter of the first strip is not null.
 *
 * @see Project
 * @see ConcreteStrip
 */
public class ConcreteStripNullMu0Warning extends AbstractCachedControl<ConcreteStrip> {

	/**
	 * Constructor.
	 * @param strip the controlled object.
	 */
	public ConcreteStripNullMu0Warning(final ConcreteStrip strip) {
		super(strip);
	}

	/*
	 * (non-Javadoc)
	 * @see AbstractCachedControl#isPassedImpl()
	 */
	@Override
	protected boolean isPassedImpl() {
		// Only the first strip in the project list is checked; any other strip passes.
		if(ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class).indexOf2(controllable) != 0) {
			// no need to test this strip, because this isn't the first
			return true;
		}

		// This is an exact comparison with 0, so any nonzero value passes, negatives included.
		return controllable.getMu0() != 0;
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getGravity()
	 */
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	/*
	 * (non-Javadoc)
	 * @see Control#getMessage()
	 */
	@Override
	public String getMessage() {
		return Resource.getLabel("mu0_bande_zero_avertissement");
	}
}
