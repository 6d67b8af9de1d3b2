package evrilio.talren.gui.wizard;

import evrilio.talren.business.AnchorWizardable;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Assistant Eurocode du tirant : la traction de calcul saisie dans le champ Tr est la traction
 * caractéristique divisée par le coefficient partiel du tirant.
 */
@SuppressWarnings("serial")
public class EurocodeAnchorWizard extends AbstractEurocodeWizard
{
    /**
     * Coefficient partiel de la résistance du tirant.
     */
    private static final double DEFAULT_PARTIAL_FACTOR = 1.1;

    public EurocodeAnchorWizard(AnchorWizardable anchor, DoubleField field)
    {
        super("assistant_eurocode_tirant", field, DEFAULT_PARTIAL_FACTOR);
    }
}
