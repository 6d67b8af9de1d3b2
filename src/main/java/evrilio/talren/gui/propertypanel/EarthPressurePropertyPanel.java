/*
 * Builds the Swing property panel for one earth-pressure stage (a Stage) and keeps it in step with
 * that stage. The constructor builds rows for assistant type, diagram type, points A and B, N and
 * the friction angle coefficient. Each editable control reads and writes the Stage through a
 * source callback and carries a resource label for its undo entry. update() pulls the current
 * model values back into every control, then updateBordersAndTooltips() marks the fields whose
 * stage controls report an error. A KeyEventDispatcher, registered in addNotify and removed in
 * removeNotify, sends Tab from the last field back to the first menu.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.DiagramType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.StageNullNError;
import evrilio.talren.business.control.StageNullPointAError;
import evrilio.talren.business.control.StageNullPointBError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.PointAModificationTool;
import evrilio.talren.gui.tool.PointBModificationTool;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Panneau d'edition des proprietes d'une phase de poussees-butees de TALREN.
 */
public class EarthPressurePropertyPanel extends AbstractPropertyPanel {
	/** La phase de poussees-butees editee par ce panneau. */
	private final Stage stage;
	/** Le menu de choix du type d'assistant de poussees-butees. */
	private final UndoableEnumComboBox<EarthPressureType> earthPressureTypeComboBox;
	/** Le champ non editable affichant le nom du point A. */
	private final JTextField pointATextField;
	/** Le champ non editable affichant le nom du point B. */
	private final JTextField pointBTextField;
	/** Le champ editable contenant la valeur de N de la phase. */
	private final IntegerField nField;
	/** Le champ editable contenant le coefficient d'angle de frottement. */
	private final DoubleField frictionAngleCoefficientField;
	/** Le menu de choix du type de diagramme. */
	private final UndoableEnumComboBox<DiagramType> diagramTypeComboBox;
	/** Le bouton d'activation de l'outil de definition du point A sur le dessin. */
	private final JButton pointAButton;
	/** Le bouton d'activation de l'outil de definition du point B sur le dessin. */
	private final JButton pointBButton;
	/** Le panneau contenant le champ du point A, dont la bordure signale les erreurs. */
	private final JPanel pointATextFieldPanel;
	/** Le panneau contenant le champ du point B, dont la bordure signale les erreurs. */
	private final JPanel pointBTextFieldPanel;
	/** Le panneau contenant le champ de N, dont la bordure signale les erreurs. */
	private final JPanel nFieldPanel;
	/** Le panneau contenant le champ du coefficient d'angle de frottement. */
	private final JPanel frictionAngleCoefficientFieldPanel;

