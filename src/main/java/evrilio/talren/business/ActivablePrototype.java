package evrilio.talren.business;

/**
 * Objet que l'on peut activer ou desactiver dans une phase.
 */
public interface ActivablePrototype {

}
