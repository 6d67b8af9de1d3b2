package evrilio.common;

import java.util.Collection;

/**
 * Suite ordonnée d'éléments : accès par index, premier et dernier élément, recherche typée,
 * filtrage, copie.
 */
public interface Sequence<E> extends Collection<E>
{
    /**
     * Indexes run from 0 to size() - 1.
     */
    E get(int index);

    /**
     * Renvoie le premier élément (une IndexOutOfBoundsException si la suite est vide).
     */
    E getFirst();

    /**
     * Renvoie le dernier élément (une IndexOutOfBoundsException si la suite est vide).
     */
    E getLast();

    /**
     * Position of the first equal element; SmartList gives -1 when there is none.
     */
    int indexOf(Object object);

    /**
     * Comme {@link #indexOf(Object)}, pour un élément du type de la suite.
     */
    int indexOf2(Object element);

    /**
     * Comme {@link #contains(Object)}, pour un élément du type de la suite.
     */
    boolean contains2(Object element);

    /**
     * Renvoie, dans l'ordre, les éléments que le sélecteur retient (la suite n'est pas modifiée).
     */
    Sequence<E> filter(Selector<? super E> selector);

    /**
     * Renvoie une copie indépendante de la suite (les éléments ne sont pas copiés).
     */
    Sequence<E> cloneSequence();
}
