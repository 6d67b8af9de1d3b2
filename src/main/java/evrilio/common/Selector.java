package evrilio.common;

/**
 * Critère de sélection d'objets.
 */
public interface Selector<T>
{
    /**
     * Returns true to keep the object; filters call it once per element.
     */
    boolean shouldSelect(T object);
}
