package evrilio.talren.business;

/**
 * Objet auquel s'applique l'assistant Eurocode de calcul de la traction des tirants.
 */
public interface AnchorWizardable {

}
