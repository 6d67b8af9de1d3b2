package evrilio.common;

/**
 * Levée quand la clé de licence refuse l'accès demandé.
 */
public class LicenseException extends Exception
{
    /**
     * Fixed serial version so serialized instances stay readable across builds.
     */
    private static final long serialVersionUID = 1L;

    public LicenseException(String message)
    {
        super(message);
    }
}
