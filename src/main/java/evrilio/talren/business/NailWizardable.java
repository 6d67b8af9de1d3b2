package evrilio.talren.business;

/**
 * Valeurs utilisees par l'assistant de clous.
 */
public interface NailWizardable {

}
