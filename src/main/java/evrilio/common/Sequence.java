package evrilio.common;

/**
 * Suite ordonnée d'éléments, lisible seulement : taille, accès par index, premier et dernier
 * élément, recherche, copie.
 */
public interface Sequence<E> extends Iterable<E>
{
    int size();

    boolean isEmpty();

    E get(int index);

    /**
     * Renvoie le premier élément (une IndexOutOfBoundsException si la suite est vide).
     */
    E getFirst();

    /**
     * Renvoie le dernier élément (une IndexOutOfBoundsException si la suite est vide).
     */
    E getLast();

    boolean contains(Object object);

    int indexOf(Object object);

    Object[] toArray();

    <T> T[] toArray(T[] array);

    /**
     * Renvoie une copie indépendante de la suite (les éléments ne sont pas copiés).
     */
    Sequence<E> cloneSequence();
}
