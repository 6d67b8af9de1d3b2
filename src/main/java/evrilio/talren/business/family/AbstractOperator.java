/*
 * Computes a value per family member index for one role: getValue returns the stored exception for
 * that index if there is one, otherwise the subclass's getRawValue. Adding or removing an
 * exception first marks the family as modified.
 */
package evrilio.talren.business.family;

import java.util.Map;
import java.util.TreeMap;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

public abstract class AbstractOperator<T, O extends Operator<T, O>>
extends Object
implements Operator<T, O> {
    protected final Family family;
    protected final String roleName;
    /**
     * Sorted by index, so getExceptions and the subclasses' XML exports walk exceptions in
     * ascending index order.
     */
    protected final TreeMap<Integer, T> exceptions;

    protected AbstractOperator(Family family, String roleName) {
        super();

        this.family = family;
        this.roleName = roleName;
        this.exceptions = new TreeMap<Integer, T>();
    }

    public Family getFamily() {
        return family;
    }

    public String getRoleName() {
        return roleName;
    }

    public T getValue(int index) {
        final Integer key = Integer.valueOf(index);

        return exceptions.containsKey(key)
                ? exceptions.get(key)
                : getRawValue(index);
    }

    public Sequence<Map.Entry<Integer, T>> getExceptions() {
        return new SmartList<Map.Entry<Integer, T>>(exceptions.entrySet());
    }

    public void addException(int index, T value) {
        family.setAsModified(family);

        exceptions.put(Integer.valueOf(index), value);
    }

    public T removeException(int index) {
        // The family is notified even when no exception exists at index, and the return is then
        // null.
        family.setAsModified(family);

        return exceptions.remove(Integer.valueOf(index));
    }
}
