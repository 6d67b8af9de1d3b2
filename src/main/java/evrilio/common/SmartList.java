package evrilio.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;

/**
 * Implémentation de {@link List2} sur un tableau dynamique.
 */
public class SmartList<E> extends ArrayList<E> implements List2<E>
{
    private static final long serialVersionUID = 1L;

    public SmartList()
    {
        super();
    }

    /**
     * Crée une liste vide de la capacité initiale donnée.
     */
    public SmartList(int initialCapacity)
    {
        super(initialCapacity);
    }

    /**
     * Crée une liste contenant, dans l'ordre, les éléments donnés.
     */
    public SmartList(Iterable<? extends E> elements)
    {
        // A Collection sets the starting capacity to its size; any other Iterable starts at
        // capacity 10.
        super(elements instanceof Collection ? ((Collection<? extends E>) elements).size() : 10);
        for (E element : elements)
        {
            add(element);
        }
    }

    /**
     * Crée une liste contenant, dans l'ordre, les éléments donnés.
     */
    @SafeVarargs
    public SmartList(E... elements)
    {
        // A null array throws NullPointerException.
        super(elements.length);
        for (E element : elements)
        {
            add(element);
        }
    }

    /**
     * Crée une liste contenant, dans l'ordre, l'image par le convertisseur de chaque élément de la
     * suite donnée.
     */
    public <S> SmartList(Sequence<? extends S> sequence, Function<? super S, ? extends E> converter)
    {
        super(sequence.size());
        addAll(sequence, converter);
    }

    public E getFirst()
    {
        return isEmpty() ? null : get(0);
    }

    public E getLast()
    {
        return isEmpty() ? null : get(size() - 1);
    }

    public int indexOf2(Object element)
    {
        return indexOf(element);
    }

    public boolean contains2(Object element)
    {
        return contains(element);
    }

    /**
     * Returns this list so that calls can be chained.
     */
    public SmartList<E> add2(E element)
    {
        add(element);
        return this;
    }

    public boolean addAll(E[] elements)
    {
        for (E element : elements)
        {
            add(element);
        }
        // True when the array had elements, since add on this list always returns true.
        return elements.length > 0;
    }

    public <S> boolean addAll(Sequence<? extends S> sequence, Function<? super S, ? extends E> converter)
    {
        for (S element : sequence)
        {
            // Converted values are added in the sequence's order, exactly as returned, nulls
            // included.
            add(converter.apply(element));
        }
        return !sequence.isEmpty();
    }

    public SmartList<E> filter(Selector<? super E> selector)
    {
        // Builds a new list and leaves this one unchanged.
        SmartList<E> filtered = new SmartList<E>();
        for (E element : this)
        {
            if (selector.shouldSelect(element))
            {
                filtered.add(element);
            }
        }
        return filtered;
    }

    public SmartList<E> cloneSequence()
    {
        // The cast selects the Iterable constructor, so the copy holds the same elements and not
        // this list as one element. The elements themselves are shared.
        return new SmartList<E>((Iterable<E>) this);
    }

    public SmartList<E> cloneList()
    {
        return cloneSequence();
    }
}
