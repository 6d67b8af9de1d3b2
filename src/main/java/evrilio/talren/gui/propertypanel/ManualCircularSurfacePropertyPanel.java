/*
 * Builds a Swing property panel that edits the manual circular failure-surface search settings of
 * one Situation: the search-area start point, X and Y increments, angles, center counts, radius
 * increment and count, limit emergence abscissa, and the circular search type with its dependent
 * inputs. Each input is bound to the Situation through an anonymous source whose getter and setter
 * call the Situation directly, so the Situation is the single shared state and the widgets are
 * views of it. The constructor builds the widgets, chains them with setNextComponent for keyboard
 * order, places them on a MeshLayout grid, and then shows only the inputs that the current search
 * type needs. update() re-reads every input from the Situation and recolours borders and tooltips
 * from the Situation's control set. addNotify and removeNotify register and remove a global key
 * dispatcher that sends Tab from the last visible input back to the first field.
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyLabelModel;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.SituationCircularImposedPassagePointNotDefinedError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularImposedPassagePointXOutsideXMinError;
import evrilio.talren.business.control.SituationCircularIncrementOnRadiusNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaNotDefinedError;
import evrilio.talren.business.control.SituationCircularLimitEmergenceAbscissaOutsideXMaxError;
import evrilio.talren.business.control.SituationCircularTangentModeSoilLayerNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularIncrementOnRadiusCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularNullIncrementOnRadiusCountError;
import evrilio.talren.business.control.SituationManualCircularNullXCenterCountError;
import evrilio.talren.business.control.SituationManualCircularNullYCenterCountError;
import evrilio.talren.business.control.SituationManualCircularStartPointNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularXIncrementNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYCenterCountNotDefinedError;
import evrilio.talren.business.control.SituationManualCircularYIncrementNotDefinedError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.ImposedPassagePointModificationTool;
import evrilio.talren.gui.tool.LimitEmergenceAbscissaModificationTool;
import evrilio.talren.gui.tool.ManualSearchAreaModificationTool;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.BlankableIntegerField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableRadioButton;

/**
 * <b>Title: </b> ManualCircularSurfacePropertyPanel<br>
 * <b>Description: </b><br>
 * The ManualCircularSurfacePropertyPanel class allows to display and modify all the attributes of a manual circular surface research
 * @see Situation
 */
public class ManualCircularSurfacePropertyPanel extends AbstractPropertyPanel {

    /**The right spacement when a spinner/slider is used*/
    public final static int RIGHT_SPINNER_SPACEMENT = 6;

    //Main Panel
    private final JPanel meshLayoutMainPanel;

    //Fields
    /**
     * The search increment on the radius
     * @see Situation#getIncrementOnRadius()
     */
    private final BlankableDoubleField incrementRayonField;
    /**
     * The search limit emergence abscissa
     * @see Situation#getLimitEmergenceAbscissa()
     */
    private final BlankableDoubleField abscisseLimiteField;
    /**
     * The research type
     * @see Situation#getCircularSearchType()
     */
    private final UndoableEnumComboBox<CircularSearchType> manCircularSearchTypeComboBox;
    //Imposed passage point
    /**
     * The imposed passage point of the circular surface
     * @see Situation#getImposedPassagePointX
     * @see Situation#getImposedPassagePointY
     */
    private final BlankableDoubleField pointPassageXField;
    /**
     * Wrapper holding the passage-point X label and field. It is kept as a field because
     * displaySearchTypeInput adds it to the grid only in IMPOSED_PASSAGE_POINT mode, and
     * clearLayout removes it again.
     */
    private final JPanel jPanel_pointPassageX;
    /**
     * Y coordinate of the imposed passage point, bound to getImposedPassagePointY and its separate
     * entered flag. Tab moves to it from the X field.
     */
    private final BlankableDoubleField pointPassageYField;
    /**
     * Like the X wrapper, it is added and removed by displaySearchTypeInput and clearLayout, at
     * row 16, columns 5 to 7 of the grid.
     */
    private final JPanel jPanel_pointPassageY;
    /**
     * Holds pointPassageButton on its west side. It appears on the grid only in
     * IMPOSED_PASSAGE_POINT mode, at column 8 of row 16.
     */
    private final JPanel jPanel_pointPassageButton;
    /**
     * The button selecting the imposed passage point drawing tool
     */
    private final JButton pointPassageButton;
    //top of layer
    /**
     * The soil layer to be attached panel
     * @see Situation#getAssignedSoilLayer()
     * @see Situation#isSubstratumAssigned()
     */
    private final JPanel coucheSolAffectePanel;
    /**
     * The substratum panel (when substratumButton is selected, the assigned soil layer is the substratum)
     * @see Situation#isSubstratumAssigned()
     * @see #substratumButton
     */
    private final JPanel substratumPanel;
    /**
     * The soil layer panel (when soilListButton is selected, the assigned soil layer is the one chosen in the combo box)
     * @see Situation#isSubstratumAssigned()
     * @see #coucheSolAffecteComboBox
     * @see #soilListButton
     */
    private final JPanel soilListPanel;
    /**
     * Element 0 of the array built by createRadioButtons. Both radio buttons share one enum
     * source, so choosing either one writes the substratum flag into the Situation through that
     * source.
     */
    private final UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned> substratumButton;
    /**
     * Element 1 of the same radio-button array. When the soil-layer combo box is disabled, the Tab
     * dispatcher treats this button as the last input and sends focus back to the start point X
     * field.
     */
    private final UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned> soilListButton;
    /**
     * The soil to be associated combo box
     * @see Situation#getAssignedSoilLayer()
     */
    private final UndoableComboBox<SoilLayer> coucheSolAffecteComboBox;
    /**
     * The soil to be attached panel
     */
    private final JPanel jPanel_coucheSolAffecteComboBox;

    /**
     * The start point X coordinate field
     * @see Situation#getStartPointX()
     */
    private final BlankableDoubleField startPointXField;
    /**
     * The start point Y coordinate field
     * @see Situation#getStartPointY()
     */
    private final BlankableDoubleField startPointYField;

    //X increment field
    /**
     * The X increment spinner field
     * @see Situation#getXIncrement()
     */
    private final BlankableDoubleField incrementXField;
    //Y increment field
    /**
     * The Y increment spinner field
     * @see Situation#getYIncrement()
     */
    private final BlankableDoubleField incrementYField;

