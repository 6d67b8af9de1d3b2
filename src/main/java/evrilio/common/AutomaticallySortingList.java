package evrilio.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Liste des entrées d'une table, triées dans l'ordre naturel alphabétique de leurs clés (le nom
 * pour un {@link Nameable}, sinon l'ordre naturel d'une clé comparable, sinon son texte).
 */
public class AutomaticallySortingList<E> extends SmartList<E>
{
    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public AutomaticallySortingList(Map<?, ?> map)
    {
        super();
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            // Each map entry itself becomes an element; the comparator below casts the elements
            // back to Map.Entry.
            add((E) entry);
        }
        Collections.sort(this, new Comparator<E>()
        {
            public int compare(E o1, E o2)
            {
                return compareKeys(((Map.Entry<?, ?>) o1).getKey(), ((Map.Entry<?, ?>) o2).getKey());
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareKeys(Object key1, Object key2)
    {
        if (key1 == null || key2 == null)
        {
            // Null keys sort first, and two null keys compare as equal.
            return key1 == key2 ? 0 : (key1 == null ? -1 : 1);
        }
        if (key1 instanceof Nameable && key2 instanceof Nameable)
        {
            // A null name sorts as the text "null".
            return String.valueOf(((Nameable) key1).getName()).compareTo(String.valueOf(((Nameable) key2).getName()));
        }
        // Only keys of the very same class use compareTo. Integer 10 and Long 9 fall through and
        // compare as texts, so "10" comes before "9".
        if (key1 instanceof Comparable && key1.getClass() == key2.getClass())
        {
            return ((Comparable) key1).compareTo(key2);
        }
        return key1.toString().compareTo(key2.toString());
    }
}
