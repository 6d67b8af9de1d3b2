package evrilio.common;

/**
 * Objet qui porte un nom.
 */
public interface Nameable
{
    String getName();
}