    //Horizontal angle field
    /**
     * The horizontal angle field
     * @see Situation#getAngleAlongX()
     */
    private final DoubleField angleHField;
    //Vertical angle field
    /**
     * The verticale angle field
     * @see Situation#getAngleAlongY()
     */
    private final DoubleField angleVField;

    //X axis center count
    /**
     * The X axis center count spinner field
     * @see Situation#getXCenterCount()
     */
    private final BlankableIntegerField nombreCentresXField;
    //Y axis center count
    /**
     * The Y axis center count spinner field
     * @see Situation#getYCenterCount()
     */
    private final BlankableIntegerField nombreCentresYField;
    //increment radius field
    /**
     * The search increment on radius count spinner field
     * @see Situation#getIncrementOnRadiusCount()
     */
    private final BlankableIntegerField nombreIncrementRayonField;
    /**
     * The associated situation
     */
    private final Situation situation;

    /**
     * Returns the situation.
     * @return the situation
     */
    public Situation getSituation() {
        // The radio-button source reads and writes through this getter, while the other sources
        // use the field directly. Both return the same final instance set in the constructor.
        return situation;
    }

    //Panels
    private final JPanel startPointX_spinner_panel;
    /**
     * These wrapper panels, each around a single input, are kept as fields so that
     * updateBordersAndTooltips can recolour each border from the control set, separately from the
     * label beside it, every time update runs.
     */
    private final JPanel startPointY_spinner_panel;
    private final JPanel incrementX_spinner_panel;
    private final JPanel incrementY_spinner_panel;
    private final JPanel nombre_centreX_spinner_jPanel;
    private final JPanel nombre_centreY_spinner_jPanel;
    private final JPanel nombreIncrementRayon_spinner_panel;
    private final JPanel abscisse_limite_spinner_panel;
    private final JPanel pointPassageY_spinner_panel;
    private final JPanel pointPassageX_spinner_panel;
    private final JPanel incrementRayon_spinner_panel;

    /**
     * Constructor of ManualCircularSurfacePropertyPanel
     * @param situation the associated situation
     */
    public ManualCircularSurfacePropertyPanel(final Situation situation) {

        // The anonymous sources below read the situation through the outer instance when they are
        // called, not when they are created. The final field must therefore be set before any
        // widget asks its source for a value.
        this.situation = situation;
        // The outer container takes a title label and a SituationPropertyPanel built for the same
        // situation. The scroll pane holding everything below is added to its center near the end
        // of the constructor.
        JPanel manCircularSurfacePropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("surface_rupture_manuelle_titre", "surface_rupture_manuelle"), new SituationPropertyPanel(situation));
        // All zones added below stay within columns 0 to 8 and rows 0 to 17, which match the 9 and
        // 18 passed here. Rows 15 to 17 are filled only by displaySearchTypeInput.
        meshLayoutMainPanel = new JPanel(new MeshLayout(9, 18));

        JPanel mainPanel = new JPanel(new BorderLayout());
        // The grid sits in the north slot so it keeps its preferred height. The center slot later
        // receives the read-only potential-surface count label.
        mainPanel.add(meshLayoutMainPanel, BorderLayout.NORTH);

        //Start point panel
        //Main data sub-panel
        GUIFactory.PJLabel startPointLabel = GUIFactory.createLabel2(Resource.getLabel("zone_recherche"), Resource.getLabel("zone_recherche"));
        // Section header row. A left-aligned FlowLayout keeps the label at the start of the
        // nine-column span it gets on row 0.
        JPanel startPoint_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        startPoint_panel.add(startPointLabel);

