/*
 * Shows the variability result of one situation inside a titled panel whose back button returns to
 * that situation's property panel. It then redraws the main frame's graphics. update refreshes the
 * embedded result panel. isCorrect reports whether the situation still belongs to the current
 * project.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

public class VariabilityResultPropertyPanel extends AbstractPropertyPanel {

	private final Situation situation;
	private final BackButtonAndTitlePanel englobingPanel;
	private final Level4VariabilityResultPanel resultPanel;


	public VariabilityResultPropertyPanel(Situation situation) {
		this.situation = situation;

		// prepare englobing panel
		englobingPanel = new BackButtonAndTitlePanel();
		englobingPanel.setTitle(GUIFactory.createLabel("resultat_resume", (String) null));
		englobingPanel.setPropertyPanelForBackButton(new SituationPropertyPanel(situation));
		// The back button itself switches to the panel set just above, so this listener only asks
		// for a graphics-only refresh.
		englobingPanel.addBackButtonActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().updateAll(MainFrame.UpdateType.JUST_GRAPHICS);
			}
		});

		resultPanel = new Level4VariabilityResultPanel(situation);
		englobingPanel.add(resultPanel, BorderLayout.CENTER);

		// prepare the global panel
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_situation")));
		add(englobingPanel);
	}


	@Override
	public void update() {
		resultPanel.updatePanel();
	}


	@Override
	public boolean isCorrect() {
		// The situation is searched for in every stage of the project.
		for (final Stage stage : ProjectUtils.getProject().getStages()) {
			for (final Situation sit : stage.getSituations()) {
				// Identity comparison: an equal but distinct situation object does not count as
				// present.
				if (sit == situation) {
					return true;
				}
			}
		}

		// Reached when no stage holds this exact situation, including when the project has no
		// stages.
		return false;
	}
}
