package evrilio.common;

/**
 * Levée quand l'utilisateur (ou un contrôle) refuse une opération en cours, par exemple en annulant
 * une demande d'enregistrement.
 */
public class VetoException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Has no message or cause; a veto is recognized by its type alone.
     */
    public VetoException()
    {
        super();
    }
}
