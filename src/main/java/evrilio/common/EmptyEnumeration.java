/*
 * Enumeration that never has an element: hasMoreElements always answers false, and nextElement
 * always throws NoSuchElementException.
 */
package evrilio.common;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumération sans aucun élément.
 */
public class EmptyEnumeration<E> implements Enumeration<E>
{
    public boolean hasMoreElements()
    {
        return false;
    }

    public E nextElement()
    {
        throw new NoSuchElementException();
    }
}