        //Start point value panel
        //Start point X sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel startPointX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("zone_recherche_x_m_tip"));
        // Blankable field for the start point X. Its range is -1e100 to 1e100 with a step of 1 and
        // the meter formatter, and the last argument is the localized modification label. The
        // blank state comes from isStartPointXEntered, not from the numeric value.
        this.startPointXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getStartPointX();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointX(value);
            }

            // The Situation stores the entered flag apart from the value. A field can therefore
            // show blank while the Situation still holds a number, and clearing a field does not
            // change the stored coordinate.
            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isStartPointXEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointXEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_zone_recherche_x"));
        this.startPointXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Only the field goes into this panel, so the error border drawn by
        // updateBordersAndTooltips surrounds the input and not its label.
        this.startPointX_spinner_panel = new JPanel(new BorderLayout());
        this.startPointX_spinner_panel.add(this.startPointXField, BorderLayout.CENTER);
        //End of control for value construction
        JPanel jPanel_startPointX = new JPanel(new BorderLayout(2, 0));
        jPanel_startPointX.setPreferredSize(new Dimension(5, this.getHeight()));
        // A matte border painted in the panel's background colour acts as padding: 3 pixels on the
        // left and 6 on the right, with nothing on top or bottom.
        jPanel_startPointX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        jPanel_startPointX.add(this.startPointX_spinner_panel, BorderLayout.CENTER);
        // The label goes west and the field takes the remaining width. There is a 2-pixel
        // horizontal gap from the BorderLayout(2, 0) constructor.
        jPanel_startPointX.add(startPointX, BorderLayout.WEST);

        //Start point Y sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel startPointY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("zone_recherche_y_m_tip"));
        this.startPointYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getStartPointY();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointY(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isStartPointYEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setStartPointYEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_zone_recherche_y"));
        //Set next component for the spinner
        this.startPointXField.setNextComponent(this.startPointYField);

        this.startPointYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.startPointY_spinner_panel = new JPanel(new BorderLayout());
        // With no constraint, BorderLayout places the field in its center slot, which matches the
        // explicit CENTER used for the other fields.
        this.startPointY_spinner_panel.add(this.startPointYField);
        //End of control for value construction
        JPanel jPanel_startPointY = new JPanel(new BorderLayout(2, 0));
        jPanel_startPointY.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_startPointY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        jPanel_startPointY.add(this.startPointY_spinner_panel, BorderLayout.CENTER);
        jPanel_startPointY.add(startPointY, BorderLayout.WEST);

        //Start point button sub-panel
        JPanel jPanel_startPointButton = new JPanel(new BorderLayout());
        //Button create
        JButton startPointButton = GUIFactory.createButton(null, Image.getIcon("modify_manual_search_area_icon.png"), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));
        // The button does not edit values itself. It makes the start-point drawing tool the main
        // frame's selected tool, and whatever that tool writes into the Situation appears here
        // once update() re-reads the fields.
        startPointButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ManualSearchAreaModificationTool.class);
            }
        });
        jPanel_startPointButton.add(startPointButton, BorderLayout.WEST);

        //Increment panel
        //Main data sub-panel
        GUIFactory.PJLabel incrementLabel = GUIFactory.createLabel2(Resource.getLabel("increment"), Resource.getLabel("increment"));
        JPanel increment_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        increment_panel.add(incrementLabel);

        //Increment X sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel incrementX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("increment_xm_tip"));
        // The X increment uses the same binding pattern and the same bounds and formatter as the
        // start point. Whether it is defined is reported through
        // SituationManualCircularXIncrementNotDefinedError in updateBordersAndTooltips.
        this.incrementXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getXIncrement();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setXIncrement(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isXIncrementEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setXIncrementEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_x"));
        //Set next component for the spinner
        this.startPointYField.setNextComponent(this.incrementXField);

        this.incrementXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.incrementX_spinner_panel = new JPanel(new BorderLayout());
        this.incrementX_spinner_panel.add(this.incrementXField, BorderLayout.CENTER);
        //End of control for value construction
        JPanel jPanel_incrementX = new JPanel(new BorderLayout(2, 0));
        jPanel_incrementX.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_incrementX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        jPanel_incrementX.add(this.incrementX_spinner_panel, BorderLayout.CENTER);
        jPanel_incrementX.add(incrementX, BorderLayout.WEST);

        //Increment Y sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel incrementY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("increment_ym_tip"));
        this.incrementYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getYIncrement();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setYIncrement(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isYIncrementEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setYIncrementEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_y"));
        //Set next component for the spinner
        this.incrementXField.setNextComponent(this.incrementYField);

        this.incrementYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.incrementY_spinner_panel = new JPanel(new BorderLayout());
        this.incrementY_spinner_panel.add(this.incrementYField, BorderLayout.CENTER);
        //End of control for value construction
        JPanel jPanel_incrementY = new JPanel(new BorderLayout(2, 0));
        jPanel_incrementY.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_incrementY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        jPanel_incrementY.add(this.incrementY_spinner_panel, BorderLayout.CENTER);
        jPanel_incrementY.add(incrementY, BorderLayout.WEST);

        //Angle panel
        //Main data sub-panel
        GUIFactory.PJLabel angleLabel = GUIFactory.createLabel2(Resource.getLabel("angle_par_verticale_horizontale"), Resource.getLabel("angle_par_verticale_horizontale"));
        JPanel angle_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        angle_panel.add(angleLabel);

        //Angle horizontal sub-panel
        //DoubleField control
        GUIFactory.PJLabel angleH = GUIFactory.createLabel2(Resource.getLabel("h_unite", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_h_unite_tip"));
        // The angles use DoubleField, not the blankable variant. The source has no entered flag,
        // so an angle always shows a number and has no blank state to check in the control set.
        this.angleHField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongX();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongX(value);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_h"));
        //Set the next component for the spinner
        this.incrementYField.setNextComponent(this.angleHField);

        this.angleHField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jPanel_angleH = new JPanel(new BorderLayout(2, 0));
        jPanel_angleH.setPreferredSize(new Dimension(5, this.getHeight()));
        // Unlike the coordinate rows, this padding also adds 1 pixel at the top and bottom and 5
        // on the left, because the field sits directly in this wrapper with no inner spinner
        // panel.
        jPanel_angleH.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 6, this.getBackground()));
        jPanel_angleH.add(this.angleHField, BorderLayout.CENTER);
        jPanel_angleH.add(angleH, BorderLayout.WEST);

        //Vertical Angle sub-panel
        //DoubleField control
        GUIFactory.PJLabel angleV = GUIFactory.createLabel2(Resource.getLabel("v_unite", new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}), Resource.getLabel("angle_v_unite_tip"));
        this.angleVField = new DoubleField(new DoubleField.DoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getAngleAlongY();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setAngleAlongY(value);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_v"));
        //Set the next component for the spinner
        this.angleHField.setNextComponent(this.angleVField);

        this.angleVField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        JPanel jPanel_angleV = new JPanel(new BorderLayout(2, 0));
        jPanel_angleV.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_angleV.setBorder(BorderFactory.createMatteBorder(1, 5, 1, 6, this.getBackground()));
        jPanel_angleV.add(this.angleVField, BorderLayout.CENTER);
        jPanel_angleV.add(angleV, BorderLayout.WEST);

        //Center panel
        //Main data sub-panel
        GUIFactory.PJLabel nombre_centreLabel = GUIFactory.createLabel2(Resource.getLabel("nombre_centre"), Resource.getLabel("nombre_centre"));
        JPanel nombre_centre_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nombre_centre_panel.add(nombre_centreLabel);

        //Center X sub-panel
        //Blankable integer field control
        GUIFactory.PJLabel nombre_centreX = GUIFactory.createLabel2("X", Resource.getLabel("nombre_centre_x_tip"));
        // The single-letter label gets 5 pixels of padding on the left and 8 on the right, and the
        // wrapper adds 8 more on its left. This shifts the count fields further right than the
        // coordinate rows.
        nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 8, this.getBackground()));
        this.nombre_centreX_spinner_jPanel = new JPanel(new BorderLayout());
        // The center count takes bounds from 0 to Integer.MAX_VALUE. Zero is inside the range, so
        // a zero count is flagged afterwards by SituationManualCircularNullXCenterCountError in
        // updateBordersAndTooltips rather than refused by the field.
        this.nombreCentresXField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
            @Override
            public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getXCenterCount();
            }

            @Override
            public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setXCenterCount(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isXCenterCountEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setXCenterCountEntered(entered);
            }
        }, 0, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_centre_x"));
        //Set next component for the spinner
        this.angleVField.setNextComponent(this.nombreCentresXField);

        this.nombreCentresXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.nombre_centreX_spinner_jPanel.add(this.nombreCentresXField, BorderLayout.CENTER);
        JPanel jPanel_nombre_centreX = new JPanel(new BorderLayout(2, 0));
        jPanel_nombre_centreX.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_nombre_centreX.setBorder(BorderFactory.createMatteBorder(0, 8, 0, 6, this.getBackground()));
        jPanel_nombre_centreX.add(this.nombre_centreX_spinner_jPanel, BorderLayout.CENTER);
        jPanel_nombre_centreX.add(nombre_centreX, BorderLayout.WEST);

        //Center Y sub-panel
        //Blankable integer field control
        GUIFactory.PJLabel nombre_centreY = GUIFactory.createLabel2("Y", Resource.getLabel("nombre_centre_y_tip"));
        nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 8, this.getBackground()));
        this.nombre_centreY_spinner_jPanel = new JPanel(new BorderLayout());
        // The Y center count mirrors the X count: bounds 0 to Integer.MAX_VALUE, its own entered
        // flag, and its own pair of not-defined and null-count error classes for the border.
        this.nombreCentresYField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
            @Override
            public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getYCenterCount();
            }

            @Override
            public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setYCenterCount(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isYCenterCountEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setYCenterCountEntered(entered);
            }
        }, 0, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_centre_y"));
        //Set next component for the spinner
        this.nombreCentresXField.setNextComponent(this.nombreCentresYField);
        this.nombreCentresYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.nombre_centreY_spinner_jPanel.add(this.nombreCentresYField, BorderLayout.CENTER);
        JPanel jPanel_nombre_centreY = new JPanel(new BorderLayout(2, 0));
        jPanel_nombre_centreY.setPreferredSize(new Dimension(5, this.getHeight()));
        jPanel_nombre_centreY.setBorder(BorderFactory.createMatteBorder(0, 8, 0, 6, this.getBackground()));
        jPanel_nombre_centreY.add(this.nombre_centreY_spinner_jPanel, BorderLayout.CENTER);
        jPanel_nombre_centreY.add(nombre_centreY, BorderLayout.WEST);

        //Radius increment panel
        //Label sub-panel
        GUIFactory.PJLabel incrementRayon_label = GUIFactory.createLabel2(Resource.getLabel("increment_rayon", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("increment_rayon_tip"));
        JPanel incrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        incrementRayon_panel.add(incrementRayon_label);

        //Value panel
        //Blankable spinner control
        this.incrementRayonField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getIncrementOnRadius();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadius(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isIncrementOnRadiusEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_increment_rayon_circulaire_manuelle"));
        //Set next component for the spinner
        this.nombreCentresYField.setNextComponent(this.incrementRayonField);

        this.incrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.incrementRayon_spinner_panel = new JPanel(new BorderLayout());
        this.incrementRayon_spinner_panel.add(this.incrementRayonField, BorderLayout.CENTER);
        // The preferred size is set on the spinner panel itself because there is no outer wrapper
        // for this row.
        this.incrementRayon_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

        //Radius increment count panel
        //Label sub-panel
        GUIFactory.PJLabel nombreIncrementRayon_label = GUIFactory.createLabel2(Resource.getLabel("nombre_increment_rayon", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("nombre_increment_rayon_tip", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}));
        JPanel nombreIncrementRayon_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nombreIncrementRayon_panel.add(nombreIncrementRayon_label);

        //Value panel
        //Blankable integer field control
        this.nombreIncrementRayonField = new BlankableIntegerField(new BlankableIntegerField.BlankableIntegerSource() {
            @Override
            public int getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getIncrementOnRadiusCount();
            }

            @Override
            public void setValue(int value) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusCount(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isIncrementOnRadiusCountEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setIncrementOnRadiusCountEntered(entered);
            }
        }, Integer.MIN_VALUE, Integer.MAX_VALUE, Resource.getLabel("modification_nombre_increment_rayon"));
        //Set next component for the spinner
        this.incrementRayonField.setNextComponent(this.nombreIncrementRayonField);

        this.nombreIncrementRayonField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.nombreIncrementRayon_spinner_panel = new JPanel(new BorderLayout());
        this.nombreIncrementRayon_spinner_panel.add(this.nombreIncrementRayonField, BorderLayout.CENTER);
        this.nombreIncrementRayon_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

        //Abscissa limit panel
        //Label sub-panel
        GUIFactory.PJLabel abscisse_limite_label = GUIFactory.createLabel2(Resource.getLabel("abscisse_limite", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("abscisse_limite_tip"));
        JPanel abscisse_limite_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        abscisse_limite_panel.add(abscisse_limite_label);

        //Value panel
        //Blankable spinner control
        this.abscisseLimiteField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getLimitEmergenceAbscissa();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissa(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isLimitEmergenceAbscissaEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setLimitEmergenceAbscissaEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_abscisse_limite_circulaire_manuelle"));
        //Set next component for the spinner
        this.nombreIncrementRayonField.setNextComponent(this.abscisseLimiteField);

        this.abscisseLimiteField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.abscisse_limite_spinner_panel = new JPanel(new BorderLayout());
        this.abscisse_limite_spinner_panel.add(this.abscisseLimiteField, BorderLayout.CENTER);
        this.abscisse_limite_spinner_panel.setPreferredSize(new Dimension(5, this.getHeight()));

        //Button sub-panel
        //Button control
        JButton abscisse_limite_button = new JButton(Image.getIcon("modify_limit_emergence_abscissa_icon.png"));
        abscisse_limite_button.setToolTipText(Resource.getLabel("definir_coordonnees_sur_dessin"));
        abscisse_limite_button.setPreferredSize(new Dimension(30, 14));
        abscisse_limite_button.setMaximumSize(new Dimension(30, 14));

        abscisse_limite_button.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        //Association with event
        abscisse_limite_button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selects the drawing tool for the limit emergence abscissa. The field is
                // refreshed from the Situation on the next update().
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LimitEmergenceAbscissaModificationTool.class);
            }
        });

        //Search type panel
        //Label sub-panel
        GUIFactory.PJLabel manCircularSearchType_label = GUIFactory.createLabel2(Resource.getLabel("type_recherche"), Resource.getLabel("type_recherche"));
        JPanel autoCircularSearchType_panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        autoCircularSearchType_panel.add(manCircularSearchType_label);

        //Combo box panel
        this.manCircularSearchTypeComboBox = new UndoableEnumComboBox<CircularSearchType>(new UndoableEnumComponent.EnumSource<CircularSearchType>() {
            @Override
            public CircularSearchType getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getCircularSearchType();
            }

            @Override
            public void setValue(CircularSearchType value) {
                // The tooltip is changed only for a non-null value. The Situation and the row
                // layout are still handed the value as given.
                if (value != null) {
                    ManualCircularSurfacePropertyPanel.this.manCircularSearchTypeComboBox.setToolTipText(value.toString());
                }
                ManualCircularSurfacePropertyPanel.this.situation.setCircularSearchType(value);
                displaySearchTypeInput(value);
            }
        }, CircularSearchType.class, Resource.getLabel("modification_type_recherche_circulaire_manuelle"));

        //Set the next component for the spinner
        this.abscisseLimiteField.setNextComponent(this.manCircularSearchTypeComboBox);

        this.manCircularSearchTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // The constructor calls toString on the current search type, so the Situation must hold a
        // non-null type when this panel is built.
        this.manCircularSearchTypeComboBox.setToolTipText(situation.getCircularSearchType().toString());
        // The existing renderer is wrapped rather than replaced, so the look of each entry is kept
        // and ComboBoxToolTipRenderer adds its tooltip behaviour on top.
        this.manCircularSearchTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<>(this.manCircularSearchTypeComboBox.getRenderer()));
        JPanel autoCircularSearchTypeComboBox_panel = new JPanel(new BorderLayout());
        // The combo box gets a line border in the background colour, which makes an invisible
        // 1-pixel frame around it.
        autoCircularSearchTypeComboBox_panel.setPreferredSize(new Dimension(40, this.getHeight()));
        autoCircularSearchTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(this.getBackground()));
        autoCircularSearchTypeComboBox_panel.add(this.manCircularSearchTypeComboBox, BorderLayout.CENTER);

        //Imposed passage point panel
        //Main data sub-panel
        //Imposed passage point X sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel pointPassageX = GUIFactory.createLabel2(Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_passage_impose_x_m_tip"));
        // The passage-point X field is not linked from the search type combo by setNextComponent.
        // It begins its own chain, which leads on to the Y field.
        this.pointPassageXField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointX();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointX(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointXEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointXEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_x_circulaire_manuelle"));

        this.pointPassageXField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.pointPassageX_spinner_panel = new JPanel(new BorderLayout());
        this.pointPassageX_spinner_panel.add(this.pointPassageXField, BorderLayout.CENTER);
        //End of control for value construction
        this.jPanel_pointPassageX = new JPanel(new BorderLayout(2, 0));
        this.jPanel_pointPassageX.setPreferredSize(new Dimension(40, this.getHeight()));
        this.jPanel_pointPassageX.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        this.jPanel_pointPassageX.add(this.pointPassageX_spinner_panel, BorderLayout.CENTER);
        this.jPanel_pointPassageX.add(pointPassageX, BorderLayout.WEST);

        //Imposed passage point Y sub-panel
        //Blankable spinner control
        GUIFactory.PJLabel pointPassageY = GUIFactory.createLabel2(Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel("point_passage_impose_y_m_tip"));
        this.pointPassageYField = new BlankableDoubleField(new BlankableDoubleField.BlankableDoubleSource() {
            @Override
            public double getValue() {
                return ManualCircularSurfacePropertyPanel.this.situation.getImposedPassagePointY();
            }

            @Override
            public void setValue(double value) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointY(value);
            }

            @Override
            public boolean isEntered() {
                return ManualCircularSurfacePropertyPanel.this.situation.isImposedPassagePointYEntered();
            }

            @Override
            public void setEntered(boolean entered) {
                ManualCircularSurfacePropertyPanel.this.situation.setImposedPassagePointYEntered(entered);
            }
        }, -1e100, 1e100, 1d, PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_point_passage_impose_y_circulaire_manuelle"));
        //Set the next component for the spinner
        this.pointPassageXField.setNextComponent(this.pointPassageYField);

        this.pointPassageYField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.pointPassageY_spinner_panel = new JPanel(new BorderLayout());
        this.pointPassageY_spinner_panel.add(this.pointPassageYField, BorderLayout.CENTER);
        //End of control for value construction
        this.jPanel_pointPassageY = new JPanel(new BorderLayout(2, 0));
        this.jPanel_pointPassageY.setPreferredSize(new Dimension(40, this.getHeight()));
        this.jPanel_pointPassageY.setBorder(BorderFactory.createMatteBorder(0, 3, 0, 6, this.getBackground()));
        this.jPanel_pointPassageY.add(this.pointPassageY_spinner_panel, BorderLayout.CENTER);
        this.jPanel_pointPassageY.add(pointPassageY, BorderLayout.WEST);
        //button sub-panel
        this.jPanel_pointPassageButton = new JPanel(new BorderLayout());
        //Button create
        this.pointPassageButton = GUIFactory.createButton(null, Image.getIcon("modify_imposed_passage_point_icon.png"), Resource.getLabel("definir_coordonnees_sur_dessin"), new Dimension(30, 14));

        this.pointPassageButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        //Association with event
        this.pointPassageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selects the imposed passage point drawing tool. This button is also the input
                // the Tab dispatcher treats as last in IMPOSED_PASSAGE_POINT mode.
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(ImposedPassagePointModificationTool.class);
            }
        });
        this.jPanel_pointPassageButton.add(this.pointPassageButton, BorderLayout.WEST);

        //Top of layer panel
        //Top mode soil layer sub-panel
        GUIFactory.PJLabel coucheSolAffecte = GUIFactory.createLabel2(Resource.getLabel("couche_sol_affecte"), Resource.getLabel("couche_sol_affecte_tip"));
        this.coucheSolAffectePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.coucheSolAffectePanel.add(coucheSolAffecte);

        this.substratumPanel = new JPanel(new BorderLayout());
        this.soilListPanel = new JPanel(new BorderLayout());
        // The enum source maps the Situation's boolean to the enum and back. isSubstratumAssigned
        // true gives YES and false gives NO. On write, only YES sets the flag to true; NO, or any
        // other value, sets it to false.
        UndoableRadioButton<SituationPropertyPanel.SubstratumAssigned>[] radioButtons = UndoableRadioButton.<SituationPropertyPanel.SubstratumAssigned>createRadioButtons(new UndoableEnumComponent.EnumSource<SituationPropertyPanel.SubstratumAssigned>() {
            @Override
            public SituationPropertyPanel.SubstratumAssigned getValue() {
                return getSituation().isSubstratumAssigned() ? SituationPropertyPanel.SubstratumAssigned.YES : SituationPropertyPanel.SubstratumAssigned.NO;
            }

            @Override
            public void setValue(SituationPropertyPanel.SubstratumAssigned value) {
                getSituation().setSubstratumAssigned(value == SituationPropertyPanel.SubstratumAssigned.YES);
            }
        }, SituationPropertyPanel.SubstratumAssigned.class, Resource.getLabel("modification_type_couche_affecte"));
        // The two array elements are assigned to these buttons by position. Their selection is
        // kept in step with the Situation through updateValueFromSource in update().
        this.substratumButton = radioButtons[0];
        this.substratumButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.soilListButton = radioButtons[1];
        this.soilListButton.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        this.substratumPanel.add(this.substratumButton, BorderLayout.WEST);
        this.soilListPanel.add(this.soilListButton, BorderLayout.WEST);
        // The choices are the soil layers the project returns when the panel is built. setValue
        // writes the chosen layer, null included, into the Situation, and changes the tooltip only
        // for a non-null layer.
        this.coucheSolAffecteComboBox = new UndoableComboBox<>(new UndoableComboBox.ObjectSource<SoilLayer>() {
            @Override
            public SoilLayer getValue() {
                return situation.getAssignedSoilLayer();
            }

            @Override
            public void setValue(SoilLayer value) {
                if (value != null) {
                    coucheSolAffecteComboBox.setToolTipText(value.getName());
                }
                situation.setAssignedSoilLayer(value);
            }
        }, ProjectUtils.getProject().getSoilLayers(), SoilLayer.class, Resource.getLabel("modification_couche_sol_affecte_circulaire_manuelle"));

        this.coucheSolAffecteComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
        // Wraps the combo box's default renderer with the soil-layer list renderer, so the current
        // renderer is kept as its base.
        this.coucheSolAffecteComboBox.setRenderer(new SoilLayerPropertyPanel.SoilLayerListRenderer(this.coucheSolAffecteComboBox.getRenderer()));
        this.jPanel_coucheSolAffecteComboBox = new JPanel(new BorderLayout());
        this.jPanel_coucheSolAffecteComboBox.setPreferredSize(new Dimension(40, this.getHeight()));
        // Sets the starting tooltip to the currently assigned layer's name. With no layer
        // assigned, the tooltip is left unset.
        if (situation.getAssignedSoilLayer() != null) {
            this.coucheSolAffecteComboBox.setToolTipText(situation.getAssignedSoilLayer().getName());
        }
        // The combo box can be used only while the substratum is not assigned. update() applies
        // the same rule again after the radio buttons are refreshed.
        this.coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
        this.jPanel_coucheSolAffecteComboBox.add(this.coucheSolAffecteComboBox, BorderLayout.CENTER);

        //Layout of the sub-panels
        meshLayoutMainPanel.add(startPoint_panel, new MeshLayout.MeshZone(0, 0, 9, 1));
        meshLayoutMainPanel.add(jPanel_startPointX, new MeshLayout.MeshZone(2, 1, 3, 1));
        meshLayoutMainPanel.add(jPanel_startPointY, new MeshLayout.MeshZone(5, 1, 3, 1));
        meshLayoutMainPanel.add(jPanel_startPointButton, new MeshLayout.MeshZone(8, 1, 1, 1));
        meshLayoutMainPanel.add(increment_panel, new MeshLayout.MeshZone(0, 2, 9, 1));
        meshLayoutMainPanel.add(jPanel_incrementX, new MeshLayout.MeshZone(2, 3, 3, 1));
        meshLayoutMainPanel.add(jPanel_incrementY, new MeshLayout.MeshZone(5, 3, 3, 1));
        meshLayoutMainPanel.add(angle_panel, new MeshLayout.MeshZone(0, 4, 9, 1));
        meshLayoutMainPanel.add(jPanel_angleH, new MeshLayout.MeshZone(2, 5, 3, 1));
        meshLayoutMainPanel.add(jPanel_angleV, new MeshLayout.MeshZone(5, 5, 3, 1));
        meshLayoutMainPanel.add(nombre_centre_panel, new MeshLayout.MeshZone(0, 6, 9, 1));
        meshLayoutMainPanel.add(jPanel_nombre_centreX, new MeshLayout.MeshZone(2, 7, 3, 1));
        meshLayoutMainPanel.add(jPanel_nombre_centreY, new MeshLayout.MeshZone(5, 7, 3, 1));
        meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 8, 9, 1));
        meshLayoutMainPanel.add(incrementRayon_panel, new MeshLayout.MeshZone(0, 9, 4, 1));
        meshLayoutMainPanel.add(this.incrementRayon_spinner_panel, new MeshLayout.MeshZone(4, 9, 2, 1));
        meshLayoutMainPanel.add(nombreIncrementRayon_panel, new MeshLayout.MeshZone(0, 10, 4, 1));
        meshLayoutMainPanel.add(this.nombreIncrementRayon_spinner_panel, new MeshLayout.MeshZone(4, 10, 2, 1));
        meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 9, 1));
        meshLayoutMainPanel.add(abscisse_limite_panel, new MeshLayout.MeshZone(0, 12, 4, 1));
        meshLayoutMainPanel.add(this.abscisse_limite_spinner_panel, new MeshLayout.MeshZone(4, 12, 2, 1));
        meshLayoutMainPanel.add(abscisse_limite_button, new MeshLayout.MeshZone(6, 12, 1, 1));
        meshLayoutMainPanel.add(autoCircularSearchType_panel, new MeshLayout.MeshZone(0, 14, 3, 1));
        meshLayoutMainPanel.add(autoCircularSearchTypeComboBox_panel, new MeshLayout.MeshZone(3, 14, 6, 1));
        // This separator is added after the row-14 inputs but still lands on row 13, because each
        // MeshZone names its own row and the order of the add calls does not set the position.
        meshLayoutMainPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshLayout.MeshZone(0, 13, 9, 1));

        // Shows the rows for the type the combo box displays at construction. After this, only the
        // combo's setValue and update() change which rows are visible.
        displaySearchTypeInput((CircularSearchType) this.manCircularSearchTypeComboBox.getSelectedItem2());

        final JScrollPane jScrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 20, 30);
        jScrollPane.setBorder(null);
        // The titled border goes on this panel itself, while the inner scroll pane has its border
        // removed on the line above.
        this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));

        manCircularSurfacePropPanel.add(jScrollPane, BorderLayout.CENTER);

        this.add(manCircularSurfacePropPanel);

        // Sets the error borders and tooltips once before any edit, so that missing values show as
        // soon as the panel is first displayed.
        updateBordersAndTooltips();

        //circular surface count
        GUIFactory.PJLabel countLabel = new GUIFactory.PJLabel(new ReadOnlyLabelModel() {
            public String getText() {
                return (Resource.getLabel("nombre_surfaces_susceptibles") + " : " + situation.getStandardResultManager().getPotentialFailureSurfaceCount());
            }
        });

        countLabel.setVerticalAlignment(GUIFactory.PJLabel.TOP);
        countLabel.setPreferredSize(new Dimension(320, 20));
        countLabel.setMinimumSize(new Dimension(320, 20));
        final JPanel jPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel.add(countLabel);
        countLabel.setFont(new Font(this.getFont().getName(), Font.ITALIC, this.getFont().getSize()));
        countLabel.setForeground(Color.GRAY);
        // Placed in the center of mainPanel, under the grid that occupies the north slot.
        mainPanel.add(jPanel, BorderLayout.CENTER);

        // Created here but registered only in addNotify. Because it is global, it sees key events
        // for the whole window, so it acts only when the focus owner is one of this panel's own
        // inputs.
        tabCycleDispatcher = new KeyEventDispatcher() {

            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                // The dispatcher is registered globally while this panel is displayed; once a
                // different project is open it also unregisters itself on the next key event and
                // lets the event pass through.
                if (project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Shift+Tab and any other shifted key pass through unchanged, so backward focus
                // traversal is left to the normal mechanism.
                if (e.isShiftDown()) {
                    return false;
                }
                // Only the key press of Tab is handled. Returning true consumes the event, so
                // normal traversal does not move the focus a second time after it has been sent
                // back to startPointXField.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB) {
                    // Tab on the last visible input cycles back to the first field
                    if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == pointPassageButton) {
                        startPointXField.requestFocusInWindow();
                        return true;
                    }
                    // In tangent mode with the substratum assigned, the combo box is disabled,
                    // which makes the soil-list radio button the last input that can take focus.
                    if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == soilListButton && coucheSolAffecteComboBox.isEnabled() == false) {
                        startPointXField.requestFocusInWindow();
                        return true;
                    }
                    // In tangent mode with a soil layer chosen, the enabled combo box is the last
                    // input.
                    if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == coucheSolAffecteComboBox) {
                        startPointXField.requestFocusInWindow();
                        return true;
                    }
                    
                    // The type is read from the Situation, not from the combo box. With
                    // FIRST_CIRCLE_INTERCEPTING_THE_SLOPE no type-specific rows are shown, so the
                    // search type combo is the last input.
                    if ((situation.getCircularSearchType() == CircularSearchType.FIRST_CIRCLE_INTERCEPTING_THE_SLOPE) && 
                            (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == manCircularSearchTypeComboBox)){
                        startPointXField.requestFocusInWindow();
                        return true;
                    }                   
                }

                // All other keys, and a Tab from any other input, are passed through to normal
                // dispatch.
                return false;
            }
        };
    }

    /**
     * Declared after the constructor but assigned inside it, so it is already set before addNotify
     * can run.
     */
    private final KeyEventDispatcher tabCycleDispatcher;

    @Override
    public void addNotify() {
        // Registration happens after the component becomes displayable. Each removeNotify removes
        // the same instance, so registrations follow the panel being shown and hidden.
        super.addNotify();
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabCycleDispatcher);
    }

    @Override
    public void removeNotify() {
        // Removed before super.removeNotify, so the dispatcher stops handling keys before the
        // panel's native resources are released.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabCycleDispatcher);
        super.removeNotify();
    }

    /**
     * Updates all borders and tooltips of this property panel.
     */
    private void updateBordersAndTooltips() {
        // A new DefaultControlSet is filled from the Situation on every call, so the borders show
        // the current errors only and nothing is carried over from an earlier check.
        ControlSet controlSet = getSituation().getControls(new DefaultControlSet());
        //Borders
        PropertyPanelUtils.updateBorder(startPointX_spinner_panel, getBackground(), controlSet, SituationManualCircularStartPointNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(startPointXField, controlSet, SituationManualCircularStartPointNotDefinedError.class);
        PropertyPanelUtils.updateBorder(startPointY_spinner_panel, getBackground(), controlSet, SituationManualCircularStartPointNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(startPointYField, controlSet, SituationManualCircularStartPointNotDefinedError.class);
        PropertyPanelUtils.updateBorder(incrementX_spinner_panel, getBackground(), controlSet, SituationManualCircularXIncrementNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(incrementXField, controlSet, SituationManualCircularXIncrementNotDefinedError.class);
        PropertyPanelUtils.updateBorder(incrementY_spinner_panel, getBackground(), controlSet, SituationManualCircularYIncrementNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(incrementYField, controlSet, SituationManualCircularYIncrementNotDefinedError.class);
        // The count fields react to two classes each, not defined and null count. A blank field
        // and a zero count therefore both mark the border.
        PropertyPanelUtils.updateBorder(nombre_centreX_spinner_jPanel, getBackground(), controlSet, SituationManualCircularXCenterCountNotDefinedError.class, SituationManualCircularNullXCenterCountError.class);
        PropertyPanelUtils.updateTooltip(nombreCentresXField, controlSet, SituationManualCircularXCenterCountNotDefinedError.class, SituationManualCircularNullXCenterCountError.class);
        PropertyPanelUtils.updateBorder(nombre_centreY_spinner_jPanel, getBackground(), controlSet, SituationManualCircularYCenterCountNotDefinedError.class, SituationManualCircularNullYCenterCountError.class);
        PropertyPanelUtils.updateTooltip(nombreCentresYField, controlSet, SituationManualCircularYCenterCountNotDefinedError.class, SituationManualCircularNullYCenterCountError.class);
        PropertyPanelUtils.updateBorder(nombreIncrementRayon_spinner_panel, getBackground(), controlSet, SituationManualCircularIncrementOnRadiusCountNotDefinedError.class, SituationManualCircularNullIncrementOnRadiusCountError.class);
        PropertyPanelUtils.updateTooltip(nombreIncrementRayonField, controlSet, SituationManualCircularIncrementOnRadiusCountNotDefinedError.class, SituationManualCircularNullIncrementOnRadiusCountError.class);
        PropertyPanelUtils.updateBorder(incrementRayon_spinner_panel, getBackground(), controlSet, SituationCircularIncrementOnRadiusNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(incrementRayonField, controlSet, SituationCircularIncrementOnRadiusNotDefinedError.class);
        PropertyPanelUtils.updateBorder(abscisse_limite_spinner_panel, getBackground(), controlSet, SituationCircularLimitEmergenceAbscissaNotDefinedError.class, SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);
        PropertyPanelUtils.updateTooltip(abscisseLimiteField, controlSet, SituationCircularLimitEmergenceAbscissaNotDefinedError.class, SituationCircularLimitEmergenceAbscissaOutsideXMaxError.class);
        // The passage-point X field checks three classes: not defined, below the X minimum and
        // above the X maximum. The Y field checks only not defined.
        PropertyPanelUtils.updateBorder(pointPassageX_spinner_panel, getBackground(), controlSet, SituationCircularImposedPassagePointNotDefinedError.class, SituationCircularImposedPassagePointXOutsideXMinError.class, SituationCircularImposedPassagePointXOutsideXMaxError.class);
        PropertyPanelUtils.updateTooltip(pointPassageXField, controlSet, SituationCircularImposedPassagePointNotDefinedError.class, SituationCircularImposedPassagePointXOutsideXMinError.class, SituationCircularImposedPassagePointXOutsideXMaxError.class);
        PropertyPanelUtils.updateBorder(pointPassageY_spinner_panel, getBackground(), controlSet, SituationCircularImposedPassagePointNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(pointPassageYField, controlSet, SituationCircularImposedPassagePointNotDefinedError.class);
        // The soil-layer combo box shows the tangent-mode error when no layer is defined. The
        // border is drawn on its wrapper panel, which is in the grid only in tangent mode.
        PropertyPanelUtils.updateBorder(jPanel_coucheSolAffecteComboBox, getBackground(), controlSet, SituationCircularTangentModeSoilLayerNotDefinedError.class);
        PropertyPanelUtils.updateTooltip(coucheSolAffecteComboBox, controlSet, SituationCircularTangentModeSoilLayerNotDefinedError.class);
    }

    /**
     * Returns true if the property panel is correct.
     * @return true if the property panel is correct
     */
    @Override
    public boolean isCorrect() {
        // The panel counts as correct while some stage of the current project still holds this
        // exact Situation instance. The check is an identity scan over every stage and each of its
        // situations, so an equal but different object does not count.
        for (Stage stage : ProjectUtils.getProject().getStages()) {
            for (Situation situation1 : stage.getSituations()) {
                if (situation1 == situation) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Allows to display the inputs of the research type defined in arguments
     * @param searchType the support type imposed or on top of layer
     */
    private void displaySearchTypeInput(CircularSearchType searchType) {
        // Every branch calls clearLayout first, so switching types never leaves the other mode's
        // rows on the grid. The passage-point mode uses only row 16, while tangent mode fills rows
        // 15 to 17.
        switch (searchType) {
            case IMPOSED_PASSAGE_POINT:
                clearLayout();
                meshLayoutMainPanel.add(this.jPanel_pointPassageX, new MeshLayout.MeshZone(2, 16, 3, 1));
                meshLayoutMainPanel.add(this.jPanel_pointPassageY, new MeshLayout.MeshZone(5, 16, 3, 1));
                meshLayoutMainPanel.add(this.jPanel_pointPassageButton, new MeshLayout.MeshZone(8, 16, 1, 1));
                break;
            case CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER:
                clearLayout();
                meshLayoutMainPanel.add(coucheSolAffectePanel, new MeshLayout.MeshZone(0, 15, 3, 1));
                meshLayoutMainPanel.add(substratumPanel, new MeshLayout.MeshZone(3, 15, 3, 1));
                meshLayoutMainPanel.add(soilListPanel, new MeshLayout.MeshZone(3, 16, 3, 1));
                meshLayoutMainPanel.add(this.jPanel_coucheSolAffecteComboBox, new MeshLayout.MeshZone(3, 17, 6, 1));
                break;
            // Any other search type, including FIRST_CIRCLE_INTERCEPTING_THE_SLOPE, shows no extra
            // rows. This matches the Tab dispatcher treating the search type combo as the last
            // input for that type.
            default:
                clearLayout();
                break;
        }
        meshLayoutMainPanel.revalidate();
    }

    /**
     * Remove all the inputs from the property panel
     */
    private void clearLayout() {
        // Container.remove does nothing for a component that is not currently a child, so every
        // optional row can be removed on each call, whichever mode is shown.
        meshLayoutMainPanel.remove(jPanel_pointPassageX);
        meshLayoutMainPanel.remove(jPanel_pointPassageY);
        meshLayoutMainPanel.remove(jPanel_pointPassageButton);
        meshLayoutMainPanel.remove(coucheSolAffectePanel);
        meshLayoutMainPanel.remove(substratumPanel);
        meshLayoutMainPanel.remove(soilListPanel);
        meshLayoutMainPanel.remove(jPanel_coucheSolAffecteComboBox);
        meshLayoutMainPanel.revalidate();
    }

    /**
     * Allows to update the panel
     */
    @Override
    public void update() {
        meshLayoutMainPanel.revalidate();

        incrementRayonField.updateValueFromSource();
        abscisseLimiteField.updateValueFromSource();
        // The displayed type is captured before updateValueFromSource overwrites the combo's
        // selection. Comparing the two then detects a type change made outside this combo box.
        final CircularSearchType displayedSearchType = manCircularSearchTypeComboBox.getSelectedItem2();
        manCircularSearchTypeComboBox.updateValueFromSource();
        // The inputs are swapped only when the search type has changed, so that a refresh keeps
        // the focus in the field being edited.
        if (situation.getCircularSearchType() != displayedSearchType) {
            displaySearchTypeInput(situation.getCircularSearchType());
        }
        pointPassageXField.updateValueFromSource();
        pointPassageYField.updateValueFromSource();
        // The soil-layer combo box and the radio buttons are refreshed before the enable rule is
        // applied, so the rule uses the substratum flag as it stands now.
        coucheSolAffecteComboBox.updateValueFromSource();
        substratumButton.updateValueFromSource();
        this.coucheSolAffecteComboBox.setEnabled(!situation.isSubstratumAssigned());
        // With the combo box enabled and showing a layer, that layer is written back into the
        // Situation. For example, with the substratum not assigned and layer A selected, the
        // Situation is set to A. With no selection, nothing is written.
        if (this.coucheSolAffecteComboBox.isEnabled() && this.coucheSolAffecteComboBox.getSelectedItem2() != null) {
            situation.setAssignedSoilLayer((SoilLayer) this.coucheSolAffecteComboBox.getSelectedItem2());
        }
        // The remaining fields are refreshed in the same order as the keyboard chain. Their values
        // come straight from the Situation, whichever tool or dialog last changed it.
        startPointXField.updateValueFromSource();
        startPointYField.updateValueFromSource();
        incrementXField.updateValueFromSource();
        incrementYField.updateValueFromSource();
        angleHField.updateValueFromSource();
        angleVField.updateValueFromSource();
        nombreCentresXField.updateValueFromSource();
        nombreCentresYField.updateValueFromSource();
        nombreIncrementRayonField.updateValueFromSource();

        //Redraw borders of invalid properties if necessary
        updateBordersAndTooltips();

        // Repaints after the borders change so the new error colours show at once. The count label
        // is redrawn with its current text.
        repaint();
    }
}
