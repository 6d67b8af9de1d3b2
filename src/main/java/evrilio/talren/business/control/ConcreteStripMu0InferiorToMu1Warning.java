package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.ConcreteStrip;

/**
 * Checks that the mu0 parameter of the first strip is not inferior to mu1.
 *
 * @see Project
 * @see ConcreteStrip
 */
public class ConcreteStripMu0InferiorToMu1Warning extends AbstractCachedControl<ConcreteStrip> {
	
	/**
	 * Constructor.
	 * @param strip the controlled object.
	 */
	public ConcreteStripMu0InferiorToMu1Warning(final ConcreteStrip strip) {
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
		
		// Equal values pass.
		return controllable.getMu0() >= controllable.getMu1();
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
		return Resource.getLabel("mu0_plus_petit_mu1_avertissement");
	}
}
