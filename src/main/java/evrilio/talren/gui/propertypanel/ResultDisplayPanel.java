/*
 * Builds a Swing property panel with three titled sections (isovalues, failure surfaces and
 * colorization) for the display settings of a situation's standard results. Each control reads and
 * writes its value through an anonymous source object bound to the situation's standard result
 * manager. Checkbox and bound changes call MainFrame updateAll, while FMin and FMax changes start
 * a CompileIsovalueForFailureSurfaceTask in a TaskDialog. update() pulls every value back from its
 * source and recomputes which controls are enabled. The constructor ends by calling it, so the
 * panel's first state follows the same rules as later refreshes.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.CompileIsovalueForFailureSurfaceTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;

/**
 * This panel allows to choose parameters relative to the result display
 *
 */
public class ResultDisplayPanel extends JPanel {
	/** The situation */
	private final Situation situation;
	
	// Components concerning isovalues display
	private final UndoableCheckBox isovalueVisibleCheckBox;
	private final UndoableCheckBox gradientModeCheckBox;
	/**
	 * The two F labels are kept as fields so that update() can grey them out along with their
	 * fields.
	 */
	private final JLabel fMinLabel;
	private final DoubleField fMinField;
	private final JLabel fMaxLabel;
	private final DoubleField fMaxField;
	private final JButton seeAllButton;
	private final JButton seeAFifthButton;
	
	// Components concerning surfaces display
	private final UndoableCheckBox showAllFailureSurfacesCheckBox;
	private final UndoableCheckBox inferiorBoundEnabledCheckBox;
	private final DoubleField inferiorBoundFValueField;
	private final UndoableCheckBox superiorBoundEnabledCheckBox;
	private final DoubleField superiorBoundFValueField;
	private final JButton seeAllButton2;
	/**
	 * Kept as a field so that update() can refresh the shown/total surface count. The two
	 * computed-F info labels are locals and are never refreshed.
	 */
	private final JLabel surfaceCountInfoLabel;
	
	// Components concerning colorization
	private final UndoableCheckBox colorizeFailureSurfacesCheckBox;
	
