/*
 * Builds the property form for one Situation's logarithmic failure surface and keeps it in step
 * with that situation. Each editor is bound through an anonymous source object that reads and
 * writes the situation directly, including the "entered" flag that marks a value as filled in.
 * After any edit, and on each call to update(), updateBordersAndTooltips asks the situation for
 * its controls and marks the affected fields with borders and tooltips. Which scan type is
 * selected decides whether the center angle field is shown, and both the per-field next-component
 * chain and a global key dispatcher use it to route Tab back to the first coordinate field. The
 * dispatcher is registered in addNotify and removed in removeNotify.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationYieldDesignEmptyCenterAngleError;
import evrilio.talren.business.control.SituationYieldDesignEmptyInputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyLeftOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyOutputIntervalDivisionCountError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightInputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignEmptyRightOutputIntervalPointError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightInputIntervalPointXOutsideXMinError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError;
import evrilio.talren.business.control.SituationYieldDesignRightOutputIntervalPointXOutsideXMinError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.LeftInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.LeftOutputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightInputIntervalPointModificationTool;
import evrilio.talren.gui.tool.RightOutputIntervalPointModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.BlankableIntegerField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Property panel for one Situation; all its state lives in that situation, and the panel keeps
 * only the widgets needed to refresh values, borders and visibility later.
 */
public class LogarithmicSurfacePropertyPanel extends AbstractPropertyPanel
{
	/**
	 * X coordinate of the situation's left input interval point; blank and filled states are
	 * stored through the situation's entered flag for that coordinate.
	 */
	private final BlankableDoubleField pointGEXField;

	/**
	 * Y coordinate of the left input interval point; its border only reacts to the empty-point and
	 * not-on-envelope errors, not to the X range errors.
	 */
	private final BlankableDoubleField pointGEYField;

	/**
	 * X coordinate of the situation's right input interval point, edited the same way as
	 * pointGEXField.
	 */
	private final BlankableDoubleField pointDEXField;

	/**
	 * Y coordinate of the right input interval point.
	 */
	private final BlankableDoubleField pointDEYField;

	/**
	 * Division count of the input interval, read and written as an int on the situation.
	 */
	private final BlankableIntegerField nbDecoupagesEField;



	/**
	 * X coordinate of the situation's left output interval point.
	 */
	private final BlankableDoubleField pointGSXField;

	/**
	 * Y coordinate of the left output interval point.
	 */
	private final BlankableDoubleField pointGSYField;

	/**
	 * X coordinate of the situation's right output interval point.
	 */
	private final BlankableDoubleField pointDSXField;

	/**
	 * Y coordinate of the right output interval point.
	 */
	private final BlankableDoubleField pointDSYField;

	/**
	 * Division count of the output interval.
	 */
	private final BlankableIntegerField nbDecoupagesSField;

	/**
	 * Concavity direction selector; choosing a value also copies its text into the combo box
	 * tooltip.
	 */
	private final UndoableEnumComboBox<ConcavityDirection> concavityComboBox;

	/**
	 * Scan type selector; its value decides whether angleField and angle_label are visible.
	 */
	private final UndoableEnumComboBox<ScanType> scanComboBox;

	/**
	 * Accuracy on radius; a plain DoubleField, so unlike the coordinate fields it has no blank
	 * state.
	 */
	private final DoubleField precisionRayonField;

	/**
	 * Center angle, kept between 0 and 180 by its source, which clamps out-of-range input and
	 * flashes a red border.
	 */
	private final BlankableDoubleField angleField;

	/**
	 * Label of the center angle row, hidden and shown together with angleField.
	 */
	private final GUIFactory.PJLabel angle_label;

	/**
	 * Selects the tool that places the left input interval point on the drawing.
	 */
	private final JButton pointGEButton;

	/**
	 * Selects the tool that places the right input interval point on the drawing.
	 */
	private final JButton pointDEButton;


	/**
	 * Selects the tool that places the left output interval point on the drawing.
	 */
	private final JButton pointGSButton;

	/**
	 * Selects the tool that places the right output interval point on the drawing.
	 */
	private final JButton pointDSButton;

	/**
	 * Holds only pointGEXField so that updateBordersAndTooltips can change this wrapper's border
	 * without touching the outer cell's spacing border.
	 */
	private final JPanel pointGEX_spinner_panel;

	/**
	 * Border target for pointGEYField's errors.
	 */
	private final JPanel pointGEY_spinner_panel;

	/**
	 * Border target for pointDEXField's errors.
	 */
	private final JPanel pointDEX_spinner_panel;

	/**
	 * Border target for pointDEYField's errors.
	 */
	private final JPanel pointDEY_spinner_panel;

	/**
	 * Border target for pointDSXField's errors.
	 */
	private final JPanel pointDSX_spinner_panel;

	/**
	 * Border target for pointDSYField's errors.
	 */
	private final JPanel pointDSY_spinner_panel;

	/**
	 * Border target for pointGSXField's errors.
	 */
	private final JPanel pointGSX_spinner_panel;

	/**
	 * Border target for pointGSYField's errors.
	 */
	private final JPanel pointGSY_spinner_panel;

	/**
	 * Border target for the input division count errors.
	 */
	private final JPanel nbDecoupageEntree_spinner_panel;

	/**
	 * Border target for the output division count errors.
	 */
	private final JPanel nbDecoupageSortie_spinner_panel;

	/**
	 * Wraps angleField; it receives both the control border from updateBordersAndTooltips and the
	 * fading red border drawn by the angle timer, so the last writer wins.
	 */
	private final JPanel jPanel_angle_spinner;

	/**
	 * The situation being edited; every source callback calls getSituation() on each access
	 * instead of keeping values of its own.
	 */
	private final Situation situation;

	/**
	 * Global Tab handler created in the constructor and registered only between addNotify and
	 * removeNotify.
	 */
	private final KeyEventDispatcher tabKeyDispatcher;

