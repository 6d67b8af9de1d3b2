/*
 * Builds a dialog that lets the user pick the content of a new project stage and the slot where it
 * goes among the current stages, then turns that choice into a Stage. The constructor fills both
 * combo boxes from the project's stage list and sets their first selections from the Mode and the
 * optional base stage. Modes whose names start with SILENTLY skip setVisible and count as
 * validated at once. After construction, callers read isValidated, getStage, getFutureIndex and
 * isDuplication; getStage returns null unless OK was pressed or a silent mode was used.
 */
package evrilio.talren.gui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StageUtils;
import evrilio.talren.business.StandardStage;
import evrilio.talren.gui.MainFrame;

public class StageAdditionWizard extends LoggedDialog {

	/**
	 * Drives the first selections, whether the window is shown and which branch getStage takes.
	 */
	private final Mode mode;
	private final Stage baseStage;
	
	/**
	 * Set by the OK button or by a silent mode; it stays false on Cancel or window close, so
	 * getStage then returns null.
	 */
	private boolean validated;
	private final GUIFactory.PJComboBox<Source> sourceComboBox;
	private final GUIFactory.PJComboBox<FutureIndex> futureIndexComboBox;

	public StageAdditionWizard(Mode mode) {
		this(mode, null);
	}

	public StageAdditionWizard(Mode mode, final Stage baseStage) {
		super(MainFrame.getMainFrame(), Resource.getLabel("ajouter_nouvelle_phase"),
		      true);
		this.mode = mode;
		this.baseStage = baseStage;
		setResizable(false);
		setSize(600, 180);
		setLocationRelativeTo(MainFrame.getMainFrame());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		JPanel mainPanel = new JPanel(new MeshLayout(1, 3));
		setContentPane(mainPanel);
		
		JPanel tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 0, 1, 1));
		JLabel sourceLabel = new JLabel(Resource.getLabel("contenu_phase") + " :");
		sourceLabel.setPreferredSize(new Dimension(140, 20));
		tempPanel.add(sourceLabel);
		// Entry 0 is the blank stage and entry i+1 copies project stage i, which is why selecting
		// by base stage adds one to its index.
		List2<Source> sourceObjects = new SmartList<Source>();
		sourceObjects.add(new Source(null));
		for (final Stage stage : ProjectUtils.getProject().getStages())
			sourceObjects.add(new Source(stage));
		sourceComboBox = GUIFactory.createComboBox(sourceObjects.toArray(new Source[sourceObjects.size()]));
		sourceComboBox.setPreferredSize(new Dimension(420, 20));
		if (mode == Mode.ADD_NEW || mode == Mode.SILENTLY_ADD_NEW) {
			sourceComboBox.setSelectedIndex(0);
		} else
			sourceComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage) + 1);
		tempPanel.add(sourceComboBox);

		tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3), BorderFactory.createTitledBorder("")));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 1, 1, 1));
		JLabel futureIndexLabel = new JLabel(Resource.getLabel("creer_ou") + " :");
		futureIndexLabel.setPreferredSize(new Dimension(140, 20));
		tempPanel.add(futureIndexLabel);
		List2<FutureIndex> futureIndexObjects = new SmartList<FutureIndex>();
		// For n stages this builds n+1 slots, so a slot's combo index equals the insertion
		// position: with stages A and B the slots are before A (0), between A and B (1) and after
		// B (2). With no stages a single slot with both ends null is offered.
		if (ProjectUtils.getProject().getStageCount() == 0)
			futureIndexObjects.add(new FutureIndex(null, null));
		else {
			futureIndexObjects.add(new FutureIndex(null, ProjectUtils.getProject().getStage(0)));
			for (int i = 1; i < ProjectUtils.getProject().getStageCount(); i++) {
				futureIndexObjects.add(new FutureIndex(ProjectUtils.getProject().getStage(i - 1), 
						ProjectUtils.getProject().getStage(i)));
			}
			futureIndexObjects.add(new FutureIndex(ProjectUtils.getProject().getStage(ProjectUtils.getProject().getStageCount() - 1), null));
		}
		futureIndexComboBox = GUIFactory.createComboBox(futureIndexObjects.toArray(new FutureIndex[futureIndexObjects.size()]));
		futureIndexComboBox.setPreferredSize(new Dimension(420, 20));
		// Add modes preselect the last slot, the duplicate, insert-after and duplicate-or-insert
		// modes preselect the slot just after the base stage, and the remaining mode,
		// insert-before, preselects the slot just before it.
		if (mode == Mode.SILENTLY_ADD_NEW || mode == Mode.ADD_NEW)
			futureIndexComboBox.setSelectedIndex(futureIndexComboBox.getItemCount() - 1);
		else if (mode == Mode.SILENTLY_DUPLICATE || mode == Mode.SILENTLY_INSERT_AFTER || mode == Mode.DUPLICATE_OR_INSERT)
			futureIndexComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage) + 1);
		else
			futureIndexComboBox.setSelectedIndex(ProjectUtils.getProject().getStages().indexOf2(baseStage));
		tempPanel.add(futureIndexComboBox);

		tempPanel = new JPanel();
		tempPanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		mainPanel.add(tempPanel, new MeshLayout.MeshZone(0, 2, 1, 1));
		JButton okButton = new JButton(Resource.getLabel("ok"));
		okButton.setVerticalAlignment(SwingConstants.CENTER);
		okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Marks the choice as accepted; Cancel only disposes, so validated stays false.
				validated = true;
				dispose();
			}
			
		});
		tempPanel.add(okButton);
		JButton cancelButton = new JButton(Resource.getLabel("annuler"));
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
			
		});
		tempPanel.add(cancelButton);
		
		// Silent modes skip the dialog and are validated at once
		if (mode.name().startsWith("SILENTLY"))
			validated = true;
		else
			setVisible(true);
	}
	
	/**
	 * Silent modes ignore the source combo box and decide by mode alone. Interactive modes create
	 * a blank stage for source entry 0 and otherwise clone the selected source. Where a
	 * StandardStage gets a third argument, it is the stage just before the chosen slot, and it is
	 * left out when the slot has none.
	 */
	public Stage getStage() {
		if (!validated)
			return null;
		
		// Adds at the end, so the stage before it is the current last one, if there is one.
		if (mode == Mode.SILENTLY_ADD_NEW) {
			if (ProjectUtils.getProject().getStageCount() == 0)
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()));
			else
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), 
						ProjectUtils.getProject().getStage(ProjectUtils.getProject().getStageCount() - 1));
		} else if (mode == Mode.SILENTLY_DUPLICATE)
			return baseStage.cloneStage(ProjectUtils.getProject());
		else if (mode == Mode.SILENTLY_INSERT_BEFORE || mode == Mode.SILENTLY_INSERT_AFTER) {
			if (futureIndexComboBox.getSelectedItem2().afterStage == null)
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()));
			else
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), 
						futureIndexComboBox.getSelectedItem2().afterStage);
		} else if (sourceComboBox.getSelectedIndex() == 0) {
			if (futureIndexComboBox.getSelectedItem2().afterStage == null)
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()));
			else
				return new StandardStage(ProjectUtils.getProject(), StageUtils.getNextValidName(ProjectUtils.getProject()), 
						futureIndexComboBox.getSelectedItem2().afterStage);
		} else 
			return sourceComboBox.getSelectedItem2().getStage().cloneStage(ProjectUtils.getProject());
	}
	
	/**
	 * The slot index equals the position the new stage should take among the current stages.
	 */
	public int getFutureIndex() {
		return futureIndexComboBox.getSelectedIndex();
	}
	
	/**
	 * True for any entry other than the blank one at index 0.
	 */
	public boolean isDuplication() {
		return sourceComboBox.getSelectedIndex() > 0;
	}
	
	/**
	 * Returns null when the blank entry is selected, since its Source holds no stage.
	 */
	public Stage getDuplicatedStage() {
		return sourceComboBox.getSelectedItem2().getStage();
	}
	
	public boolean isValidated() {
		return validated;
	}

	/**
	 * Combo box item wrapping a stage to copy, or null for the blank choice; toString gives the
	 * text shown in the list.
	 */
	private class Source {

		private final Stage stage;
		
		private Source(final Stage stage) {
			this.stage = stage;
		}
		
		private Stage getStage() {
			return stage;
		}
		
		@Override
		public String toString() {
			if (stage == null)
				return Resource.getLabel("nouvelle_phase_vierge");
			else
				return "" + Resource.getLabel("copie_phase") + " \"" + stage.getName() + "\"";
		}
		
	}
	
	/**
	 * Combo box item for one insertion slot, holding the stage just before it in afterStage and
	 * the stage just after it in beforeStage, either of which is null at an end.
	 */
	private class FutureIndex {

		private final Stage afterStage;
		private final Stage beforeStage;

		private FutureIndex(final Stage afterStage, final Stage beforeStage) {
			this.afterStage = afterStage;
			this.beforeStage = beforeStage;
		}
		
		@Override
		public String toString() {
			// Both are null only when the project has no stages; beforeStage null with afterStage
			// set is the slot after the last stage.
			if (beforeStage == null) {
				if (afterStage == null)
					return Resource.getLabel("au_premier_emplacement");
				else
					return Resource.getLabel("a_la_fin");
			} else {
				if (afterStage == null)
					return Resource.getLabel("avant_phase") + " \"" + beforeStage.getName() + "\"";
				else
					return Resource.getLabel("entre_phases") + " \"" + afterStage.getName() + "\" " + Resource.getLabel("et") + " \"" + beforeStage.getName() + "\"";
			}
		}
		
	}
	
	/**
	 * The constructor tests for the SILENTLY prefix by name, so renaming a constant changes
	 * whether the dialog is shown.
	 */
	public enum Mode {

		SILENTLY_ADD_NEW, SILENTLY_DUPLICATE, SILENTLY_INSERT_BEFORE, SILENTLY_INSERT_AFTER, ADD_NEW, DUPLICATE_OR_INSERT;
		
	}
	
}
