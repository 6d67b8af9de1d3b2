package evrilio.talren.business;

/**
 * Valeurs utilisees par l'assistant de tirants.
 */
public interface AnchorWizardable {

}
