package evrilio.talren.file;

import java.io.IOException;

/**
 * Erreur de lecture d'un fichier (projet, import ou résultat du noyau de calcul). C'est une
 * {@link IOException}, pour que les lecteurs la laissent passer telle quelle dans leurs blocs
 * catch(IOException).
 */
public class DecoderException extends IOException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message Le message de l'erreur.
     */
    public DecoderException(final String message)
    {
        super(message);
    }

    /**
     * @param cause La cause de l'erreur ; son message (à défaut, son nom) devient celui de
     *            l'erreur.
     */
    public DecoderException(final Throwable cause)
    {
        // A null cause gives a null message. A cause with no message gives its toString(), which
        // starts with its class name.
        super(cause == null ? null : (cause.getMessage() != null ? cause.getMessage() : cause.toString()), cause);
    }
}
