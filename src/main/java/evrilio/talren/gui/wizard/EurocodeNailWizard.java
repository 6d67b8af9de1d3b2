package evrilio.talren.gui.wizard;

import evrilio.talren.business.NailWizardable;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Assistant Eurocode du clou : la valeur de calcul saisie dans le champ (traction Tr ou limite
 * élastique) est la valeur caractéristique divisée par le coefficient partiel de l'acier.
 */
@SuppressWarnings("serial")
public class EurocodeNailWizard extends AbstractEurocodeWizard
{
    /**
     * Coefficient partiel de l'acier des clous.
     */
    private static final double DEFAULT_PARTIAL_FACTOR = 1.15;

    public EurocodeNailWizard(NailWizardable nail, DoubleField field)
    {
        super("assistant_eurocode_clou", field, DEFAULT_PARTIAL_FACTOR);
    }
}
