package evrilio.talren.business.soilaction;

import evrilio.talren.business.family.AbstractMember;

/**
 * A load that is one indexed member of a load family. Its values are read from the family's
 * operators at its index, so it is rebuilt on demand and identified by its signature (family and
 * index) rather than by identity.
 *
 * @param <L> the member type
 * @param <F> the family type
 */
public abstract class VirtualLoad<L extends VirtualLoad<L, F>, F extends LoadFamily<F, L>> extends AbstractMember
		implements SingleLoad {

	protected VirtualLoad(int index) {
		super(index);
	}

	/**
	 * Returns the family holding this member.
	 *
	 * @return the family
	 */
	public abstract F getFamily();

	@Override
	public LoadSignature getSignature() {
		// Built afresh on each call from the family and the index, which are the only things that
		// tell two members apart.
		return new VirtualLoadSignature(getFamily(), getIndex());
	}

	@Override
	public String getActivableName() {
		// A member's activable name and painted name are both its own name.
		return getName();
	}

	@Override
	public String getPaintName() {
		return getName();
	}
}
