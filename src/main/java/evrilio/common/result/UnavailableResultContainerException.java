package evrilio.common.result;

import java.io.IOException;

import evrilio.common.xml.SmartElement;

/**
 * Levée quand un conteneur de résultats est déjà ouvert : par un autre utilisateur ou une autre
 * instance (les informations du verrou disent qui), ou par cette application même (pas
 * d'informations de verrou).
 */
public class UnavailableResultContainerException extends IOException
{
    private static final long serialVersionUID = 1L;

    /**
     * Null when the container is held by this application itself; otherwise the attributes tell
     * which user and system hold the lock.
     */
    private final SmartElement lockInfo;

    public UnavailableResultContainerException(String message, SmartElement lockInfo)
    {
        super(message);
        this.lockInfo = lockInfo;
    }

    /**
     * Renvoie les informations du verrou (attributs "userName" et "systemName"), ou null si elles
     * ne sont pas connues.
     */
    public SmartElement getLockInfo()
    {
        return lockInfo;
    }
}
