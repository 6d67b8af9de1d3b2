package evrilio.common.mesh;

/**
 * Reçoit les messages (avertissements) d'un calcul de maillage.
 */
public interface MessageReceiver
{
    /**
     * Each call carries one warning text; nothing is returned to the calculation.
     */
    void postMessage(String message);
}