	public Situation getSituation()
    {
		return situation;
	}

	/**
	 * Builds the form top to bottom: input interval block, output interval block, then the
	 * concavity, scan, accuracy and angle rows. Each field is chained to the previous one as its
	 * next component. The initial visibility and border pass runs only once every wrapper panel
	 * exists, because updateBordersAndTooltips touches all of them.
	 */
	public LogarithmicSurfacePropertyPanel(final Situation situation)
	{
		this.situation = situation;
		// The outer panel pairs the title label with a SituationPropertyPanel built for the same
		// situation, and it receives mainPanel in its CENTER further down.
		JPanel logarithmicSpiralsPropPanel=new BackButtonAndTitlePanel(
            GUIFactory.createLabel("surface_rupture_spiral_titre", "surface_rupture_spiral"),
            new SituationPropertyPanel(getSituation())
        );

		// Every form row goes into this mesh panel. Placing it NORTH in a BorderLayout keeps it at
		// its preferred height, which leaves the CENTER free for the surface count label added at
		// the end.
		JPanel meshLayoutMainPanel=new JPanel(new MeshLayout(7, 16));
		JPanel mainPanel=new JPanel(new BorderLayout());
		mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);
		logarithmicSpiralsPropPanel.add(mainPanel, BorderLayout.CENTER);
		// Each pick button sits WEST in its own BorderLayout panel so it keeps its 30 by 14 size
		// instead of stretching across its grid cell.
		JPanel jPanel_pointGEButton = new JPanel(new BorderLayout());
		// Clicking only switches the main frame's selected tool to
		// LeftInputIntervalPointModificationTool; no situation value changes here. The coordinates
		// arrive later through that tool and update().
		pointGEButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_left_input_interval_point_icon.png"}),
			Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		// Every focusable control in this panel receives the shared VISIBILITY_FOCUS_LISTENER,
		// including these buttons.
		pointGEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGEButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LeftInputIntervalPointModificationTool.class);
			}
		});
		jPanel_pointGEButton.add(pointGEButton, BorderLayout.WEST);
		JPanel jPanel_pointDEButton = new JPanel(new BorderLayout());
		pointDEButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_right_input_interval_point_icon.png"}),
			Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		pointDEButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDEButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel()
					.setSelectedTool(RightInputIntervalPointModificationTool.class);
			}
		});
		jPanel_pointDEButton.add(pointDEButton, BorderLayout.WEST);
		JPanel jPanel_pointGSButton = new JPanel(new BorderLayout());
		pointGSButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_left_output_interval_point_icon.png"}),
			Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		pointGSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGSButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel()
					.setSelectedTool(LeftOutputIntervalPointModificationTool.class);
			}
		});
		jPanel_pointGSButton.add(pointGSButton, BorderLayout.WEST);
		JPanel jPanel_pointDSButton = new JPanel(new BorderLayout());
		pointDSButton = GUIFactory.createButton(null, Image.getIcon(new String[]{"modify_right_output_interval_point_icon.png"}),
			Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
		pointDSButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDSButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.getMainFrame().getMenuPanel()
					.setSelectedTool(RightOutputIntervalPointModificationTool.class);
			}
		});
		jPanel_pointDSButton.add(pointDSButton, BorderLayout.WEST);
		GUIFactory.PJLabel intervalleEntree_label = GUIFactory.createLabel("intervalle_entree", "intervalle_entree");
		JPanel intervalleEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		intervalleEntree_panel.add(intervalleEntree_label);
		// Coordinate labels pass the %m token together with the project's length unit string, so
		// the caption follows the project's unit system. That unit is read once, at construction.
		GUIFactory.PJLabel pointGEX_label = GUIFactory.createLabel2(Resource.getLabel("x_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_gauche_entree_x_m_tip"));
		GUIFactory.PJLabel pointGEY_label = GUIFactory.createLabel2(Resource.getLabel("y_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_gauche_entree_y_m_tip"));
		GUIFactory.PJLabel pointDEX_label = GUIFactory.createLabel2(Resource.getLabel("x_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_droit_entree_x_m_tip"));
		GUIFactory.PJLabel pointDEY_label = GUIFactory.createLabel2(Resource.getLabel("y_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_droit_entree_y_m_tip"));
		GUIFactory.PJLabel pointGaucheEntree_label = GUIFactory.createLabel2(Resource
			.getLabel("point_gauche_entree"), Resource.getLabel("point_gauche_entree_tip"));
		JPanel pointGaucheEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointGaucheEntree_panel.add(pointGaucheEntree_label);
		GUIFactory.PJLabel pointDroitEntree_label = GUIFactory.createLabel2(Resource
			.getLabel("point_droit_entree"), Resource.getLabel("point_droit_entree_tip"));
		JPanel pointDroitEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointDroitEntree_panel.add(pointDroitEntree_label);
		// Matte insets are top, left, bottom, right in the background colour. X cells get a
		// 4-pixel gap on the right and Y cells get one on the left, which puts a visible 8-pixel
		// gap between the X and Y columns of a point.
		final Border borderPointsSpinnerX = BorderFactory.createMatteBorder(1, 1, 1, 4, getBackground());
		final Border borderPointsSpinnerY = BorderFactory.createMatteBorder(1, 4, 1, 1, getBackground());

		// The four callbacks route the value and the entered flag straight to the situation. The
		// field is given -1E100 and 1E100 as its limits, so in practice the coordinate is not
		// range-limited here; the X range errors come only from the situation's controls.
		pointGEXField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getLeftInputIntervalPointX();
			}

			public void setValue(double value)
            {
				getSituation().setLeftInputIntervalPointX(value);
			}

			public boolean isEntered()
            {
				return getSituation().isLeftInputIntervalPointXEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setLeftInputIntervalPointXEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_gauche_entree_x"));

		pointGEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGEX_spinner_panel = new JPanel(new BorderLayout());
		pointGEX_spinner_panel.add(pointGEXField,BorderLayout.CENTER);
		JPanel jPanel_pointGEX_spinner = new JPanel(new BorderLayout(2,0));
		// The preferred size reads getHeight() during construction, so the height is whatever the
		// panel reports at that moment; the mesh layout then decides the final cell size.
		jPanel_pointGEX_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointGEX_spinner.setBorder(borderPointsSpinnerX);
		jPanel_pointGEX_spinner.add(pointGEX_spinner_panel, BorderLayout.CENTER);
		jPanel_pointGEX_spinner.add(pointGEX_label, BorderLayout.WEST);

		pointGEYField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getLeftInputIntervalPointY();
			}

			public void setValue(double value)
            {
				getSituation().setLeftInputIntervalPointY(value);
			}

			public boolean isEntered()
            {
				return getSituation().isLeftInputIntervalPointYEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setLeftInputIntervalPointYEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_gauche_entree_y"));
		// Forward focus order built by these setNextComponent calls: left input X, Y, right input
		// X, Y, input count, left output X, Y, right output X, Y, output count, concavity.
		pointGEXField.setNextComponent(pointGEYField);
		pointGEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGEY_spinner_panel = new JPanel(new BorderLayout());
		pointGEY_spinner_panel.add(pointGEYField,BorderLayout.CENTER);
		JPanel jPanel_pointGEY_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointGEY_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointGEY_spinner.setBorder(borderPointsSpinnerY);
		jPanel_pointGEY_spinner.add(pointGEY_spinner_panel, BorderLayout.CENTER);
		jPanel_pointGEY_spinner.add(pointGEY_label, BorderLayout.WEST);


		pointDEXField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getRightInputIntervalPointX();
			}

			public void setValue(double value)
            {
				getSituation().setRightInputIntervalPointX(value);
			}

			public boolean isEntered()
            {
				return getSituation().isRightInputIntervalPointXEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setRightInputIntervalPointXEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_droite_entree_x"));
		// Each setNextComponent is called once the following field exists, which is why the chain
		// is wired between constructions rather than all at the end.
		pointGEYField.setNextComponent(pointDEXField);
		pointDEXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDEX_spinner_panel = new JPanel(new BorderLayout());
		pointDEX_spinner_panel.add(pointDEXField,BorderLayout.CENTER);
		JPanel jPanel_pointDEX_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointDEX_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointDEX_spinner.setBorder(borderPointsSpinnerX);
		jPanel_pointDEX_spinner.add(pointDEX_spinner_panel, BorderLayout.CENTER);
		jPanel_pointDEX_spinner.add(pointDEX_label, BorderLayout.WEST);
		pointDEYField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getRightInputIntervalPointY();
			}

			public void setValue(double value)
            {
				getSituation().setRightInputIntervalPointY(value);
			}

			public boolean isEntered()
            {
				return getSituation().isRightInputIntervalPointYEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setRightInputIntervalPointYEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_droite_entree_y"));
		pointDEXField.setNextComponent(pointDEYField);
		pointDEYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDEY_spinner_panel = new JPanel(new BorderLayout());
		pointDEY_spinner_panel.add(pointDEYField,BorderLayout.CENTER);
		JPanel jPanel_pointDEY_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointDEY_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointDEY_spinner.setBorder(borderPointsSpinnerY);
		jPanel_pointDEY_spinner.add(pointDEY_spinner_panel, BorderLayout.CENTER);
		jPanel_pointDEY_spinner.add(pointDEY_label, BorderLayout.WEST);
		JLabel nbDecoupageEntree = GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource
			.getLabel("nombre_decoupage_entree_tip"));
		JPanel nbDecoupageEntree_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nbDecoupageEntree_panel.add(nbDecoupageEntree);
		// Integer.MIN_VALUE and Integer.MAX_VALUE are passed as limits, so this panel puts no
		// bound of its own on the count; the only control it displays for the count is the
		// empty-count error.
		nbDecoupagesEField = new BlankableIntegerField
        (new BlankableIntegerField.BlankableIntegerSource()
        {
			public int getValue()
            {
				return getSituation().getInputIntervalDivisionCount();
			}

			public void setValue(int value)
            {
				getSituation().setInputIntervalDivisionCount(value);
			}

			public boolean isEntered()
            {
				return getSituation().isInputIntervalDivisionCountEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setInputIntervalDivisionCountEntered(entered);
			}
		}, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_entree"));
		pointDEYField.setNextComponent(nbDecoupagesEField);
		nbDecoupagesEField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nbDecoupageEntree_spinner_panel = new JPanel(new BorderLayout());
		nbDecoupageEntree_spinner_panel.add(nbDecoupagesEField,BorderLayout.CENTER);
		JPanel jPanel_nbDecoupageEntree_spinner = new JPanel(new BorderLayout());
		jPanel_nbDecoupageEntree_spinner.setPreferredSize(new Dimension(40, getHeight()));
		// A 28-pixel left inset indents the count field relative to the coordinate cells, so it
		// lines up differently from the X fields in the same column.
		jPanel_nbDecoupageEntree_spinner.setBorder(BorderFactory.createMatteBorder(1, 28, 1, 4, getBackground()));
		jPanel_nbDecoupageEntree_spinner.add(nbDecoupageEntree_spinner_panel, BorderLayout.CENTER);

		// Zone arguments put captions at 0, X cells at 2, Y cells at 4 and pick buttons at 6 on
		// the first axis, and the second argument advances one per row. Rows 0 to 4 form the input
		// block, which ends with a full-width separator.
		meshLayoutMainPanel.add(intervalleEntree_panel, new MeshLayout.MeshZone(0, 0, 7, 1));
		meshLayoutMainPanel.add(pointGaucheEntree_panel, new MeshLayout.MeshZone(0, 1, 2, 1));
		meshLayoutMainPanel.add(pointDroitEntree_panel, new MeshLayout.MeshZone(0, 2, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGEX_spinner, new MeshLayout.MeshZone(2, 1, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGEY_spinner, new MeshLayout.MeshZone(4, 1, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGEButton, new MeshLayout.MeshZone(6, 1, 1, 1));
		meshLayoutMainPanel.add(jPanel_pointDEX_spinner, new MeshLayout.MeshZone(2, 2, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointDEY_spinner, new MeshLayout.MeshZone(4, 2, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointDEButton, new MeshLayout.MeshZone(6, 2, 1, 1));
		meshLayoutMainPanel.add(nbDecoupageEntree_panel, new MeshLayout.MeshZone(0, 3, 2, 1));
		meshLayoutMainPanel.add(jPanel_nbDecoupageEntree_spinner, new MeshLayout.MeshZone(2, 3, 2, 1));
		meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 4, 7, 1));
		GUIFactory.PJLabel intervalleSortie_label = GUIFactory.createLabel("intervalle_sortie", "intervalle_sortie");
		JPanel intervalleSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		intervalleSortie_panel.add(intervalleSortie_label);
		GUIFactory.PJLabel pointGSX_label = GUIFactory.createLabel2(Resource.getLabel("x_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_gauche_sortie_x_m_tip"));
		GUIFactory.PJLabel pointGSY_label = GUIFactory.createLabel2(Resource.getLabel("y_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_gauche_sortie_y_m_tip"));
		GUIFactory.PJLabel pointDSX_label = GUIFactory.createLabel2(Resource.getLabel("x_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_droit_sortie_x_m_tip"));
		GUIFactory.PJLabel pointDSY_label = GUIFactory.createLabel2(Resource.getLabel("y_m",
			new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
			Resource.getLabel("point_droit_sortie_y_m_tip"));
		GUIFactory.PJLabel pointGaucheSortie_label = GUIFactory.createLabel2(Resource
			.getLabel("point_gauche_sortie"), Resource.getLabel("point_gauche_sortie_tip"));
		JPanel pointGaucheSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointGaucheSortie_panel.add(pointGaucheSortie_label);
		GUIFactory.PJLabel pointDroitSortie_label = GUIFactory.createLabel2(Resource
			.getLabel("point_droit_sortie"), Resource.getLabel("point_droit_sortie_tip"));
		JPanel pointDroitSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pointDroitSortie_panel.add(pointDroitSortie_label);

		pointGSXField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getLeftOutputIntervalPointX();
			}

			public void setValue(double value)
            {
				getSituation().setLeftOutputIntervalPointX(value);
			}

			public boolean isEntered()
            {
				return getSituation().isLeftOutputIntervalPointXEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setLeftOutputIntervalPointXEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_gauche_sortie_x"));
		// Tab leaves the input count and enters the first output coordinate, keeping the chain
		// continuous across the separator.
		nbDecoupagesEField.setNextComponent(pointGSXField);
		pointGSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGSX_spinner_panel = new JPanel(new BorderLayout());
		pointGSX_spinner_panel.add(pointGSXField,BorderLayout.CENTER);
		JPanel jPanel_pointGSX_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointGSX_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointGSX_spinner.setBorder(borderPointsSpinnerX);
		jPanel_pointGSX_spinner.add(pointGSX_spinner_panel, BorderLayout.CENTER);
		jPanel_pointGSX_spinner.add(pointGSX_label, BorderLayout.WEST);

		pointGSYField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getLeftOutputIntervalPointY();
			}

			public void setValue(double value)
            {
				getSituation().setLeftOutputIntervalPointY(value);
			}

			public boolean isEntered()
            {
				return getSituation().isLeftOutputIntervalPointYEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setLeftOutputIntervalPointYEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_gauche_sortie_y"));
		pointGSXField.setNextComponent(pointGSYField);
		pointGSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointGSY_spinner_panel = new JPanel(new BorderLayout());
		pointGSY_spinner_panel.add(pointGSYField, BorderLayout.CENTER);
		JPanel jPanel_pointGSY_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointGSY_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointGSY_spinner.setBorder(borderPointsSpinnerY);
		jPanel_pointGSY_spinner.add(pointGSY_spinner_panel, BorderLayout.CENTER);
		jPanel_pointGSY_spinner.add(pointGSY_label, BorderLayout.WEST);


		pointDSXField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getRightOutputIntervalPointX();
			}

			public void setValue(double value)
            {
				getSituation().setRightOutputIntervalPointX(value);
			}

			public boolean isEntered()
            {
				return getSituation().isRightOutputIntervalPointXEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setRightOutputIntervalPointXEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_droite_sortie_x"));
		pointGSYField.setNextComponent(pointDSXField);
		pointDSXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDSX_spinner_panel = new JPanel(new BorderLayout());
		pointDSX_spinner_panel.add(pointDSXField, BorderLayout.CENTER);
		JPanel jPanel_pointDSX_spinner = new JPanel(new BorderLayout(2,0));
		jPanel_pointDSX_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointDSX_spinner.setBorder(borderPointsSpinnerX);
		jPanel_pointDSX_spinner.add(pointDSX_spinner_panel, BorderLayout.CENTER);
		jPanel_pointDSX_spinner.add(pointDSX_label, BorderLayout.WEST);

		pointDSYField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
			public double getValue()
            {
				return getSituation().getRightOutputIntervalPointY();
			}

			public void setValue(double value)
            {
				getSituation().setRightOutputIntervalPointY(value);
			}

			public boolean isEntered()
            {
				return getSituation().isRightOutputIntervalPointYEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setRightOutputIntervalPointYEntered(entered);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_point_droite_sortie_y"));
		pointDSXField.setNextComponent(pointDSYField);
		pointDSYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		pointDSY_spinner_panel = new JPanel(new BorderLayout());
		pointDSY_spinner_panel.add(pointDSYField, BorderLayout.CENTER);
		JPanel jPanel_pointDSY_spinner = new JPanel(new BorderLayout(2, 0));
		jPanel_pointDSY_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_pointDSY_spinner.setBorder(borderPointsSpinnerY);
		jPanel_pointDSY_spinner.add(pointDSY_spinner_panel, BorderLayout.CENTER);
		jPanel_pointDSY_spinner.add(pointDSY_label, BorderLayout.WEST);
		JLabel nbDecoupageSortie = GUIFactory.createLabel2(Resource.getLabel("nombre_decoupage"), Resource
			.getLabel("nombre_decoupage_sortie_tip"));
		JPanel nbDecoupageSortie_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nbDecoupageSortie_panel.add(nbDecoupageSortie);
		nbDecoupagesSField = new BlankableIntegerField
        (new BlankableIntegerField.BlankableIntegerSource()
        {
			public int getValue()
            {
				return getSituation().getOutputIntervalDivisionCount();
			}

			public void setValue(int value)
            {
				getSituation().setOutputIntervalDivisionCount(value);
			}

			public boolean isEntered()
            {
				return getSituation().isOutputIntervalDivisionCountEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setOutputIntervalDivisionCountEntered(entered);
			}
		}, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_decoupage_sortie"));
		pointDSYField.setNextComponent(nbDecoupagesSField);
		nbDecoupagesSField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		nbDecoupageSortie_spinner_panel = new JPanel(new BorderLayout());
		nbDecoupageSortie_spinner_panel.add(nbDecoupagesSField,BorderLayout.CENTER);
		JPanel jPanel_nbDecoupageSortie_spinner = new JPanel(new BorderLayout());
		jPanel_nbDecoupageSortie_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_nbDecoupageSortie_spinner.setBorder(BorderFactory.createMatteBorder(1, 28, 1, 4, getBackground()));
		jPanel_nbDecoupageSortie_spinner.add(nbDecoupageSortie_spinner_panel, BorderLayout.CENTER);

		// Rows 5 to 9 repeat the input block layout for the output interval, again closed by a
		// separator.
		meshLayoutMainPanel.add(intervalleSortie_panel, new MeshLayout.MeshZone(0, 5, 7, 1));
		meshLayoutMainPanel.add(pointGaucheSortie_panel, new MeshLayout.MeshZone(0, 6, 2, 1));
		meshLayoutMainPanel.add(pointDroitSortie_panel, new MeshLayout.MeshZone(0, 7, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGSX_spinner, new MeshLayout.MeshZone(2, 6, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGSY_spinner, new MeshLayout.MeshZone(4, 6, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointGSButton, new MeshLayout.MeshZone(6, 6, 1, 1));
		meshLayoutMainPanel.add(jPanel_pointDSX_spinner, new MeshLayout.MeshZone(2, 7, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointDSY_spinner, new MeshLayout.MeshZone(4, 7, 2, 1));
		meshLayoutMainPanel.add(jPanel_pointDSButton, new MeshLayout.MeshZone(6, 7, 1, 1));
		meshLayoutMainPanel.add(nbDecoupageSortie_panel, new MeshLayout.MeshZone(0, 8, 2, 1));
		meshLayoutMainPanel.add(jPanel_nbDecoupageSortie_spinner, new MeshLayout.MeshZone(2, 8, 2, 1));
		meshLayoutMainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 9, 7, 1));
		GUIFactory.PJLabel concavityLabel = GUIFactory.createLabel2(Resource.getLabel("spirales"),
			Resource.getLabel("spirales"));
		JPanel concavityPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		concavityPanel.add(concavityLabel);
		// The source's setValue refers to concavityComboBox itself; that works because it only
		// runs after the assignment has completed, when the user changes the selection.
		concavityComboBox = new UndoableEnumComboBox<>
        (new UndoableEnumComponent.EnumSource<ConcavityDirection>()
        {
			public ConcavityDirection getValue()
            {
				return getSituation().getConcavityDirection();
			}

			public void setValue(ConcavityDirection value)
            {
				getSituation().setConcavityDirection(value);
				// The tooltip shows the chosen value's toString, so a narrow combo box still
				// reveals the full text.
				concavityComboBox.setToolTipText(value.toString());
			}
		}, ConcavityDirection.class, Resource.getLabel("modification_spirale"));
		// The output count field is the last fixed link; concavity has no next component set here,
		// so Tab from it uses the default traversal.
		nbDecoupagesSField.setNextComponent(concavityComboBox);
		concavityComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// The tooltip renderer wraps the existing renderer instead of replacing it, keeping the
		// default look for each item.
		concavityComboBox.setRenderer(new ComboBoxToolTipRenderer<>(concavityComboBox
			.getRenderer()));
		// Sets the starting tooltip directly because the source's setValue, which keeps it
		// current, is not part of construction.
		concavityComboBox.setToolTipText(getSituation().getConcavityDirection().toString());
		JPanel jPanel_concavityComboBox = new JPanel(new BorderLayout());
		jPanel_concavityComboBox.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_concavityComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
		jPanel_concavityComboBox.add(concavityComboBox, BorderLayout.CENTER);
		GUIFactory.PJLabel scanLabel =GUIFactory.createLabel2(Resource.getLabel("exploration"),Resource.getLabel("exploration"));
		JPanel scanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scanPanel.add(scanLabel);
		// Changing the scan type updates the situation, the tooltip and the angle row visibility
		// together, so the visibility always follows the stored scan type.
		scanComboBox = new UndoableEnumComboBox<>
        (new UndoableEnumComponent.EnumSource<ScanType>()
        {
			public ScanType getValue()
            {
				return getSituation().getScanType();
			}

			public void setValue(ScanType value)
            {
				getSituation().setScanType(value);
				scanComboBox.setToolTipText(value.toString());
                displayAngleSpinner(value);
			}
		}, ScanType.class, Resource.getLabel("modification_exploration"));
		scanComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		scanComboBox.setRenderer(new ComboBoxToolTipRenderer<>(scanComboBox
			.getRenderer()));
		// Starting tooltip for the scan type, set directly for the same reason as the concavity
		// one.
		scanComboBox.setToolTipText(getSituation().getScanType().toString());
		JPanel jPanel_scanComboBox = new JPanel(new BorderLayout());
		jPanel_scanComboBox.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_scanComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
		jPanel_scanComboBox.add(scanComboBox, BorderLayout.CENTER);
		GUIFactory.PJLabel precision_rayonLabel = GUIFactory.createLabel2(Resource.getLabel("precision_rayon"),
			Resource.getLabel("precision_rayon_tip"));
		JPanel precision_rayonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		precision_rayonPanel.add(precision_rayonLabel);
		// Accuracy on radius is never blank; it has no entered flag and no control is mapped to it
		// in updateBordersAndTooltips.
		precisionRayonField = new DoubleField
        (new DoubleField.DoubleSource()
        {
			public double getValue()
            {
				return getSituation().getAccuracyOnRadius();
			}

			public void setValue(double value)
            {
				getSituation().setAccuracyOnRadius(value);
			}
		}, -1E100, 1E100, 1.0, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
			.getLabel("modification_precision_rayon"));
		// The next component is chosen each time focus moves. Example: with the angle row hidden
		// because the scan type is not SINGLE_SPIRAL, Tab from accuracy goes to the left input X
		// field; when the row is visible and enabled, it goes to angleField.
		precisionRayonField.setNextComponent(new Field.NextComponentSelector()
        {
			public JComponent getNextComponent()
            {
                if (angleField.isVisible() && angleField.isEnabled())
                {
                    return angleField;
                }
                else
                {
                    return pointGEXField;
                }
			}
		});
		precisionRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		JPanel jPanel_precision_rayon_spinner = new JPanel(new BorderLayout());
		jPanel_precision_rayon_spinner.setPreferredSize(new Dimension(40, getHeight()));
		jPanel_precision_rayon_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
		jPanel_precision_rayon_spinner.add(precisionRayonField, BorderLayout.CENTER);

		meshLayoutMainPanel.add(concavityPanel, new MeshLayout.MeshZone(0, 10, 2, 1));
		meshLayoutMainPanel.add(jPanel_concavityComboBox, new MeshLayout.MeshZone(2, 10, 4, 1));
		meshLayoutMainPanel.add(scanPanel,new MeshLayout.MeshZone(0,11,2,1));
		meshLayoutMainPanel.add(jPanel_scanComboBox,new MeshLayout.MeshZone(2,11,4,1));
		meshLayoutMainPanel.add(precision_rayonPanel,new MeshLayout.MeshZone(0,12,2,1));
		meshLayoutMainPanel.add(jPanel_precision_rayon_spinner, new MeshLayout.MeshZone(2, 12, 2, 1));

		// The angle caption and tooltip both receive the project's angle unit string through the
		// %d token.
		angle_label = GUIFactory.createLabel2(Resource.getLabel("angle_centre",
			new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
			Resource.getLabel("angle_centre_tip",
			new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}));
		JPanel jPanel_angle_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanel_angle_label.add(angle_label);
		// Range given to the field is 0 to 180, the same range that the source below clamps to, so
		// out-of-range values never reach the situation.
		angleField = new BlankableDoubleField
        (new BlankableDoubleField.BlankableDoubleSource()
        {
            // Single timer per angle source, shared by both clamp branches so that a new clamp can
            // stop an animation already running.
            private Timer timer;

			public double getValue()
            {
				return getSituation().getCenterAngle();
			}

			public void setValue(double value)
            {
                // Example: entering -12 stores 0 and starts the red flash; entering 250 stores 180
                // and flashes the same way. Values from 0 to 180 inclusive pass through untouched
                // with no animation.
                if (value < 0.)
                {
                    value=0.;

                    // Stopping the previous timer keeps two fades from alternately setting the
                    // border on the same panel.
                    if (timer != null && timer.isRunning())
                    {
                        timer.stop();
                    }

                    // Fires every 200 ms. Each tick draws a red DropShadowBorder at the current
                    // opacity, starting at 1.0, then lowers the opacity by 0.1. Once repeated
                    // subtraction has brought it to zero or below, the next tick stops the timer,
                    // which gives a fade of about two seconds.
                    timer = new Timer(200, new ActionListener()
                    {
                        // Opacity belongs to this listener instance, so each clamp starts a fresh
                        // fade from full strength.
                        private float opacity = 1.f;

                        public void actionPerformed(ActionEvent evt)
                        {
                            // The null check lets a tick run even if the wrapper panel has not
                            // been assigned yet; the timer itself is only created from setValue.
                            if (jPanel_angle_spinner != null)
                            {
                                DropShadowBorder errorNotificationBorder =
                                    new DropShadowBorder(Color.RED, 2, 1.f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                jPanel_angle_spinner.setBorder(errorNotificationBorder);
                            }

                            if (opacity > 0.)
                            {
                                opacity -= 0.1f;
                            }

                            else
                            {
                                // In this branch the fade ends by resetting the wrapper to a plain
                                // line border in the background colour, which removes any control
                                // border that had been on it.
                                timer.stop();
                                jPanel_angle_spinner.setBorder(BorderFactory.createLineBorder(getBackground()));
                            }
                        }
                    });
                    // The inherited ERROR_NOTIFICATION_BORDER shows at once, because the first
                    // timer tick only comes 200 ms later.
                    jPanel_angle_spinner.setBorder(ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }

                else if (value > 180.)
                {
                    // The upper clamp repeats the same animation with its own listener, differing
                    // only in how it ends.
                    value = 180.;

                    if (timer != null && timer.isRunning())
                    {
                        timer.stop();
                    }

                    timer = new Timer(200, new ActionListener()
                    {
                        private float opacity = 1.f;

                        public void actionPerformed(ActionEvent evt)
                        {
                            if (jPanel_angle_spinner != null)
                            {
                                DropShadowBorder errorNotificationBorder =
                                    new DropShadowBorder(Color.RED, 2, 1.f, 2, true, true, true, true);
                                errorNotificationBorder.setShadowOpacity(opacity);
                                jPanel_angle_spinner.setBorder(errorNotificationBorder);
                            }

                            if (opacity > 0.)
                            {
                                opacity -= 0.1f;
                            }

                            else
                            {
                                timer.stop();
                                // This fade ends by rerunning updateBordersAndTooltips, so the
                                // angle wrapper gets back the border its current controls call
                                // for.
                                updateBordersAndTooltips();
                            }
                        }
                    });
                    jPanel_angle_spinner.setBorder(ERROR_NOTIFICATION_BORDER);
                    timer.start();
                }

				// The clamped value is stored before the controls are rerun, so borders reflect
				// what the situation now holds. The fade timer, started above, keeps overwriting
				// the wrapper border on its later ticks.
				getSituation().setCenterAngle(value);
                updateBordersAndTooltips();
			}

			public boolean isEntered()
            {
				return getSituation().isCenterAngleEntered();
			}

			public void setEntered(boolean entered)
            {
				getSituation().setCenterAngleEntered(true);
			}
		}, 0., 180., 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_centre"));
		// angleField closes the loop back to the first coordinate field, matching what the key
		// dispatcher does for Tab in single-spiral mode.
		angleField.setNextComponent(pointGEXField);
		angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
		// Created after angleField, so the angle source's timer code must tolerate this reference
		// being unset until here.
		jPanel_angle_spinner = new JPanel(new BorderLayout());
		jPanel_angle_spinner.add(angleField, BorderLayout.CENTER);

		// Rows 10 to 13 hold concavity, scan, accuracy and angle; the angle row is the only one
		// whose contents are hidden.
		meshLayoutMainPanel.add(jPanel_angle_label, new MeshLayout.MeshZone(0, 13, 2, 1));
		meshLayoutMainPanel.add(jPanel_angle_spinner, new MeshLayout.MeshZone(2, 13, 2, 1));

		// The whole form scrolls as one unit inside a titled gray border, and only the scroll pane
		// is added to this panel.
		JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(logarithmicSpiralsPropPanel, 20, 30);
		jScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory
			.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
		add(jScrollPane);
		// Visibility and borders are first applied here, after every wrapper panel exists; calling
		// them earlier would reach fields that are still null.
		displayAngleSpinner(scanComboBox.getSelectedItem2());
		updateBordersAndTooltips();

        // The text is built inside getText from the situation's standard result manager each time
        // it is called, so it shows the current potential failure surface count rather than a
        // value copied at construction.
        GUIFactory.PJLabel countLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel()
        {
            public String getText()
            {
                return Resource.getLabel("nombre_surfaces_susceptibles") + " : "
                + situation.getStandardResultManager().getPotentialFailureSurfaceCount();
            }
        });
        // The fixed 320 by 20 size with top alignment keeps the count on one line directly below
        // the form.
        countLabel.setVerticalAlignment(SwingConstants.TOP);
		countLabel.setPreferredSize(new Dimension(320, 20));
		countLabel.setMinimumSize(new Dimension(320, 20));
        JPanel jPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel.add(countLabel);
		// Italic gray text in the panel's own font family and size sets the count apart from the
		// editable fields.
		countLabel.setFont(new Font(getFont().getName(), Font.ITALIC, getFont().getSize()));
		countLabel.setForeground(Color.GRAY);
        // CENTER of mainPanel takes the space left under the NORTH mesh panel.
        mainPanel.add(jPanel, BorderLayout.CENTER);

		// Runs before normal key dispatch for the whole application, which is why it must check
		// that the focus owner is one of this panel's fields before acting.
		tabKeyDispatcher = new KeyEventDispatcher()
		{
			public boolean dispatchKeyEvent(KeyEvent e)
			{
				// The dispatcher is registered globally while the panel is displayable, and is also
				// removed here, on the first key event after the project has been replaced.
				if (project != ProjectUtils.getProject())
				{
					// Removes itself and returns false, so the key event is still delivered
					// normally.
					KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
					return false;
				}
				else if (e.isShiftDown())
				{
					// Shift-modified keys, Shift+Tab included, pass through unchanged, so backward
					// traversal keeps its default behaviour.
					return false;
				}
				else if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
				{
					// Only KEY_PRESSED with the Tab code is handled. In SINGLE_SPIRAL mode the
					// last field is angleField; otherwise it is the accuracy field. Tab from that
					// last field goes to the first coordinate, and returning true consumes the
					// event so default traversal does not also move focus.
					if (situation.getScanType() == ScanType.SINGLE_SPIRAL
						&& KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == angleField)
					{
						pointGEXField.requestFocusInWindow();
						return true;
					}
					else if (situation.getScanType() != ScanType.SINGLE_SPIRAL
						&& KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == precisionRayonField)
					{
						pointGEXField.requestFocusInWindow();
						return true;
					}
				}
				// Every other event, and Tab from any other component, is left to normal dispatch.
				return false;
			}
		};
	}

	/**
	 * Registers the Tab dispatcher once the panel becomes displayable; super.addNotify runs first
	 * so the component is fully attached.
	 */
	@Override
	public void addNotify()
	{
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
	}

	/**
	 * Unregisters before super.removeNotify, so the global dispatcher is not left running for a
	 * panel that is being torn down.
	 */
	@Override
	public void removeNotify()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
		super.removeNotify();
	}

    /**
     * Shows the angle field and its caption only for SINGLE_SPIRAL; every other scan type hides
     * both, while the row's panels stay in the layout. A null scanType throws NullPointerException
     * at the equals call.
     */
    private void displayAngleSpinner(final ScanType scanType)
    {
        if (scanType.equals(ScanType.SINGLE_SPIRAL))
        {
            angleField.setVisible(true);
            angle_label.setVisible(true);
        }
        else
        {
            angleField.setVisible(false);
            angle_label.setVisible(false);
        }
    }

	/**
	 * Pulls every value back from the situation after it was changed elsewhere, for example by the
	 * drawing tools. The scan combo box is refreshed before displayAngleSpinner reads its
	 * selection, and borders come last so they match the refreshed values.
	 */
	public void update()
    {
		pointGEXField.updateValueFromSource();
		pointGEYField.updateValueFromSource();
		pointDEXField.updateValueFromSource();
		pointDEYField.updateValueFromSource();
		pointGSXField.updateValueFromSource();
		pointGSYField.updateValueFromSource();
		pointDSXField.updateValueFromSource();
		pointDSYField.updateValueFromSource();
		nbDecoupagesEField.updateValueFromSource();
		nbDecoupagesSField.updateValueFromSource();
        angleField.updateValueFromSource();
		concavityComboBox.updateValueFromSource();
		precisionRayonField.updateValueFromSource();
		scanComboBox.updateValueFromSource();
        displayAngleSpinner(scanComboBox.getSelectedItem2());
        updateBordersAndTooltips();
	}

    /**
     * Computes the situation's controls once into a new DefaultControlSet, then hands each wrapper
     * panel and field the error classes that concern it. X fields react to the empty-point,
     * X-outside-min, X-outside-max and not-on-envelope errors; Y fields react only to empty-point
     * and not-on-envelope. Both coordinates of a point therefore show the same empty and envelope
     * state.
     */
    private void updateBordersAndTooltips()
    {
		ControlSet controlSet = getSituation().getControls(new DefaultControlSet());
		PropertyPanelUtils.updateBorder(pointGEX_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyLeftInputIntervalPointError.class,
			SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointGEXField, controlSet,
			SituationYieldDesignEmptyLeftInputIntervalPointError.class,
			SituationYieldDesignLeftInputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignLeftInputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointGEY_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyLeftInputIntervalPointError.class,
			SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointGEYField, controlSet,
			SituationYieldDesignEmptyLeftInputIntervalPointError.class,
			SituationYieldDesignLeftInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointDEX_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyRightInputIntervalPointError.class,
			SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointDEXField, controlSet,
			SituationYieldDesignEmptyRightInputIntervalPointError.class,
			SituationYieldDesignRightInputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignRightInputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointDEY_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyRightInputIntervalPointError.class,
			SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointDEYField, controlSet,
			SituationYieldDesignEmptyRightInputIntervalPointError.class,
			SituationYieldDesignRightInputIntervalPointNotOnEnvelopeError.class);

		PropertyPanelUtils.updateBorder(pointGSX_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
			SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointGSXField, controlSet,
			SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
			SituationYieldDesignLeftOutputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignLeftOutputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointGSY_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
			SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointGSYField, controlSet,
			SituationYieldDesignEmptyLeftOutputIntervalPointError.class,
			SituationYieldDesignLeftOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointDSX_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyRightOutputIntervalPointError.class,
			SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointDSXField, controlSet,
			SituationYieldDesignEmptyRightOutputIntervalPointError.class,
			SituationYieldDesignRightOutputIntervalPointXOutsideXMinError.class,
			SituationYieldDesignRightOutputIntervalPointXOutsideXMaxError.class,
			SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateBorder(pointDSY_spinner_panel, getBackground(), controlSet,
			SituationYieldDesignEmptyRightOutputIntervalPointError.class,
			SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);
		PropertyPanelUtils.updateTooltip(pointDSYField, controlSet,
			SituationYieldDesignEmptyRightOutputIntervalPointError.class,
			SituationYieldDesignRightOutputIntervalPointNotOnEnvelopeError.class);

        // Each count field and the angle field map to exactly one control, the error for its value
        // being empty.
        PropertyPanelUtils.updateBorder(nbDecoupageEntree_spinner_panel, getBackground(), controlSet, SituationYieldDesignEmptyInputIntervalDivisionCountError.class);
		PropertyPanelUtils.updateTooltip(nbDecoupagesEField, controlSet, SituationYieldDesignEmptyInputIntervalDivisionCountError.class);

        PropertyPanelUtils.updateBorder(nbDecoupageSortie_spinner_panel, getBackground(), controlSet, SituationYieldDesignEmptyOutputIntervalDivisionCountError.class);
		PropertyPanelUtils.updateTooltip(nbDecoupagesSField, controlSet, SituationYieldDesignEmptyOutputIntervalDivisionCountError.class);

		// This sets the same wrapper that the angle clamp timer animates, so a running fade may
		// overwrite it until that timer stops.
		PropertyPanelUtils.updateBorder(jPanel_angle_spinner, getBackground(), controlSet, SituationYieldDesignEmptyCenterAngleError.class);
		PropertyPanelUtils.updateTooltip(angleField, controlSet, SituationYieldDesignEmptyCenterAngleError.class);
        }

    /**
     * Returns true only while this exact situation object, compared by identity, still belongs to
     * some stage of the current project. It returns false once the situation has been removed or
     * the project replaced.
     */
    public boolean isCorrect()
    {
		for (Stage stage : ProjectUtils.getProject().getStages())
        {
			for (Situation stageSituation : stage.getSituations())
            {
				if (stageSituation == situation)
                {
					return true;
				}
			}
		}
		return false;
	}
}
