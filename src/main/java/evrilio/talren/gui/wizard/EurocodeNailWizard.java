package evrilio.talren.gui.wizard;

import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailWizardable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Assistant Eurocode du clou : la limite élastique caractéristique est fy (MPa) du projet ; la
 * traction caractéristique Tr est cette limite sur la section de la barre du clou, π·d²/4, comme
 * le calcul la tire de la limite élastique. La valeur écrite dans le champ (Tr si elle est
 * donnée, sinon la limite élastique) est caractéristique : le calcul la divise par le coefficient
 * γ a,clo.
 * <p>
 * fr, s0, p0, la corrosivité et T sont montrés, gardés et enregistrés avec le projet, mais le
 * programme ne contient pas la règle qui les ferait entrer dans le calcul (épaisseur sacrifiée à
 * la corrosion, injection) : ils n'y entrent pas.
 */
@SuppressWarnings("serial")
public class EurocodeNailWizard extends AbstractEurocodeWizard
{
    private final NailWizardable nail;
    private final boolean trGiven;

    public EurocodeNailWizard(NailWizardable nail, DoubleField field)
    {
        super("assistant_eurocode_clou", field);
        this.nail = nail;
        // trGiven is true only for a ConcreteNail whose Tr is precalculated. Otherwise the field
        // gets the elastic limit alone.
        this.trGiven = nail instanceof ConcreteNail && ((ConcreteNail) nail).isTrPrecalculated();
        final Project project = ProjectUtils.getProject();
        // The rows edit the project's values, not the nail's, so they apply to every nail of the
        // project.
        addIntegerRow("eurocode_fy", project::getEurocodeNailFY, project::setEurocodeNailFY);
        addIntegerRow("eurocode_fr", project::getEurocodeNailFR, project::setEurocodeNailFR);
        addDoubleRow("eurocode_s0", project::getEurocodeNailS0, project::setEurocodeNailS0);
        addDoubleRow("eurocode_p0", project::getEurocodeNailP0, project::setEurocodeNailP0);
        addEnumRow("eurocode_corrosivite", NailCorrosivity.class, project::getEurocodeNailCorrosivity, project::setEurocodeNailCorrosivity);
        addIntegerRow("eurocode_t", project::getEurocodeNailT, project::setEurocodeNailT);
        showDialog();
    }

    @Override
    protected double getCharacteristicValue()
    {
        // MPa en kPa
        double elasticLimit = ProjectUtils.getProject().getEurocodeNailFY() * 1000d;
        if (!trGiven)
            return elasticLimit;
        // A nail that is neither a RealNail nor a NailFamily has no diameter here and yields NaN.
        // For example, d = 0.032 gives an area of about 8.04e-4, which with fy 500 gives about
        // 402.
        double diameter = nail instanceof RealNail ? ((RealNail) nail).getBarDiameter()
                : nail instanceof NailFamily ? ((NailFamily) nail).getBarDiameterOperator().getInitialValue() : Double.NaN;
        return Math.PI * diameter * diameter / 4d * elasticLimit;
    }

    @Override
    protected double getPartialFactor(SafetyFactorSet safetyFactorSet)
    {
        return safetyFactorSet.getGammaAclo();
    }
}
