package evrilio.common;

import java.util.ArrayList;
import java.util.Collection;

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
     * Crée une liste contenant, dans l'ordre, les éléments de l'itérable donné.
     */
    public SmartList(Iterable<? extends E> elements)
    {
        super(elements instanceof Collection ? ((Collection<? extends E>) elements).size() : 10);
        for (E element : elements)
        {
            add(element);
        }
    }

    /**
     * Crée une liste contenant, dans l'ordre, les éléments du tableau donné.
     */
    public SmartList(E[] elements)
    {
        super(elements.length);
        for (E element : elements)
        {
            add(element);
        }
    }

    public E getFirst()
    {
        return get(0);
    }

    public E getLast()
    {
        return get(size() - 1);
    }

    public SmartList<E> cloneSequence()
    {
        return new SmartList<E>((Iterable<E>) this);
    }
}
