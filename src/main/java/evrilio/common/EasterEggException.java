package evrilio.common;

/**
 * Fausse erreur déclenchée volontairement (raccourci caché) pour montrer la fenêtre d'erreur.
 */
public class EasterEggException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public EasterEggException()
    {
        // The error window shows this text after the class name.
        super("Easter egg");
    }
}
