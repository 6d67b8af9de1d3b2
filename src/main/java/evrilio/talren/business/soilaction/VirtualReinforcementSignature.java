/*
 * Identifies one member of a compound reinforcement by pairing the compound object with a position
 * inside it, instead of holding the member itself. Validity, name, class name and XML
 * identification are all worked out through the parent on each call, so they follow its current
 * contents. Equality and hashing rest on that same parent-and-index pair.
 */
package evrilio.talren.business.soilaction;

import java.util.Objects;

import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Staged;

/**
 * Represents a virtual reinforcement of a particular composed reinforcement.<br>
 * A virtual reinforcement is represented by its enclosing composed reinforcement and its index
 * inside it.
 *
 */
public class VirtualReinforcementSignature implements ReinforcementSignature {
    private final CompoundReinforcement<?> parentCompoundReinforcement;
    private final int indexInParent;

    public VirtualReinforcementSignature(CompoundReinforcement<?> parentCompoundReinforcement,
            int indexInParent) {
        this.parentCompoundReinforcement = parentCompoundReinforcement;
        this.indexInParent = indexInParent;
    }

    public CompoundReinforcement<?> getParentCompoundReinforcement() {
        return parentCompoundReinforcement;
    }

    public int getIndexInParent() {
        return indexInParent;
    }

    @Override
    public boolean isSignatureValid(Staged staged) {

        // Both checks must pass: the index must be below the parent's current count (index 3 with
        // a count of 3 fails), and the staged object's concrete reinforcements must still contain
        // the parent.
        return indexInParent < parentCompoundReinforcement.getReinforcementCount() && staged
                .getConcreteReinforcements().contains2(parentCompoundReinforcement);
    }

    @Override
    public void identify(SmartElement element, boolean isActive) {
        element.setAttribute2("technicalSupport", "renforcement virtuel " + getName()
                + " est " + (isActive ? "activé" : "désactivé"));

        // "family" records the parent's position among its reinforceable's concrete reinforcements
        // and "member" the index within the parent, so the two attributes together locate the
        // virtual reinforcement.
        element.setAttribute2("family", parentCompoundReinforcement.getReinforceable()
                .getConcreteReinforcements().indexOf2(parentCompoundReinforcement));
        element.setAttribute2("member", indexInParent);
    }

    @Override
    public String getName() {
        // Looked up on every call, so the name follows whichever reinforcement currently sits at
        // this index in the parent.
        return parentCompoundReinforcement.getReinforcementAt(indexInParent).getName();
    }

    @Override
    public String getClassName() {
        return parentCompoundReinforcement.getReinforcementAt(indexInParent).getClassName();
    }

    @Override
    public boolean equals(Object object) {

        if (!(object instanceof VirtualReinforcementSignature)) {
            return false;
        }

        if (object == this) {
            return true;
        }

        VirtualReinforcementSignature vrs = (VirtualReinforcementSignature)object;

        // The parent is compared by reference, so two signatures match only for the very same
        // compound object and index.
        return vrs.parentCompoundReinforcement == parentCompoundReinforcement
                && vrs.indexInParent == indexInParent;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Signatures that are equal share one parent object and one index, so they always produce
        // the same hash.
        hash = 97 * hash + Objects.hashCode(parentCompoundReinforcement);
        hash = 97 * hash + indexInParent;
        return hash;
    }
}
