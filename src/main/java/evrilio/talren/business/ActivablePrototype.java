package evrilio.talren.business;

/**
 * Objet que l'on peut activer ou desactiver dans une phase (polygone, surcharge, renforcement).
 */
public interface ActivablePrototype {

    /**
     * Name under which the object is listed when it is enabled or disabled in a phase.
     */
    String getActivableName();
}
