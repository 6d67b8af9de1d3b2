package evrilio.common;

/**
 * Erreur accompagnée d'un message destiné à l'utilisateur ; la cause garde la trace d'origine.
 */
public class MessagedThrowable extends Throwable
{
    private static final long serialVersionUID = 1L;

    /**
     * Extends Throwable, not Exception, so catch clauses for Exception do not catch it.
     */
    public MessagedThrowable(String message, Throwable cause)
    {
        super(message, cause);
    }
}
