package evrilio.common;

import java.util.List;

/**
 * Liste modifiable qui est aussi une {@link Sequence}.
 */
public interface List2<E> extends Sequence<E>, List<E>
{
    List2<E> cloneSequence();
}
