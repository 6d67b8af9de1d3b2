package evrilio.common;

/**
 * Objet qui porte un nom.
 */
public interface Nameable
{
    /**
     * The name of this particular object, unlike getClassName, which names its kind.
     */
    String getName();

    /**
     * Renvoie le nom, pour l'utilisateur, de la sorte d'objet (par exemple "segment").
     */
    String getClassName();
}
