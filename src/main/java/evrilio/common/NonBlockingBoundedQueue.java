package evrilio.common;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Predicate;

/**
 * File de taille bornée qui ne bloque jamais : un ajout dans une file pleine retire d'abord
 * l'élément le plus ancien. Le dernier élément est le plus récent.
 */
public class NonBlockingBoundedQueue<E> extends AbstractCollection<E>
{
    /**
     * Always positive, so add can always make room by dropping elements.
     */
    private final int capacity;
    private final LinkedList<E> elements = new LinkedList<E>();

    public NonBlockingBoundedQueue(int capacity)
    {
        if (capacity <= 0)
        {
            throw new IllegalArgumentException("Capacity must be positive");
        }
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean add(E element)
    {
        // Drops the oldest first: with capacity 3 holding a, b, c, adding d leaves b, c, d.
        while (elements.size() >= capacity)
        {
            elements.removeFirst();
        }
        // Always true, since room has just been made.
        return elements.add(element);
    }

    /**
     * Index 0 is the oldest element; an index out of range throws IndexOutOfBoundsException.
     */
    public synchronized E get(int index)
    {
        return elements.get(index);
    }

    @Override
    public synchronized boolean remove(Object element)
    {
        return elements.remove(element);
    }

    @Override
    public synchronized boolean contains(Object element)
    {
        return elements.contains(element);
    }

    @Override
    public synchronized int size()
    {
        return elements.size();
    }

    @Override
    public synchronized void clear()
    {
        elements.clear();
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c)
    {
        return elements.removeAll(c);
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c)
    {
        return elements.retainAll(c);
    }

    @Override
    public synchronized boolean removeIf(Predicate<? super E> filter)
    {
        return elements.removeIf(filter);
    }

    /**
     * Parcourt une copie de la file, du plus ancien au plus récent.
     */
    @Override
    public synchronized Iterator<E> iterator()
    {
        // The copy is taken under the lock, so iterating needs no lock and ignores later adds;
        // removing through the iterator leaves the queue unchanged.
        return new LinkedList<E>(elements).iterator();
    }
}