	/**
	 * Construct a result display panel.
	 * @param situation The situation
	 */
	public ResultDisplayPanel(final Situation situation) {
		super(new BorderLayout());
		
		this.situation = situation;
		JPanel mainPanel = new JPanel(null);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		// Placing the stacked sections at NORTH of a BorderLayout gives them their preferred
		// height at the top, instead of stretching them to fill the panel.
		add(mainPanel, BorderLayout.NORTH);
		
		// Isovalues display
		JPanel isovaluePanel = new JPanel(null);
		isovaluePanel.setLayout(new BoxLayout(isovaluePanel, BoxLayout.PAGE_AXIS));
		isovaluePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("isovaleurs")));
		mainPanel.add(isovaluePanel);
		
		isovalueVisibleCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					// An incompatible situation always reports unchecked, whatever flag the
					// manager stores. Because update() reads this selection, every isovalue
					// control then stays disabled.
					if (! situation.isCompatibleWithIsovalue())
						return false;
					
					return situation.getStandardResultManager().isIsovalueVisible();
				}
			
				public void setValue(final boolean value) {
					situation.getStandardResultManager().setIsovalueVisible(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("afficher_isovaleurs"),
			Resource.getLabel("modification_afficher_isovaleurs_checkbox"));		
		
		// This first enable state depends only on compatibility. The update() call at the end of
		// the constructor also requires the box to be selected.
		isovalueVisibleCheckBox.setEnabled(situation.isCompatibleWithIsovalue());
		JPanel panel = new JPanel();
		panel.add(isovalueVisibleCheckBox);
		isovaluePanel.add(panel);
		
		gradientModeCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					return situation.getStandardResultManager().isGradientMode();
				}
			
				public void setValue(final boolean value) {
					situation.getStandardResultManager().setGradientMode(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("mode_degrade"),
			Resource.getLabel("modification_mode_isovaleurs_checkbox"));
		
		gradientModeCheckBox.setToolTipText(Resource.getLabel("mode_degrade_tip"));
		gradientModeCheckBox.setEnabled(situation.isCompatibleWithIsovalue());
		panel = new JPanel();
		panel.add(gradientModeCheckBox);
		isovaluePanel.add(panel);
		
		isovaluePanel.add(Box.createVerticalStrut(20));
			
		fMinField = new DoubleField(
			new DoubleField.DoubleSource() {
				public double getValue() {
					return situation.getStandardResultManager().getIsovalueFMin();
				}
			
				// Changing FMin does not just repaint. It recomputes isovalue data by running the
				// compile task inside a TaskDialog. The FMax field does the same below.
				public void setValue(double f) {
					situation.getStandardResultManager().setIsovalueFMin(f);
					new TaskDialog(false, false, new CompileIsovalueForFailureSurfaceTask(situation));
				}
			},
			0.d,
			1000.d,
			0.1d,
			GUIFactory.DECIMAL_FORMATTER_0000,
			Resource.getLabel("modification_f_min_isovaleurs_checkbox"));
		
		fMinField.setPreferredSize(new Dimension(100, 24));
		fMinField.setMaximumSize(new Dimension(100, 24));
		fMinField.setEnabled(situation.isCompatibleWithIsovalue());
		JPanel fMinPanel = new JPanel(null);
		fMinPanel.setLayout(new BoxLayout(fMinPanel, BoxLayout.X_AXIS));
		fMinLabel = new JLabel(Resource.getLabel("f_min2"));
		fMinLabel.setPreferredSize(new Dimension(80, 32));
		fMinLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
		fMinLabel.setEnabled(situation.isCompatibleWithIsovalue());
		fMinPanel.add(fMinLabel);
		fMinPanel.add(fMinField);
		fMinPanel.setPreferredSize(new Dimension(1000, 32));
		fMinPanel.setMinimumSize(new Dimension(1000, 32));
		fMinPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
		isovaluePanel.add(fMinPanel);
			
		fMaxField = new DoubleField(
			new DoubleField.DoubleSource() {
				public double getValue() {
					return situation.getStandardResultManager().getIsovalueFMax();
				}
			
				public void setValue(double f) {
					situation.getStandardResultManager().setIsovalueFMax(f);
					new TaskDialog(false, false, new CompileIsovalueForFailureSurfaceTask(situation));
				}
			},
			0.d,
			1000.d,
			0.1d,
			GUIFactory.DECIMAL_FORMATTER_0000,
			Resource.getLabel("modification_f_max_isovaleurs_checkbox"));
		
		// The two fields are linked to each other in both directions, forming a two-field cycle.
		fMinField.setNextComponent(fMaxField);
		fMaxField.setNextComponent(fMinField);
		fMaxField.setPreferredSize(new Dimension(100, 24));
		fMaxField.setMaximumSize(new Dimension(100, 24));
		fMaxField.setEnabled(situation.isCompatibleWithIsovalue());
		JPanel fMaxPanel = new JPanel(null);
		fMaxPanel.setLayout(new BoxLayout(fMaxPanel, BoxLayout.X_AXIS));
		fMaxLabel = new JLabel(Resource.getLabel("f_max2"));
		fMaxLabel.setPreferredSize(new Dimension(80, 32));
		fMaxLabel.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 0));
		fMaxLabel.setEnabled(situation.isCompatibleWithIsovalue());
		fMaxPanel.add(fMaxLabel);
		fMaxPanel.add(fMaxField);
		fMaxPanel.setPreferredSize(new Dimension(1000, 32));
		fMaxPanel.setMaximumSize(new Dimension(1000, 32));
		fMaxPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
		isovaluePanel.add(fMaxPanel);
		
		JPanel buttonPanel = new JPanel();
		
		seeAllButton = new JButton(Resource.getLabel("tout_voir"));
		seeAllButton.setEnabled(situation.isCompatibleWithIsovalue());
		seeAllButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// FMin becomes the critical surface's total F. FMax becomes the largest center
				// FMin, scanned from 0. For example, a critical F of 1.35 and center FMins of 1.4,
				// 2.1 and 1.8 give the range 1.35 to 2.1. With no centers, or only non-positive
				// FMins, FMax stays 0.
				situation.getStandardResultManager().setIsovalueFMin(situation.getStandardResultManager().getCriticalFailureSurface().getTotalF());
				
				double fMax = 0.d;
				for (Center center : situation.getStandardResultManager().getFMinForCenters().getCenters())
					if (center.getFMin() > fMax)
						fMax = center.getFMin();
		
				situation.getStandardResultManager().setIsovalueFMax(fMax);
				
				// The new range only takes effect on the isovalues once the compile task runs, so
				// it is started after both bounds are set.
				new TaskDialog(false, false, new CompileIsovalueForFailureSurfaceTask(situation));
			}
		});
		buttonPanel.add(seeAllButton);
		
		seeAFifthButton = new JButton(Resource.getLabel("voir_cinquieme"));
		seeAFifthButton.setEnabled(situation.isCompatibleWithIsovalue());
		seeAFifthButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// FMin is always reset to the critical surface's total F. The modifier keys held
				// during the click then choose how FMax is derived.
				double fMin = situation.getStandardResultManager().getCriticalFailureSurface().getTotalF();

				situation.getStandardResultManager().setIsovalueFMin(fMin);
				
				// conditions pour le mode pj via les isovaleurs : ctrl+alt+shift
				if (((e.getModifiers() & ActionEvent.ALT_MASK) == ActionEvent.ALT_MASK) &&
						((e.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK) &&
							((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK))
				{
					System.out.println("mode pj pour les isovaleurs");
					
					Sequence<Center> centers = situation.getStandardResultManager().getFMinForCenters().getCenters();
					// Collects every center's FMin so that the values can be ranked.
					List2<Double> fs = new SmartList<Double>(centers.size());
					for (Center center : centers)
						fs.add(center.getFMin());
					
					// The sort is ascending by Double ordering, so removing from the end drops the
					// largest values first.
					Collections.sort(fs);
					
					final int initialSize = fs.size();
					// The loop trims the list until at most a fifth of the values remain, but
					// never below one. With 10 values it stops at 2, because 2/10 is not above
					// 0.2. With 3 values it goes 3, 2, 1 and stops at 1. With 0 values, 0.0/0.0 is
					// NaN, the comparison is false, and nothing is removed.
					while ((double)fs.size()/(double)initialSize > 0.2d && fs.size() != 1)
						fs.remove(fs.size() - 1);
					
					try {
						// FMax sits just above the largest kept value. With sorted FMins 1.2, 1.5,
						// 1.9, 2.4 and so on over 10 centers, FMax is 1.5 + 0.001 = 1.501.
						situation.getStandardResultManager().setIsovalueFMax(fs.getLast() + 0.001d);
					} catch (Exception ex) {
						// Any exception while reading the last kept value leaves FMax at 0.
						situation.getStandardResultManager().setIsovalueFMax(0.d);
					}
					
				} else {
					// The same maximum scan as the see-all button, again starting from 0.
					double fMax = 0.d;
					for (Center center : situation.getStandardResultManager().getFMinForCenters().getCenters())
						if (center.getFMin() > fMax)
							fMax = center.getFMin();
					
					// FMax covers the first fifth of the span between FMin and the largest center
					// FMin. For example, with FMin 1.2 and a maximum of 3.2, FMax is 1.2 + 2.0/5 =
					// 1.6.
					situation.getStandardResultManager().setIsovalueFMax(fMin + (fMax-fMin)/5.d);
				}
				
				new TaskDialog(false, false, new CompileIsovalueForFailureSurfaceTask(situation));
			}
		});
		buttonPanel.add(seeAFifthButton);
		
		isovaluePanel.add(buttonPanel);
		
		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The token "%f" is passed together with the critical surface's total F. The text is built
		// once here and is not refreshed by update().
		JLabel infoLabel = new JLabel(Resource.getLabel("fmin_calcule", new String[] { "%f", ""+situation.getStandardResultManager().getCriticalFailureSurface().getTotalF() }));
		infoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(infoLabel);
		isovaluePanel.add(infoPanel);
		
		infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The largest center FMin is computed once at construction for the info label. It starts
		// from 0, so the label shows 0 when there are no centers with a positive FMin.
		double fMax = 0.d;
		for (Center center : situation.getStandardResultManager().getFMinForCenters().getCenters())
			if (center.getFMin() > fMax)
				fMax = center.getFMin();
		
		infoLabel = new JLabel(Resource.getLabel("fmax_calcule_centres", new String[] { "%f", ""+fMax }));
		infoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(infoLabel);
		isovaluePanel.add(infoPanel);
			
			
		// Surfaces display	
		JPanel otherPanel = new JPanel(null);
		otherPanel.setLayout(new BoxLayout(otherPanel, BoxLayout.PAGE_AXIS));
			
		otherPanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("surfaces")));
		mainPanel.add(otherPanel);
			
		showAllFailureSurfacesCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					return situation.getStandardResultManager().isShowAllFailureSurfaces();
				}
			
				public void setValue(final boolean value) {
					situation.getStandardResultManager().setShowAllFailureSurfaces(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("afficher_toutes_surfaces_rupture"),
			Resource.getLabel("modification_afficher_toutes_surfaces_rupture_checkbox"));
			
		panel = new JPanel();
		panel.add(showAllFailureSurfacesCheckBox);
		otherPanel.add(panel);
		
		JPanel inferiorBoundPanel = new JPanel(null);
		inferiorBoundPanel.setLayout(new BoxLayout(inferiorBoundPanel, BoxLayout.X_AXIS));
		// The bound checkboxes and fields below write straight to the manager and then call
		// updateAll. They never start the compile task.
		inferiorBoundEnabledCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					return situation.getStandardResultManager().isInferiorBoundEnabled();
				}
			
				public void setValue(boolean value) {
					situation.getStandardResultManager().setInferiorBoundEnabled(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("activer_borne_inferieure_f"),
			Resource.getLabel("modification_activer_borne_inferieure_f"));
		
		// The bound controls only make sense while all failure surfaces are shown, so their enable
		// state follows that flag.
		inferiorBoundEnabledCheckBox.setEnabled(situation.getStandardResultManager().isShowAllFailureSurfaces());
		inferiorBoundEnabledCheckBox.setPreferredSize(new Dimension(250, 32));
		inferiorBoundEnabledCheckBox.setMinimumSize(new Dimension(250, 10));
		inferiorBoundEnabledCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 20));
		inferiorBoundPanel.add(inferiorBoundEnabledCheckBox);
		
		inferiorBoundFValueField = new DoubleField(
			new DoubleField.DoubleSource() {
				public double getValue() {
					return situation.getStandardResultManager().getInferiorBoundFValue();
				}
			
				public void setValue(double value) {
					situation.getStandardResultManager().setInferiorBoundFValue(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			0.d,
			1000.d,
			0.1d,
			GUIFactory.DECIMAL_FORMATTER_0000,
			Resource.getLabel("modification_borne_inferieure_f"));
		
		inferiorBoundFValueField.setPreferredSize(new Dimension(100, 24));
		inferiorBoundFValueField.setMaximumSize(new Dimension(100, 24));
		// A bound value can only be edited when all surfaces are shown and its own bound is
		// switched on. update() keeps this same two-part rule.
		inferiorBoundFValueField.setEnabled(situation.getStandardResultManager().isShowAllFailureSurfaces() && this.situation.getStandardResultManager().isInferiorBoundEnabled());
		inferiorBoundPanel.add(inferiorBoundFValueField);
		
		inferiorBoundPanel.setPreferredSize(new Dimension(1000, 32));
		inferiorBoundPanel.setMaximumSize(new Dimension(1000, 32));
		inferiorBoundPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
		otherPanel.add(inferiorBoundPanel);
		
		JPanel superiorBoundPanel = new JPanel(null);
		superiorBoundPanel.setLayout(new BoxLayout(superiorBoundPanel, BoxLayout.X_AXIS));
		superiorBoundEnabledCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					return situation.getStandardResultManager().isSuperiorBoundEnabled();
				}
			
				public void setValue(boolean value) {
					situation.getStandardResultManager().setSuperiorBoundEnabled(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("activer_borne_superieure_f"),
			Resource.getLabel("modification_activer_borne_superieure_f"));
		
		superiorBoundEnabledCheckBox.setEnabled(situation.getStandardResultManager().isShowAllFailureSurfaces());
		superiorBoundEnabledCheckBox.setPreferredSize(new Dimension(250, 32));
		superiorBoundEnabledCheckBox.setMinimumSize(new Dimension(250, 10));
		superiorBoundEnabledCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 20));
		superiorBoundPanel.add(superiorBoundEnabledCheckBox);
		
		superiorBoundFValueField = new DoubleField(
			new DoubleField.DoubleSource() {
				public double getValue() {
					return situation.getStandardResultManager().getSuperiorBoundFValue();
				}
			
				public void setValue(double value) {
					situation.getStandardResultManager().setSuperiorBoundFValue(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			0.d,
			1000.d,
			0.1d,
			GUIFactory.DECIMAL_FORMATTER_0000,
			Resource.getLabel("modification_borne_superieure_f"));
		
		// The bound value fields are linked to each other in both directions, like the FMin and
		// FMax pair.
		superiorBoundFValueField.setNextComponent(inferiorBoundFValueField);
		inferiorBoundFValueField.setNextComponent(superiorBoundFValueField);
		superiorBoundFValueField.setPreferredSize(new Dimension(100, 24));
		superiorBoundFValueField.setMaximumSize(new Dimension(100, 24));
		superiorBoundFValueField.setEnabled(situation.getStandardResultManager().isShowAllFailureSurfaces() &&  this.situation.getStandardResultManager().isSuperiorBoundEnabled());
		superiorBoundPanel.add(superiorBoundFValueField);
		
		superiorBoundPanel.setPreferredSize(new Dimension(1000, 32));
		superiorBoundPanel.setMaximumSize(new Dimension(1000, 32));
		superiorBoundPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 50));
		otherPanel.add(superiorBoundPanel);
		
		buttonPanel = new JPanel();
		seeAllButton2 = new JButton(Resource.getLabel("tout_voir2"));
		seeAllButton2.setEnabled(situation.getStandardResultManager().isShowAllFailureSurfaces());
		seeAllButton2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Sets the inferior bound to the critical surface's total F and the superior bound
				// to the largest total F among all failure surfaces, scanned from 0. For example,
				// a critical F of 1.3 and surfaces at 1.3, 1.7 and 2.6 give bounds of 1.3 and 2.6.
				// The change is applied through updateAll rather than the compile task.
				situation.getStandardResultManager().setInferiorBoundFValue(situation.getStandardResultManager().getCriticalFailureSurface().getTotalF());
				
				double fMax = 0.d;
				for (FailureSurface failureSurface : situation.getStandardResultManager().getFailureSurfaces())
					if (failureSurface.getTotalF() > fMax)
						fMax = failureSurface.getTotalF();
		
				situation.getStandardResultManager().setSuperiorBoundFValue(fMax);
				
				MainFrame.getMainFrame().updateAll();
			}
		});
		buttonPanel.add(seeAllButton2);
		otherPanel.add(buttonPanel);
		
		infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The token "%n" is passed with the text "shown/total", for example "12/40". update()
		// rebuilds this text each time it runs.
		surfaceCountInfoLabel = new JLabel(Resource.getLabel("nombre_surfaces_affichees", new String[] { "%n", situation.getStandardResultManager().getFailureSurfaceCountToShow()+"/"+situation.getStandardResultManager().getFailureSurfaceCount() }));
		surfaceCountInfoLabel.setForeground(Color.LIGHT_GRAY);
		infoPanel.add(surfaceCountInfoLabel);
		otherPanel.add(infoPanel);
		
		
		// Colorization
		JPanel colorizePanel = new JPanel(null);
		colorizePanel.setLayout(new BoxLayout(colorizePanel, BoxLayout.PAGE_AXIS));
		colorizePanel.setBorder(BorderFactory.createTitledBorder(Resource.getLabel("colorisation")));
		mainPanel.add(colorizePanel);
		
		colorizeFailureSurfacesCheckBox = new UndoableCheckBox(
			new UndoableCheckBox.BooleanSource() {
				public boolean getValue() {
					return situation.getStandardResultManager().isColorizeFailureSurfaces();
				}
			
				public void setValue(final boolean value) {
					situation.getStandardResultManager().setColorizeFailureSurfaces(value);
					MainFrame.getMainFrame().updateAll();
				}
			},
			Resource.getLabel("coloriser_surfaces_rupture"),
			Resource.getLabel("modification_coloriser_surfaces_rupture_checkbox"));
		
		colorizeFailureSurfacesCheckBox.setToolTipText(Resource.getLabel("coloriser_surfaces_rupture_tip"));
		// Colorization needs both isovalues visible and all surfaces shown. Both flags are read
		// from the manager, not from the checkboxes.
		colorizeFailureSurfacesCheckBox.setEnabled(situation.getStandardResultManager().isIsovalueVisible() && situation.getStandardResultManager().isShowAllFailureSurfaces());
		panel = new JPanel();
		panel.add(colorizeFailureSurfacesCheckBox);
		colorizePanel.add(panel);
		
		// Brings every control in line with the model and the enable rules before the panel is
		// first displayed.
		update();
	}
	
	/** Updates the property panel */
	public void update() {
		// Values are pulled from the sources first, because the enable rules below read the
		// checkboxes' selection.
		isovalueVisibleCheckBox.updateValueFromSource();
		gradientModeCheckBox.updateValueFromSource();
		fMinField.updateValueFromSource();
		fMaxField.updateValueFromSource();
		
		// Every isovalue control needs the visibility box selected and a compatible situation.
		// When these fail, the labels are greyed through their foreground color.
		gradientModeCheckBox.setEnabled(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		fMinField.setEnabled(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		fMaxField.setEnabled(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		fMinLabel.setForeground(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
		fMaxLabel.setForeground(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue() ? Color.BLACK : Color.GRAY);
		seeAllButton.setEnabled(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		seeAFifthButton.setEnabled(this.isovalueVisibleCheckBox.isSelected() && situation.isCompatibleWithIsovalue());
		
		// The show-all box is refreshed before the bound checkboxes, because their enable state
		// depends on its selection.
		showAllFailureSurfacesCheckBox.updateValueFromSource();
		inferiorBoundEnabledCheckBox.updateValueFromSource();
		inferiorBoundEnabledCheckBox.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		inferiorBoundFValueField.updateValueFromSource();
		// Each bound value field is enabled only when show-all and its own bound checkbox are both
		// selected.
		inferiorBoundFValueField.setEnabled(showAllFailureSurfacesCheckBox.isSelected() && inferiorBoundEnabledCheckBox.isSelected());
		superiorBoundEnabledCheckBox.updateValueFromSource();
		superiorBoundEnabledCheckBox.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		superiorBoundFValueField.updateValueFromSource();
		superiorBoundFValueField.setEnabled(showAllFailureSurfacesCheckBox.isSelected() && superiorBoundEnabledCheckBox.isSelected());
		// Recomputes the shown/total count, which can change after the bounds or the show-all flag
		// change.
		surfaceCountInfoLabel.setText(Resource.getLabel("nombre_surfaces_affichees", new String[] { "%n", ""+situation.getStandardResultManager().getFailureSurfaceCountToShow()+"/"+situation.getStandardResultManager().getFailureSurfaceCount() }));
		seeAllButton2.setEnabled(showAllFailureSurfacesCheckBox.isSelected());
		
		colorizeFailureSurfacesCheckBox.updateValueFromSource();
		// As in the constructor, this reads the manager's flags rather than the checkbox
		// selections.
		colorizeFailureSurfacesCheckBox.setEnabled(situation.getStandardResultManager().isIsovalueVisible() && situation.getStandardResultManager().isShowAllFailureSurfaces());
	}
}
