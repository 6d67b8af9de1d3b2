package evrilio.talren.business.soilaction;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.family.AbstractMember;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * A reinforcement that is one indexed member of a reinforcement family. Its values are read from
 * the family's operators at its index, so it is rebuilt on demand and identified by its signature
 * (family and index) rather than by identity.
 *
 * @param <R> the member type
 * @param <F> the family type
 */
public abstract class VirtualReinforcement<R extends VirtualReinforcement<R, F>, F extends ReinforcementFamily<F, R>>
		extends AbstractMember implements SingleReinforcement {

	protected VirtualReinforcement(int index) {
		super(index);
	}

	/**
	 * Returns the family holding this member.
	 *
	 * @return the family
	 */
	public abstract F getFamily();

	@Override
	public ReinforcementSignature getSignature() {
		// The signature holds the family and the index, not this instance, because a member is
		// rebuilt whenever it is needed.
		return new VirtualReinforcementSignature(getFamily(), getIndex());
	}

	@Override
	public String getActivableName() {
		return getName();
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	@Override
	public double getPointX() {
		// Both head coordinates come from getPoint(), so a subclass supplies the point once. The
		// tail and middle computations read it through these two methods.
		return getPoint().getX();
	}

	@Override
	public double getPointY() {
		return getPoint().getY();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		// All reinforcement kinds share one bounds computation, based on the head and tail points.
		return ReinforcementUtils.getGraphicalBounds(this, paintInfo);
	}
}
