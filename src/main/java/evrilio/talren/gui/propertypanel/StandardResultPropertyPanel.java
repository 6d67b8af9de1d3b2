package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Volet des résultats d'une situation calculée : résultats détaillés par surface de rupture, par
 * tranche et par renforcement, et réglages de l'affichage des résultats, chacun dans un onglet.
 * Le retour ramène aux propriétés de la situation.
 */
@SuppressWarnings("serial")
public class StandardResultPropertyPanel extends AbstractPropertyPanel
{
    /**
     * Nature des résultats, qui fixe les colonnes des tableaux de résultats.
     */
    public static enum DisplayTableType
    {
        /** Surfaces circulaires, méthode des perturbations. */
        PERTURBATIONS_CIRCULAR_SURFACE,
        /** Surfaces circulaires, autres méthodes. */
        NON_PERTURBATIONS_CIRCULAR_SURFACE,
        /** Surfaces quelconques, méthode des perturbations. */
        PERTURBATIONS_POLYGONAL_SURFACE,
        /** Surfaces quelconques, autres méthodes. */
        NON_PERTURBATIONS_POLYGONAL_SURFACE,
        /** Calcul à la rupture, spirales logarithmiques. */
        YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE
    }

    /**
     * displayTableType and situation are kept so that the surface tab can be rebuilt when another
     * failure surface is selected.
     */
    private final DisplayTableType displayTableType;
    private final Situation situation;
    private final JTabbedPane tabbedPane;
    private final ResultDisplayPanel resultDisplayPanel;

    public StandardResultPropertyPanel(final DisplayTableType displayTableType, final Situation situation)
    {
        this.displayTableType = displayTableType;
        this.situation = situation;

        final BackButtonAndTitlePanel englobingPanel = new BackButtonAndTitlePanel();
        // The cast picks the createLabel overload whose second parameter is a String.
        englobingPanel.setTitle(GUIFactory.createLabel("resultats", (String) null));
        englobingPanel.setPropertyPanelForBackButton(new SituationPropertyPanel(situation));
        // Going back to the situation properties redraws only the graphics.
        englobingPanel.addBackButtonActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
            }
        });

        tabbedPane = new JTabbedPane();
        // The surface tab is always added first, and setSelectedFailureSurface relies on it being
        // at index 0.
        tabbedPane.addTab(Resource.getLabel("resultat_detaille_par_surface_rupture"), null,
                          new SurfaceResultPanel(displayTableType, situation),
                          Resource.getLabel(SurfaceResultPanel.getTitleTooltip(displayTableType)));
        // Le calcul à la rupture ne découpe pas en tranches
        if (displayTableType != DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE)
        {
            tabbedPane.addTab(Resource.getLabel("resultat_detaille_par_tranche"), null, new SliceResultPanel(situation),
                              Resource.getLabel(SliceResultPanel.getTitleTooltip(displayTableType)));
        }
        // With no compiled reinforcements there is no reinforcement tab. The slice tab is also
        // optional, so the indices of later tabs vary and only index 0 is fixed.
        if (ProjectUtils.getProject().getCompiledReinforcementCount() > 0)
        {
            tabbedPane.addTab(Resource.getLabel("resultat_par_renforcement_impression"), null, new ReinforcementResultPanel(situation),
                              Resource.getLabel(ReinforcementResultPanel.getTitleTooltip(displayTableType)));
        }
        resultDisplayPanel = new ResultDisplayPanel(situation);
        tabbedPane.addTab(Resource.getLabel("affichage_resultats"), null, GUIFactory.createWheelFastScrollPane(resultDisplayPanel),
                          Resource.getLabel("affichage_resultats"));
        englobingPanel.add(tabbedPane, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
        add(englobingPanel);
    }

    /**
     * Montre la surface de rupture de rang donné dans l'onglet des résultats par surface.
     */
    public void setSelectedFailureSurface(int index)
    {
        // A new panel replaces the old one at index 0 instead of being updated in place.
        tabbedPane.setComponentAt(0, new SurfaceResultPanel(displayTableType, situation, index));
        tabbedPane.setSelectedIndex(0);
    }

    /**
     * Only the display settings tab is refreshed, because the result tables are built once in the
     * constructor.
     */
    public void update()
    {
        resultDisplayPanel.update();
    }

    /**
     * Returns false once the situation no longer belongs to any stage of the current project,
     * compared by identity. Otherwise the result is whether its result files exist.
     */
    public boolean isCorrect()
    {
        for (final Stage stage : ProjectUtils.getProject().getStages())
        {
            for (final Situation stageSituation : stage.getSituations())
            {
                if (stageSituation == situation)
                    return situation.resultFilesExist();
            }
        }
        return false;
    }
}
