/*
 * Builds a Swing editor for the automatic circular failure-surface settings of one Situation,
 * placed on a MeshLayout grid inside a scroll pane under a title panel. Each input is bound to the
 * Situation through an anonymous source object whose getValue and setValue read and write the
 * model, and update() pulls model values back into every input. The search type combo decides
 * which lower block is shown: either the imposed passage point X/Y fields with their drawing
 * button, or the assigned soil layer radio buttons and combo. displaySearchTypeInput swaps these
 * blocks. Results from the Situation's control set recolour field borders and set tooltips, and a
 * key dispatcher active while the panel is displayed sends Tab from the last input back to the
 * interval count field.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import evrilio.common.GUIFactory;
import evrilio.common.GUIFactory.PJLabel;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.common.Selector;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooHighWarning;
import evrilio.talren.business.control.SituationAutomaticCircularIntervalCountTooLowError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

public class AutomaticCircularSurfacePropertyPanel extends AbstractPropertyPanel {
	/**
	 * Preferred height in pixels shared by the search type combo and the soil layer combo.
	 */
	private static final int COMBO_BOX_HEIGHT_IN_TAB = 25;

	/**
	 * Bound to the situation's interval count. Because the range passed below is the whole int
	 * range, any integer is accepted; a bad count is only flagged afterwards by the too-low error
	 * and too-high warning controls.
	 */
	private final IntegerField nbDecoupagesField;

	/**
	 * Blankable field: the source exposes a value plus an "entered" flag, so the field can be left
	 * empty; an empty value is flagged by the increment-on-radius-not-defined control.
	 */
	private final BlankableDoubleField incrementRayonField;

	private final BlankableDoubleField abscisseLimiteField;

	/**
	 * Lists every CircularSearchType except FIRST_CIRCLE_INTERCEPTING_THE_SLOPE, which the
	 * Selector below filters out; changing it swaps the lower block of inputs.
	 */
	private final UndoableEnumComboBox<CircularSearchType> circularSearchTypeComboBox;

	/**
	 * Passage point coordinates are placed in the grid only while the search type is
	 * IMPOSED_PASSAGE_POINT.
	 */
	private final BlankableDoubleField pointPassageXField;

	private final BlankableDoubleField pointPassageYField;

	/**
	 * Kept as a field because the Tab dispatcher compares the focus owner against it.
	 */
	private final JButton pointPassageButton;

	/**
	 * Enabled only while the substratum is not the assigned layer; constructor and update() both
	 * apply this rule.
	 */
	private final UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;

	private final UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned> substratumButton;

	/**
	 * Kept as a field because the Tab dispatcher checks for it as focus owner when the combo below
	 * it is disabled.
	 */
	private final UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned> soilListButton;

	private final Situation situation;

	
	public Situation getSituation() {
		return situation;
	}

	/**
	 * Widgets are created before being placed, and the setNextComponent calls chain focus as
	 * interval count, increment, limit abscissa, search type, plus passage X, passage Y, back to
	 * interval count. The soil-layer side of the cycle is closed by the key dispatcher instead.
	 */
	public AutomaticCircularSurfacePropertyPanel(final Situation situation) {
		this.situation = situation;

		// The content is built under a title label, and a new SituationPropertyPanel for the same
		// situation is handed to the title panel along with it.
		final JPanel autoCircularSurfacePropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("surface_rupture_automatique_titre", "surface_rupture_automatique"),
				new SituationPropertyPanel(situation));

		// The zones added below use columns 0 to 8 and rows 0 to 6, matching the 9 and 7 given
		// here.
		meshLayoutMainPanel = new JPanel(new MeshLayout(9, 7));
		final JPanel mainPanel = new JPanel(new BorderLayout());
		// The grid sits in NORTH so it keeps its preferred height; the surface count label is
		// added to CENTER near the end.
		mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

		final PJLabel nbDecoupage_label = GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage_automatique"), Resource.getLabel("nombre_decoupage_automatique_tip"));
		final JPanel nbDecoupage_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nbDecoupage_panel.add(nbDecoupage_label);

		nbDecoupagesField = new IntegerField(new IntegerField.IntegerSource() {
			public int getValue() {
				return getSituation().getIntervalCount();
			}

			public void setValue(int value) {
				getSituation().setIntervalCount(value);
			}
		}, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage"));
		nbDecoupagesField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		nbDecoupage_spinner_panel = new JPanel(new BorderLayout());
		nbDecoupage_spinner_panel.add(nbDecoupagesField, BorderLayout.CENTER);
		nbDecoupage_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

		// The project's length unit string is passed as the replacement for the "%m" placeholder
		// in the label text.
		final PJLabel incrementRayon_label = GUIFactory.createLabel2(Resource.getLabel("increment_rayon", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("increment_rayon_tip"));
		final JPanel incrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		incrementRayon_panel.add(incrementRayon_label);

		incrementRayonField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				return getSituation().getIncrementOnRadius();
			}

			public void setValue(double value) {
				getSituation().setIncrementOnRadius(value);
			}

			public boolean isEntered() {
				return getSituation().isIncrementOnRadiusEntered();
			}

			public void setEntered(boolean entered) {
				getSituation().setIncrementOnRadiusEntered(entered);
			}
		}, -1.0E100, 1.0E100, 1, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_rayon"));
		nbDecoupagesField.setNextComponent(incrementRayonField);
		incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		
		incrementRayon_spinner_panel = new JPanel(new BorderLayout());
		// A line border in the panel's own background colour is invisible at first;
		// updateBordersAndTooltips later recolours it from the same background when a control
		// applies.
		incrementRayon_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		incrementRayon_spinner_panel.add(incrementRayonField, BorderLayout.CENTER);
		incrementRayon_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

		final PJLabel abscisse_limite_label = GUIFactory.createLabel2(Resource.getLabel("abscisse_limite", new String[] { "%u",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("abscisse_limite_tip"));
		final JPanel abscisse_limite_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		abscisse_limite_panel.add(abscisse_limite_label);

		abscisseLimiteField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				return getSituation().getLimitEmergenceAbscissa();
			}

			public void setValue(double value) {
				getSituation().setLimitEmergenceAbscissa(value);
			}

			public boolean isEntered() {
				return getSituation().isLimitEmergenceAbscissaEntered();
			}

			public void setEntered(boolean entered) {
				getSituation().setLimitEmergenceAbscissaEntered(entered);
			}
		}, -1.0E100, 1.0E100, 1, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_abscisse_limite"));
		incrementRayonField.setNextComponent(abscisseLimiteField);
		abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		abscisse_limite_spinner_panel = new JPanel(new BorderLayout());
		abscisse_limite_spinner_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		abscisse_limite_spinner_panel.add(abscisseLimiteField, BorderLayout.CENTER);
		abscisse_limite_spinner_panel.setPreferredSize(new Dimension(5, getHeight()));

		// Clicking switches the main frame's selected tool to
		// LimitEmergenceAbscissaModificationTool, so the abscissa can be set on the drawing
		// instead of typed.
		final JButton abscisse_limite_button = new JButton(Image.getIcon("modify_limit_emergence_abscissa_icon.png"));
		abscisse_limite_button.setToolTipText(Resource.getLabel("definir_coordonnees_sur_dessin"));
		abscisse_limite_button.setPreferredSize(new Dimension(30, 14));
		abscisse_limite_button.setMaximumSize(new Dimension(30, 14));
		abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		abscisse_limite_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LimitEmergenceAbscissaModificationTool.class);
			}
		});

		final PJLabel autoCircularSearchType_label = GUIFactory.createLabel2(Resource.getLabel("type_recherche"),
				Resource.getLabel("type_recherche"));
		final JPanel autoCircularSearchType_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		autoCircularSearchType_panel.add(autoCircularSearchType_label);

		circularSearchTypeComboBox = new UndoableEnumComboBox<CircularSearchType>(new UndoableEnumComponent.EnumSource<CircularSearchType>() {
			public CircularSearchType getValue() {
				return getSituation().getCircularSearchType();
			}

			// Order matters: the tooltip shows the new type, the model is written, and the lower
			// block is swapped at once, so the view follows the choice without waiting for
			// update().
			public void setValue(CircularSearchType value) {
				circularSearchTypeComboBox.setToolTipText(value.toString());
				getSituation().setCircularSearchType(value);
				displaySearchTypeInput(value);
			}
		}, CircularSearchType.class, new Selector<CircularSearchType>() {
			public boolean shouldSelect(final CircularSearchType t) {
				return t != CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE;
			}
		}, Resource.getLabel("modification_type_recherche_circulaire_automatique"));
		abscisseLimiteField.setNextComponent(circularSearchTypeComboBox);
		circularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		circularSearchTypeComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));
		circularSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<CircularSearchType>(circularSearchTypeComboBox.getRenderer()));
		// The initial tooltip calls toString on the situation's search type, so that type must be
		// non-null here.
		circularSearchTypeComboBox.setToolTipText(getSituation().getCircularSearchType().toString());

		final JPanel circularSearchTypeComboBox_panel = new JPanel(new BorderLayout());
		circularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
		circularSearchTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
		circularSearchTypeComboBox_panel.add(circularSearchTypeComboBox, BorderLayout.CENTER);

		final PJLabel pointPassageX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("point_passage_impose_x_m_tip"));
		pointPassageXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				return getSituation().getImposedPassagePointX();
			}

			public void setValue(double value) {
				getSituation().setImposedPassagePointX(value);
			}

			public boolean isEntered() {
				return getSituation().isImposedPassagePointXEntered();
			}

			public void setEntered(boolean entered) {
				getSituation().setImposedPassagePointXEntered(entered);
			}
		}, -1.0E100, 1.0E100, 1, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_x"));

		pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		pointPassageX_spinner_panel = new JPanel(new BorderLayout());
		pointPassageX_spinner_panel.add(pointPassageXField);

		// Two pixels of horizontal gap between label (WEST) and field (CENTER); the matte border
		// adds 1 px top and bottom, 3 px left and 6 px right in background colour.
		jPanel_pointPassageX = new JPanel(new BorderLayout(2, 0));
		jPanel_pointPassageX.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointPassageX.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, this.getBackground()));
		jPanel_pointPassageX.add(pointPassageX_spinner_panel, BorderLayout.CENTER);
		jPanel_pointPassageX.add(pointPassageX, BorderLayout.WEST);

		final PJLabel pointPassageY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[] { "%m",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }), Resource.getLabel("point_passage_impose_y_m_tip"));
		pointPassageYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
			public double getValue() {
				return getSituation().getImposedPassagePointY();
			}

			public void setValue(double value) {
				getSituation().setImposedPassagePointY(value);
			}

			public boolean isEntered() {
				return getSituation().isImposedPassagePointYEntered();
			}

			public void setEntered(boolean entered) {
				getSituation().setImposedPassagePointYEntered(entered);
			}
		}, -1.0E100, 1.0E100, 1, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_y"));
		// X leads to Y and Y wraps to the interval count, closing the focus cycle in passage point
		// mode.
		pointPassageXField.setNextComponent(pointPassageYField);
		pointPassageYField.setNextComponent(nbDecoupagesField);
		pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);

		pointPassageY_spinner_panel = new JPanel(new BorderLayout());
		pointPassageY_spinner_panel.add(pointPassageYField);

		jPanel_pointPassageY = new JPanel(new BorderLayout(2, 0));
		jPanel_pointPassageY.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointPassageY.setBorder(BorderFactory.createMatteBorder(1, 3, 1, 6, this.getBackground()));
		jPanel_pointPassageY.add(pointPassageY_spinner_panel, BorderLayout.CENTER);
		jPanel_pointPassageY.add(pointPassageY, BorderLayout.WEST);

		jPanel_pointPassageButton = new JPanel(new BorderLayout());
		// The button is made through GUIFactory with the same drawing tooltip and 30 by 14 size as
		// the abscissa button; clicking selects ImposedPassagePointModificationTool.
		pointPassageButton = GUIFactory.createButton(null, Image.getIcon("modify_imposed_passage_point_icon.png"), Resource
				.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointPassageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ImposedPassagePointModificationTool.class);
			}
		});

		jPanel_pointPassageButton.add(pointPassageButton, BorderLayout.WEST);

		final PJLabel coucheSolAffecte = GUIFactory.createLabel2(Resource.getLabel("couche_sol_affecte"), Resource
				.getLabel("couche_sol_affecte_tip"));
		coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		coucheSolAffectePanel.add(coucheSolAffecte);

		substratumPanel = new JPanel(new BorderLayout());
		soilListPanel = new JPanel(new BorderLayout());

		// One radio button is created per SubstratumAssigned constant with a shared source: the
		// model boolean true maps to YES and a YES selection writes true back.
		final UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned>[] radioButtons = UndoableRadioButton.createRadioButtons(
				new UndoableEnumComponent.EnumSource<SituationPropertyPanel.SubstratumAssigned>() {
					public SituationPropertyPanel.SubstratumAssigned getValue() {
						return getSituation().isSubstratumAssigned() ? SituationPropertyPanel.SubstratumAssigned.YES
								: SituationPropertyPanel.SubstratumAssigned.NO;
					}

					public void setValue(SituationPropertyPanel.SubstratumAssigned value) {
						getSituation().setSubstratumAssigned(value == SituationPropertyPanel.SubstratumAssigned.YES);
					}
				}, SituationPropertyPanel.SubstratumAssigned.class, Resource
						.getLabel("modification_type_couche_affecte"));
		// The code takes index 0 as the substratum button and index 1 as the soil list button.
		substratumButton = radioButtons[0];
		substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		soilListButton = radioButtons[1];
		soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		substratumPanel.add(substratumButton, BorderLayout.WEST);
		soilListPanel.add(soilListButton, BorderLayout.WEST);

		// On a null selection the tooltip keeps its previous text, but null is still written to
		// the model.
		coucheSolAffecteComboBox = new UndoableComboBox<SoilLayer>(new UndoableComboBox.ObjectSource<SoilLayer>() {
			public SoilLayer getValue() {
				return getSituation().getAssignedSoilLayer();
			}

			public void setValue(SoilLayer value) {
				if (value != null) {
					coucheSolAffecteComboBox.setToolTipText(value.getName());
				}
				getSituation().setAssignedSoilLayer(value);
			}
		}, ProjectUtils.getProject().getSoilLayers(), SoilLayer.class, Resource
				.getLabel("modification_couche_sol_affecte_circulaire_automatique"));
		coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		coucheSolAffecteComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(coucheSolAffecteComboBox
				.getRenderer()));
		coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, COMBO_BOX_HEIGHT_IN_TAB));
		// Initial tooltip and enabled state repeat the rules update() applies later, so the panel
		// is right before the first refresh.
		if (situation.getAssignedSoilLayer() != null) {
			coucheSolAffecteComboBox.setToolTipText(situation.getAssignedSoilLayer().getName());
		}
		coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
		jPanel_coucheSolAffecteComboBox = new JPanel(new BorderLayout());
		jPanel_coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_coucheSolAffecteComboBox.add(coucheSolAffecteComboBox, BorderLayout.CENTER);

		// Rows 0 to 3 always show: label in columns 0 to 3, input in columns 4 and 5, and the
		// abscissa drawing button in column 6 of row 2.
		meshLayoutMainPanel.add(nbDecoupage_panel, new MeshZone(0, 0, 4, 1));
		meshLayoutMainPanel.add(nbDecoupage_spinner_panel, new MeshZone(4, 0, 2, 1));

		meshLayoutMainPanel.add(incrementRayon_panel, new MeshZone(0, 1, 4, 1));
		meshLayoutMainPanel.add(incrementRayon_spinner_panel, new MeshZone(4, 1, 2, 1));

		meshLayoutMainPanel.add(abscisse_limite_panel, new MeshZone(0, 2, 4, 1));
		meshLayoutMainPanel.add(abscisse_limite_spinner_panel, new MeshZone(4, 2, 2, 1));
		meshLayoutMainPanel.add(abscisse_limite_button, new MeshZone(6, 2, 1, 1));

		meshLayoutMainPanel.add(autoCircularSearchType_panel, new MeshZone(0, 3, 4, 1));
		// The search type combo spans five columns, 4 to 8, the full remaining width.
		meshLayoutMainPanel.add(circularSearchTypeComboBox_panel, new MeshZone(4, 3, 5, 1));

		// Places the lower block matching the type currently selected, because setValue in the
		// combo source only runs on a change.
		displaySearchTypeInput(circularSearchTypeComboBox.getSelectedItem2());

		final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource
				.getLabel("propriete_situation")));
		jScrollPane.setBorder(null);
		autoCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);
		add(autoCircularSurfacePropPanel);

		// Borders and tooltips are set once here, then again on each update().
		updateBordersAndTooltips();

		// The text is built each time it is read, so it shows the result manager's current
		// potential failure surface count, not a copy taken now.
		final PJLabel countLabel = new PJLabel(new ReadOnlyLabelModel() {
			public String getText() {
				return Resource.getLabel("nombre_surfaces_susceptibles") + " : "
						+ situation.getStandardResultManager().getPotentialFailureSurfaceCount();
			}
		});
		countLabel.setVerticalAlignment(JLabel.TOP);
		countLabel.setPreferredSize(new Dimension(320, 20));
		countLabel.setMinimumSize(new Dimension(320, 20));
		final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel.add(countLabel);
		countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
		countLabel.setForeground(Color.GRAY);
		mainPanel.add(jPanel, BorderLayout.CENTER);

		// Only unshifted Tab presses are handled. When focus is on the last reachable input of the
		// block shown, focus moves to the interval count field and true consumes the event.
		tabCycleDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				// The dispatcher is registered on the application-wide focus manager while the
				// panel is displayed. It also removes itself the first time it sees a key event after
				// the project has changed, so a panel from a closed project stops stealing Tab.
				// Returning false lets that event continue normally.
				if (project != ProjectUtils.getProject()) {
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				if (e.isShiftDown()) {
					return false; // laisse le système faire
				}
				if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
					// The passage point button is the last input in passage point mode.
					if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == pointPassageButton) {
						nbDecoupagesField.requestFocusInWindow();
						return true;
					} else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == soilListButton
							&& !coucheSolAffecteComboBox.isEnabled()) {
						nbDecoupagesField.requestFocusInWindow();
						return true;
					} else if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == coucheSolAffecteComboBox) {
						nbDecoupagesField.requestFocusInWindow();
						return true;
					}
				}
				return false;
			}
		};

	}

	/**
	 * Built in the constructor and registered only between addNotify and removeNotify.
	 */
	private final KeyEventDispatcher tabCycleDispatcher;

	/**
	 * Swing calls addNotify when the panel becomes displayable, so the dispatcher is active only
	 * while the panel is shown; removeNotify undoes it before the parent teardown.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabCycleDispatcher);
	}

	@Override
	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabCycleDispatcher);
		super.removeNotify();
	}

	/**
	 * The lower-block containers below are held as fields so clearLayout can remove them whichever
	 * block is shown, and so displaySearchTypeInput can add them back.
	 */
	private final JPanel jPanel_pointPassageX;

	private final JPanel jPanel_pointPassageY;

	private final JPanel jPanel_pointPassageButton;

	private final JPanel coucheSolAffectePanel;

	private final JPanel jPanel_coucheSolAffecteComboBox;

	private final JPanel soilListPanel;

	private final JPanel substratumPanel;

	/**
	 * The spinner panels are kept because updateBordersAndTooltips recolours their borders.
	 */
	private final JPanel abscisse_limite_spinner_panel;

	private final JPanel pointPassageX_spinner_panel;

	private final JPanel pointPassageY_spinner_panel;

	private final JPanel incrementRayon_spinner_panel;

	private final JPanel nbDecoupage_spinner_panel;

	private final JPanel meshLayoutMainPanel;

	/**
	 * Example: IMPOSED_PASSAGE_POINT puts X in columns 2 to 4 and Y in columns 5 to 7 of row 5,
	 * with the button in column 8. Any other type puts the soil layer label and substratum radio
	 * in row 4, the soil list radio in row 5 and the combo across columns 4 to 8 of row 6. A null
	 * type throws on equals.
	 */
	private void displaySearchTypeInput(final CircularSearchType searchType) {

		if (searchType.equals(CircularSearchType.IMPOSED_PASSAGE_POINT)) {
			clearLayout();
			meshLayoutMainPanel.add(jPanel_pointPassageX, new MeshZone(2, 5, 3, 1));
			meshLayoutMainPanel.add(jPanel_pointPassageY, new MeshZone(5, 5, 3, 1));
			meshLayoutMainPanel.add(jPanel_pointPassageButton, new MeshZone(8, 5, 1, 1));
		} else {
			clearLayout();
			meshLayoutMainPanel.add(coucheSolAffectePanel, new MeshZone(0, 4, 4, 1));
			meshLayoutMainPanel.add(substratumPanel, new MeshZone(4, 4, 3, 1));
			meshLayoutMainPanel.add(soilListPanel, new MeshZone(4, 5, 3, 1));
			meshLayoutMainPanel.add(jPanel_coucheSolAffecteComboBox, new MeshZone(4, 6, 5, 1));
		}
		meshLayoutMainPanel.revalidate();
	}

	/**
	 * Removes all seven lower-block containers; AWT ignores removal of a component that is not a
	 * child, so this works whichever block was shown.
	 */
	private void clearLayout() {
		meshLayoutMainPanel.remove(jPanel_pointPassageX);
		meshLayoutMainPanel.remove(jPanel_pointPassageY);
		meshLayoutMainPanel.remove(jPanel_pointPassageButton);
		meshLayoutMainPanel.remove(coucheSolAffectePanel);
		meshLayoutMainPanel.remove(substratumPanel);
		meshLayoutMainPanel.remove(soilListPanel);
		meshLayoutMainPanel.remove(jPanel_coucheSolAffecteComboBox);
		meshLayoutMainPanel.revalidate();
	}

	@Override
	public void update() {
		meshLayoutMainPanel.revalidate();
		nbDecoupagesField.updateValueFromSource();
		incrementRayonField.updateValueFromSource();
		abscisseLimiteField.updateValueFromSource();
		// Read before updateValueFromSource, which may replace the selection with the model's
		// value; comparing both shows whether the block must be swapped.
		final CircularSearchType displayedSearchType = circularSearchTypeComboBox.getSelectedItem2();
		circularSearchTypeComboBox.updateValueFromSource();
		// The inputs are swapped only when the search type has changed, so that a refresh keeps
		// the focus in the field being edited.
		if (getSituation().getCircularSearchType() != displayedSearchType) {
			displaySearchTypeInput(getSituation().getCircularSearchType());
		}
		pointPassageXField.updateValueFromSource();
		pointPassageYField.updateValueFromSource();
		coucheSolAffecteComboBox.updateValueFromSource();
		substratumButton.updateValueFromSource();
		// When the combo is enabled and has a selection, that selection is written back to the
		// situation, so the model and the combo agree after each refresh.
		coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
		if (coucheSolAffecteComboBox.isEnabled() && coucheSolAffecteComboBox.getSelectedItem2() != null) {
			situation.setAssignedSoilLayer(coucheSolAffecteComboBox.getSelectedItem2());
		}
		updateBordersAndTooltips();
		repaint();
	}

	/**
	 * Computes the situation's control set once and passes it to each field with the control
	 * classes that concern it. Example: passage point X reacts to not-defined, outside-XMin and
	 * outside-XMax, while Y reacts only to not-defined.
	 */
	private void updateBordersAndTooltips() {
		final ControlSet controlSet = getSituation().getControls(new DefaultControlSet());
		PropertyPanelUtils.updateBorder(abscisse_limite_spinner_panel, this.getBackground(), controlSet,
				SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
				SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);
		PropertyPanelUtils.updateTooltip(abscisseLimiteField, controlSet,
				SituationCircularLimitEmergenceAbscissaNotDefinedError.class,
				SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);

		PropertyPanelUtils.updateBorder(pointPassageX_spinner_panel, this.getBackground(), controlSet,
				SituationCircularImposedPassagePointNotDefinedError.class,
				SituationCircularImposedPassagePointXOutsideXMinError.class,
				SituationCircularImposedPassagePointXOutsideXMaxError.class);
		PropertyPanelUtils.updateTooltip(pointPassageXField, controlSet,
				SituationCircularImposedPassagePointNotDefinedError.class,
				SituationCircularImposedPassagePointXOutsideXMinError.class,
				SituationCircularImposedPassagePointXOutsideXMaxError.class);

		PropertyPanelUtils.updateBorder(pointPassageY_spinner_panel, this.getBackground(), controlSet,
				SituationCircularImposedPassagePointNotDefinedError.class);
		PropertyPanelUtils.updateTooltip(pointPassageYField, controlSet,
				SituationCircularImposedPassagePointNotDefinedError.class);

		PropertyPanelUtils.updateBorder(incrementRayon_spinner_panel, this.getBackground(), controlSet,
				SituationCircularIncrementOnRadiusNotDefinedError.class);
		PropertyPanelUtils.updateTooltip(incrementRayonField, controlSet,
				SituationCircularIncrementOnRadiusNotDefinedError.class);

		PropertyPanelUtils.updateBorder(jPanel_coucheSolAffecteComboBox, this.getBackground(), controlSet,
				SituationCircularTangentModeSoilLayerNotDefinedError.class);
		PropertyPanelUtils.updateTooltip(coucheSolAffecteComboBox, controlSet,
				SituationCircularTangentModeSoilLayerNotDefinedError.class);

		PropertyPanelUtils.updateBorder(nbDecoupage_spinner_panel, this.getBackground(), controlSet,
				SituationAutomaticCircularIntervalCountTooHighWarning.class, SituationAutomaticCircularIntervalCountTooLowError.class);
		PropertyPanelUtils.updateTooltip(nbDecoupagesField, controlSet,
				SituationAutomaticCircularIntervalCountTooHighWarning.class, SituationAutomaticCircularIntervalCountTooLowError.class);

	}

	@Override
	public boolean isCorrect() {
		// Return true if the current instance is still
		// relevant (i.e. the associated object has not been
		// removed from the project).
		for (final Iterator<Stage> iterator = ProjectUtils.getProject().getStages().iterator(); iterator.hasNext();) {
			final Stage stage = iterator.next();
			for (final Iterator<Situation> iterator2 = stage.getSituations().iterator(); iterator2.hasNext();) {
				final Situation situation = iterator2.next();
				if (situation == this.situation) {
					return true;
				}
			}
		}
		return false;
	}
}