	/**
	 * Construit un panneau d'edition des proprietes de la phase donnee.
	 * 
	 * @param stage la phase dont les proprietes doivent pouvoir etre editees
	 *            par ce panneau.
	 */
	public EarthPressurePropertyPanel(Stage stage) {
		// The stage is stored before any control is built, because every source callback below
		// reaches it through getStage().
		this.stage = stage;

		// The title panel gets a StagePropertyPanel for the same stage as its back target, so
		// going back returns to the general stage properties.
		JPanel earthPressurePanel = new BackButtonAndTitlePanel(GUIFactory
				.createLabel("assistant_poussees_butees_titre",
						"assistant_poussees_butees_titre"),
				new StagePropertyPanel(getStage()));

		// Remplissage du panneau du bas
		JPanel meshPanel = new JPanel(new MeshLayout(7, 16));
		
		// Putting the mesh in the NORTH slot of a BorderLayout keeps it at its preferred height at
		// the top, instead of stretching it over the whole scroll area.
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(meshPanel, BorderLayout.NORTH);
		
		earthPressurePanel.add(mainPanel, BorderLayout.CENTER);
		
		// Creation des champs
		GUIFactory.PJLabel earthPressureTypeLabel = GUIFactory
				.createLabel2(
						Resource.getLabel("type_assistant"),
						Resource.getLabel("type_assistant"));
		JPanel earthPressureTypeLabelPanel = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		earthPressureTypeLabelPanel.add(earthPressureTypeLabel);

		// The source reads and writes the enum directly on the stage, so a choice in the menu is
		// applied to the model as soon as it is made.
		earthPressureTypeComboBox = new UndoableEnumComboBox<EarthPressureType>(
				new UndoableEnumComponent.EnumSource<EarthPressureType>() {
					public EarthPressureType getValue() {
						return getStage().getEarthPressureType();
					}

					public void setValue(EarthPressureType value) {
						getStage().setEarthPressureType(value);
						earthPressureTypeComboBox.setToolTipText(value.toString());
					}
				}, EarthPressureType.class, Resource
						.getLabel("modification_type_assistant"));
		earthPressureTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Wraps the existing renderer rather than replacing it, so entries look as before and only
		// tooltip handling is added.
		earthPressureTypeComboBox
				.setRenderer(new ComboBoxToolTipRenderer<EarthPressureType>(
						earthPressureTypeComboBox
								.getRenderer()));
		earthPressureTypeComboBox.setToolTipText(getStage().getEarthPressureType().toString());

		JPanel earthPressureTypeComboBoxPanel = new JPanel(new BorderLayout());
		earthPressureTypeComboBoxPanel.setPreferredSize(new Dimension(40,
				getHeight()));
		// The line border takes the panel's background colour, so it takes space without showing.
		earthPressureTypeComboBoxPanel.setBorder(BorderFactory
				.createLineBorder(getBackground()));
		earthPressureTypeComboBoxPanel.add(earthPressureTypeComboBox,
				BorderLayout.CENTER);

		GUIFactory.PJLabel pointALabel = GUIFactory.createLabel2(Resource
				.getLabel("point_a"), Resource.getLabel("point_a_tip"));
		JPanel pointALabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointALabelPanel.add(pointALabel);

		// The point fields are read-only; points are set through the drawing tools behind the
		// buttons, and update() writes their names back here.
		pointATextField = new JTextField("");
		pointATextField.setEditable(false);
		// A stage without point A leaves the field empty instead of failing on a null point.
		if (stage.getPointA() != null)
			pointATextField.setText(stage.getPointA().getName());
		
		// The inner panel exists so that updateBordersAndTooltips can give it an error border,
		// while the outer panel keeps a fixed 1-pixel margin in the background colour.
		pointATextFieldPanel = new JPanel(new BorderLayout());
		pointATextFieldPanel.add(pointATextField, BorderLayout.CENTER);
		
		JPanel pointATextFieldPanelPanel = new JPanel(new BorderLayout(2, 0));
		pointATextFieldPanelPanel.setPreferredSize(new Dimension(40, getHeight()));
		pointATextFieldPanelPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground()));
		pointATextFieldPanelPanel.add(pointATextFieldPanel, BorderLayout.CENTER);

		JPanel pointAButtonPanel = new JPanel(
				new BorderLayout());
		pointAButton = GUIFactory.createButton(null,
				Image.getIcon("point_a_modification_icon.png"),
				Resource.getLabel("definir_point_a_sur_dessin"), new Dimension(
						30, 14));
		pointAButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// The button only selects PointAModificationTool in the main frame's menu panel; the point
		// itself is picked later on the drawing.
		pointAButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
						PointAModificationTool.class);
			}
		});

		pointAButtonPanel.add(pointAButton, BorderLayout.WEST);

		GUIFactory.PJLabel pointBLabel = GUIFactory.createLabel2(Resource
				.getLabel("point_b"), Resource.getLabel("point_b_tip"));
		JPanel pointBLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointBLabelPanel.add(pointBLabel);

		pointBTextField = new JTextField("");
		pointBTextField.setEditable(false);
		if (stage.getPointB() != null)
			pointBTextField.setText(stage.getPointB().getName());
		
		pointBTextFieldPanel = new JPanel(new BorderLayout());
		pointBTextFieldPanel.add(pointBTextField, BorderLayout.CENTER);
		
		JPanel pointBTextFieldPanelPanel = new JPanel(new BorderLayout(2, 0));
		pointBTextFieldPanelPanel.setPreferredSize(new Dimension(40, getHeight()));
		pointBTextFieldPanelPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground()));
		pointBTextFieldPanelPanel.add(pointBTextFieldPanel, BorderLayout.CENTER);

		JPanel pointBButtonPanel = new JPanel(
				new BorderLayout());
		pointBButton = GUIFactory.createButton(null,
				Image.getIcon("point_b_modification_icon.png"),
				Resource.getLabel("definir_point_b_sur_dessin"), new Dimension(
						30, 14));
		pointBButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Same pattern as point A, selecting PointBModificationTool instead.
		pointBButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
						PointBModificationTool.class);
			}
		});

		pointBButtonPanel.add(pointBButton, BorderLayout.WEST);
		
		JLabel nLabel = GUIFactory.createLabel2(Resource
				.getLabel("n_phase"), Resource.getLabel("n_phase_tip"));
		JPanel nLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nLabelPanel.add(nLabel);
		
		// The field passes 0 and Integer.MAX_VALUE as its bounds, with the label used for its undo
		// entry; reads and writes go straight to the stage's N.
		nField = new IntegerField(new IntegerField.IntegerSource() {
			public int getValue() {
				return getStage().getN();
			}

			public void setValue(int value) {
				getStage().setN(value);
			}
		}, 0, Integer.MAX_VALUE, Resource
				.getLabel("modification_n_phase"));
		nField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nFieldPanel = new JPanel(new BorderLayout());
		nFieldPanel.add(nField, BorderLayout.CENTER);
		
		JPanel nFieldPanelPanel = new JPanel(new BorderLayout());
		nFieldPanelPanel.setPreferredSize(new Dimension(40, getHeight()));
		nFieldPanelPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground()));
		nFieldPanelPanel.add(nFieldPanel, BorderLayout.CENTER);
		
		JLabel frictionAngleCoefficientLabel = GUIFactory.createLabel2(Resource
				.getLabel("coefficient_angle_frottement"), Resource.getLabel("coefficient_angle_frottement_tip"));
		JPanel frictionAngleCoefficientLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		frictionAngleCoefficientLabelPanel.add(frictionAngleCoefficientLabel);
		
		// The coefficient field passes -10 and 10 as bounds, 0.1 as a further argument, and
		// formats its value with the DECIMAL_FORMATTER_000 pattern.
		frictionAngleCoefficientField = new DoubleField(new DoubleField.DoubleSource() {
			public double getValue() {
				return getStage().getFrictionAngleCoefficient();
			}

			public void setValue(double value) {
				getStage().setFrictionAngleCoefficient(value);
			}
		}, -10, 10, 0.1, GUIFactory.DECIMAL_FORMATTER_000, Resource
				.getLabel("modification_coefficient_angle_frottement"));
		// Chains N to the coefficient field as the next component, matching their order in the
		// grid.
		nField.setNextComponent(frictionAngleCoefficientField);
		frictionAngleCoefficientField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		frictionAngleCoefficientFieldPanel = new JPanel(new BorderLayout());
		frictionAngleCoefficientFieldPanel.setBorder(BorderFactory
				.createLineBorder(getBackground()));
		frictionAngleCoefficientFieldPanel.add(frictionAngleCoefficientField, BorderLayout.CENTER);
		
		JPanel frictionAngleCoefficientFieldPanelPanel = new JPanel(new BorderLayout());
		frictionAngleCoefficientFieldPanelPanel.setPreferredSize(new Dimension(40, getHeight()));
		frictionAngleCoefficientFieldPanelPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, getBackground()));
		frictionAngleCoefficientFieldPanelPanel.add(frictionAngleCoefficientFieldPanel, BorderLayout.CENTER);
		
		GUIFactory.PJLabel diagramTypeLabel = GUIFactory
				.createLabel2(
						Resource.getLabel("type_diagramme"),
						Resource.getLabel("type_diagramme"));
		JPanel diagramTypeLabelPanel = new JPanel(new FlowLayout(
				FlowLayout.LEFT));
		diagramTypeLabelPanel.add(diagramTypeLabel);

		diagramTypeComboBox = new UndoableEnumComboBox<DiagramType>(
				new UndoableEnumComponent.EnumSource<DiagramType>() {
					public DiagramType getValue() {
						return getStage().getDiagramType();
					}

					public void setValue(DiagramType value) {
						getStage().setDiagramType(value);
						diagramTypeComboBox.setToolTipText(value.toString());
					}
				}, DiagramType.class, Resource
						.getLabel("modification_type_diagramme"));
		// The coefficient field's next component is the assistant type menu, closing the loop back
		// to the top of the panel; the Tab dispatcher handles the same wrap at the keyboard level.
		frictionAngleCoefficientField.setNextComponent(earthPressureTypeComboBox);
		diagramTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		diagramTypeComboBox
				.setRenderer(new ComboBoxToolTipRenderer<DiagramType>(
						diagramTypeComboBox
								.getRenderer()));
		// Starting tooltip for the diagram menu; later changes come from the setValue callback
		// above.
		diagramTypeComboBox.setToolTipText(getStage().getDiagramType().toString());
		
		JPanel diagramTypeComboBoxPanel = new JPanel(new BorderLayout());
		diagramTypeComboBoxPanel.setPreferredSize(new Dimension(40,
				getHeight()));
		diagramTypeComboBoxPanel.setBorder(BorderFactory
				.createLineBorder(getBackground()));
		diagramTypeComboBoxPanel.add(diagramTypeComboBox,
				BorderLayout.CENTER);
		

		// Ajout des composants au panneau
		meshPanel.add(earthPressureTypeLabelPanel, new MeshLayout.MeshZone(0, 0, 2,
				1));
		meshPanel.add(earthPressureTypeComboBoxPanel, new MeshLayout.MeshZone(2, 0, 3,
				1));

		meshPanel.add(diagramTypeLabelPanel, new MeshLayout.MeshZone(0, 1, 2,
				1));
		meshPanel.add(diagramTypeComboBoxPanel, new MeshLayout.MeshZone(2, 1, 3,
				1));
		
		// Separators are given a width of 7 in their zones, matching the 7 passed to the
		// MeshLayout constructor, so they span the full row.
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
				new MeshLayout.MeshZone(0, 2, 7, 1));

		meshPanel.add(pointALabelPanel, new MeshLayout.MeshZone(0, 3, 2,
				1));
		meshPanel.add(pointATextFieldPanelPanel, new MeshLayout.MeshZone(2, 3, 1,
				1));
		// The point buttons sit in column 3, just right of the one-column-wide text fields.
		meshPanel.add(pointAButtonPanel, new MeshLayout.MeshZone(3, 3, 1,
				1));
		
		meshPanel.add(pointBLabelPanel, new MeshLayout.MeshZone(0, 4, 2,
				1));
		meshPanel.add(pointBTextFieldPanelPanel, new MeshLayout.MeshZone(2, 4, 1,
				1));
		meshPanel.add(pointBButtonPanel, new MeshLayout.MeshZone(3, 4, 1,
				1));
		
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
				new MeshLayout.MeshZone(0, 5, 7, 1));

		meshPanel.add(nLabelPanel, new MeshLayout.MeshZone(0, 6, 2,
				1));
		meshPanel.add(nFieldPanelPanel, new MeshLayout.MeshZone(2, 6, 1,
				1));
		
		meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL),
				new MeshLayout.MeshZone(0, 7, 7, 1));

		meshPanel.add(frictionAngleCoefficientLabelPanel, new MeshLayout.MeshZone(0, 8, 2,
				1));
		meshPanel.add(frictionAngleCoefficientFieldPanelPanel, new MeshLayout.MeshZone(2, 8, 1,
				1));
		
		// Ajout du panneau au panneau principal
		JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(earthPressurePanel, 20, 30);
		// The titled grey border goes on the scroll pane, so the title stays fixed while the
		// content scrolls under it.
		scrollPane
				.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(Color.GRAY), Resource
						.getLabel("propriete_phase")));
		add(scrollPane);

		// Called once here so that errors already present on a new stage are shown before the
		// first update().
		updateBordersAndTooltips();
		// Tab depuis le dernier champ ramene le focus sur le premier menu
		tabKeyDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				// Once the current project is no longer the one this panel was built for, the
				// dispatcher unregisters itself and lets the event through. This covers the case
				// where removeNotify never ran.
				if (project != ProjectUtils.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				
				// Shift+Tab is left to normal focus traversal, so backward navigation is
				// unchanged.
				if(e.isShiftDown())
					return false;
				// Only KEY_PRESSED with Tab while the coefficient field owns focus is handled;
				// returning true consumes the event so the default traversal does not also move
				// focus.
				if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB &&
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == frictionAngleCoefficientField) {
					earthPressureTypeComboBox.requestFocusInWindow();
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Built in the constructor because it needs the panel's fields; addNotify and removeNotify
	 * register and remove it with the current KeyboardFocusManager.
	 */
	private final KeyEventDispatcher tabKeyDispatcher;

	@Override
	public void addNotify() {
		// Registering on each addNotify pairs with removal in removeNotify, so a panel added,
		// removed and added again holds one registration at a time.
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
	}

	@Override
	public void removeNotify() {
		// Removed before super.removeNotify so no Tab can reach this panel's fields after it
		// leaves the hierarchy.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
		super.removeNotify();
	}

	/**
	 * Retourne la phase dont les proprietes sont editees par ce panneau.
	 * 
	 * @return la phase dont les proprietes sont editees par ce panneau.
	 */
	public Stage getStage() {
		return stage;
	}

	@Override
	public void update() {
		// Each control reloads from its source rather than being set here, so values changed
		// elsewhere, such as by undo or a drawing tool, show up.
		earthPressureTypeComboBox.updateValueFromSource();
		// The point fields have no source object, so their text is rebuilt by hand and cleared
		// when a point has become null, which removes a stale name.
		if (stage.getPointA() != null)
			pointATextField.setText(stage.getPointA().getName());
		else
			pointATextField.setText("");
		
		if (stage.getPointB() != null)
			pointBTextField.setText(stage.getPointB().getName());
		else
			pointBTextField.setText("");
		
		nField.updateValueFromSource();
		frictionAngleCoefficientField.updateValueFromSource();
		diagramTypeComboBox.updateValueFromSource();
		// Borders and tooltips are refreshed last, after all values, because the controls are
		// computed from the stage's current state.
		updateBordersAndTooltips();
	}
	
	/**
	 * Met a jour les bordures et bulles d'aide en fonction des eventuels
	 * controles.
	 */
	private void updateBordersAndTooltips() {
		// A fresh DefaultControlSet is filled on each call, so earlier results never carry over.
		// For example, once point A is set, StageNullPointAError is no longer reported and its
		// border and tooltip return to normal.
		final ControlSet controlSet = getStage().getControls(
				new DefaultControlSet());
		// Only points A and B and N are checked; the friction coefficient and both menus get no
		// error marking here.
		PropertyPanelUtils.updateBorder(pointATextFieldPanel,
				getBackground(), controlSet, StageNullPointAError.class);
		PropertyPanelUtils.updateTooltip(pointATextField, controlSet,
				StageNullPointAError.class);
		PropertyPanelUtils.updateBorder(pointBTextFieldPanel,
				getBackground(), controlSet, StageNullPointBError.class);
		PropertyPanelUtils.updateTooltip(pointBTextField, controlSet,
				StageNullPointBError.class);
		PropertyPanelUtils.updateBorder(nFieldPanel,
				getBackground(), controlSet, StageNullNError.class);
		PropertyPanelUtils.updateTooltip(nField, controlSet,
				StageNullNError.class);
	}

	@Override
	public boolean isCorrect() {
		// Compares by identity, so the panel stays correct only while this exact Stage object is
		// still in the current project's list. A deleted stage, or one from a replaced project,
		// makes it return false.
		for (Stage existingStage : ProjectUtils.getProject().getStages())
			if (existingStage == stage)
				return true;
		return false;
	}
}
