package evrilio.talren.gui.wizard;

import evrilio.talren.business.AnchorType;
import evrilio.talren.business.AnchorWizardable;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Assistant Eurocode du tirant : la traction caractéristique vient des valeurs du projet, sections
 * en mm² et résistances en MPa. La règle est celle des normes des tirants : pour une barre, la plus
 * faible de la section brute Ag à la limite élastique fy et de la section résistante As (partie
 * filetée) à la rupture fu, comme la résistance en traction d'un tirant de la NF EN 1993-5 ; pour
 * des torons, leur section As à leur résistance caractéristique fp, comme la résistance de
 * l'armature de la NF EN 1537 et de la NF P 94-282. La traction Tr écrite dans le champ est cette
 * valeur caractéristique : le calcul la divise par le coefficient γ a,tir.
 * <p>
 * Le tirant n'a pas de section d'acier parmi ses valeurs : il n'entre pas dans ce calcul. Le
 * programme ne contient pas d'autre coefficient de l'acier (matériau, filetage) : aucun n'y entre.
 */
@SuppressWarnings("serial")
public class EurocodeAnchorWizard extends AbstractEurocodeWizard
{
    public EurocodeAnchorWizard(AnchorWizardable anchor, DoubleField field)
    {
        super("assistant_eurocode_tirant", field);
        final Project project = ProjectUtils.getProject();
        // Each row reads and writes the project, not the anchor, so values entered here apply to
        // every anchor of the project.
        addEnumRow("eurocode_type_tirant", AnchorType.class, project::getEurocodeAnchorType, project::setEurocodeAnchorType);
        addIntegerRow("eurocode_fy", project::getEurocodeAnchorFY, project::setEurocodeAnchorFY);
        addIntegerRow("eurocode_fu", project::getEurocodeAnchorFU, project::setEurocodeAnchorFU);
        addIntegerRow("eurocode_fp", project::getEurocodeAnchorFP, project::setEurocodeAnchorFP);
        addDoubleRow("eurocode_ag", project::getEurocodeAnchorAG, project::setEurocodeAnchorAG);
        addDoubleRow("eurocode_as", project::getEurocodeAnchorAS, project::setEurocodeAnchorAS);
        showDialog();
    }

    /**
     * A bar gives min(Ag·fy, As·fu). For example, Ag 1000 mm² at fy 500 MPa is 500 000 N and As
     * 800 mm² at fu 550 MPa is 440 000 N, so the result is 440 kN. Strands use As·fp alone, and
     * fy, fu and Ag are then ignored.
     */
    @Override
    protected double getCharacteristicValue()
    {
        Project project = ProjectUtils.getProject();
        // mm² × MPa = N, en kN
        if (project.getEurocodeAnchorType() == AnchorType.BAR)
            return Math.min(project.getEurocodeAnchorAG() * project.getEurocodeAnchorFY(), project.getEurocodeAnchorAS() * project.getEurocodeAnchorFU()) / 1000d;
        if (project.getEurocodeAnchorType() == AnchorType.STRAND)
            return project.getEurocodeAnchorAS() * project.getEurocodeAnchorFP() / 1000d;
        // Any other type, including null, gives NaN rather than a number.
        return Double.NaN;
    }

    @Override
    protected double getPartialFactor(SafetyFactorSet safetyFactorSet)
    {
        return safetyFactorSet.getGammaAtir();
    }
}
