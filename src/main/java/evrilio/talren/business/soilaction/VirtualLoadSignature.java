/*
 * Identifies one member of a compound load by the parent load object and the member's index, so
 * the member can be referenced without holding it. Name and class name are looked up in the parent
 * at call time, and equality and hashing use the same two fields.
 */
package evrilio.talren.business.soilaction;

import java.util.Objects;

import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Staged;

public class VirtualLoadSignature implements LoadSignature {
	private final CompoundLoad<?> parentCompoundLoad;

	private final int indexInParent;

	public VirtualLoadSignature(CompoundLoad<?> parentCompoundLoad, int indexInParent) {
		this.parentCompoundLoad = parentCompoundLoad;
		this.indexInParent = indexInParent;
	}

	public CompoundLoad<?> getParentCompoundLoad() {
		return parentCompoundLoad;
	}

	public int getIndexInParent() {
		return indexInParent;
	}

	@Override
	public boolean isSignatureValid(Staged staged) {
		// Valid only while the index is below the parent's current load count and the staged
		// object still lists the parent among its concrete loads; removing members can invalidate
		// higher indices.
		return indexInParent < parentCompoundLoad.getLoadCount()
				&& staged.getConcreteLoads().contains2(parentCompoundLoad);
	}

	@Override
	public void identify(SmartElement element, boolean enabled) {
		element.setAttribute2("technicalSupport",
				"surcharge virtuelle " + getName() + " est " + (enabled ? "activée" : "désactivée"));
		// family is the parent's position among its loadable's concrete loads and member is the
		// index inside the parent; together they locate the member in the written element.
		element.setAttribute2("family", parentCompoundLoad.getLoadable().getConcreteLoads().indexOf2(parentCompoundLoad));
		element.setAttribute2("member", indexInParent);
	}

	@Override
	public void identify(SmartElement element, double qMultiplicator) {
		element.setAttribute2("technicalSupport",
				"surcharge virtuelle " + getName() + " est multipliée par " + qMultiplicator);
		element.setAttribute2("family", parentCompoundLoad.getLoadable().getConcreteLoads().indexOf2(parentCompoundLoad));
		element.setAttribute2("member", indexInParent);
	}

	@Override
	public String getName() {
		return parentCompoundLoad.getLoadAt(indexInParent).getName();
	}

	@Override
	public String getClassName() {
		return parentCompoundLoad.getLoadAt(indexInParent).getClassName();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VirtualLoadSignature)) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		final VirtualLoadSignature signature = (VirtualLoadSignature) obj;
		// Parents are compared by identity, not equals, so two signatures match only when they
		// refer to the very same compound load object.
		return signature.parentCompoundLoad == parentCompoundLoad && signature.indexInParent == indexInParent;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Example: a parent hash of 7 and index 2 give 43 * (43 * 5 + 7) + 2 = 9548.
		hash = 43 * hash + Objects.hashCode(this.parentCompoundLoad);
		hash = 43 * hash + this.indexInParent;
		return hash;
	}

}
