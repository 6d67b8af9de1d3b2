package evrilio.common;

import java.util.List;
import java.util.function.Function;

/**
 * Liste modifiable qui est aussi une {@link Sequence}.
 */
public interface List2<E> extends Sequence<E>, List<E>
{
    /**
     * Ajoute l'élément et renvoie la liste, pour enchaîner les ajouts.
     */
    List2<E> add2(E element);

    /**
     * Ajoute, dans l'ordre, les éléments du tableau.
     */
    boolean addAll(E[] elements);

    /**
     * Ajoute, dans l'ordre, l'image par le convertisseur de chaque élément de la suite donnée.
     */
    <S> boolean addAll(Sequence<? extends S> sequence, Function<? super S, ? extends E> converter);

    /**
     * Returns the elements the selector keeps, typed as List2, so calls can be chained.
     */
    List2<E> filter(Selector<? super E> selector);

    /**
     * Returns a copy typed as List2, so the copy keeps the list operations.
     */
    List2<E> cloneSequence();

    /**
     * Comme {@link #cloneSequence()}.
     */
    List2<E> cloneList();
}
