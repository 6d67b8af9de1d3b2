package evrilio.common;

/**
 * Enumération dont chaque valeur porte un code entier (celui des fichiers du noyau de calcul).
 */
public interface CodedEnum
{
    /**
     * This is separate from ordinal(): the code is what the core files hold.
     */
    int getCode();
}
