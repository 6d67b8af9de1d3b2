package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.propertypanel.PropertyPanel.ANGLE_DECIMAL_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.METER_DECIMAL_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.VISIBILITY_FOCUS_LISTENER;

import java.awt.Color;
import javax.swing.JTabbedPane;
import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.NailUtils;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealReinforcement;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;
import evrilio.talren.gui.undo.ConcreteNailDeletionEdit;
import evrilio.talren.gui.wizard.AbstractImportWizard;
import java.awt.BorderLayout;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.AnchorUtils;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.soilaction.StripUtils;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.NullTabPreviewPainter;
import evrilio.talren.gui.undo.ConcreteAnchorAdditionEdit;
import evrilio.talren.gui.undo.ConcreteAnchorDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStripAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStripDeletionEdit;
import evrilio.talren.gui.undo.ConcreteStrutAdditionEdit;
import evrilio.talren.gui.undo.ConcreteStrutDeletionEdit;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.EnumFieldWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.FieldWorker;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.ImportReport;
import evrilio.talren.gui.wizard.AbstractImportWizard.ImportWorker.NumberFieldWorker;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Collections;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.NailFamily;
import evrilio.talren.business.soilaction.ReinforcementFamily;
import evrilio.talren.business.soilaction.StripFamily;
import evrilio.talren.business.soilaction.StrutFamily;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;
import evrilio.talren.gui.undo.RealReinforcementToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import java.awt.CardLayout;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Reinforceable;
import evrilio.talren.gui.tool.Tool;
import java.awt.GridLayout;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.file.Language;
import evrilio.talren.file.ReinforcementDatabase;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import javax.swing.Timer;
import org.jdesktop.swingx.border.DropShadowBorder;
import evrilio.common.MeshLayout;
import evrilio.talren.business.NailWizardable;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;
import evrilio.talren.gui.wizard.EurocodeNailWizard;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import javax.swing.JCheckBox;
import evrilio.talren.business.AnchorWizardable;
import evrilio.talren.gui.wizard.EurocodeAnchorWizard;
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.RealAnchorNullAngleWarning;
import evrilio.talren.business.control.RealAnchorNullLengthError;
import evrilio.talren.business.control.RealAnchorNullTrWarning;
import evrilio.talren.business.soilaction.WeightingType;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.talren.business.control.ConcreteStripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.ConcreteStripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.ConcreteStripNullMu0Warning;
import evrilio.talren.business.control.ConcreteStripNullMu1Warning;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.control.StripFamilyNegativeAngleWarning;
import evrilio.talren.business.control.StripFamilyNullLengthError;
import evrilio.talren.business.control.StripFamilyNullTrWarning;
import evrilio.talren.business.control.StripFamilyNullWidthWarning;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import evrilio.talren.business.control.RealStrutNullTrWarning;
import evrilio.talren.business.control.StrutFamilyNullTrWarning;

/**
 * Panel recapitulating the important input data in a concrete reinforcement
 *
 */
@SuppressWarnings("serial")
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    /**
     * The <code>tabbedPane</code> contains the nail tab, the anchor tab, the strip tab
     * and the strut tab.
     */
    private final JTabbedPane tabbedPane;

    private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
    /**
     * Project cards and database cards take the base panel's project and database colors, so both
     * kinds of panel share one color scheme.
     */
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;

    /** Color of button panel to display that the reinforcements in the panel are in the database */
    private static final Color REINFORCEMENT_DATABASE_COLOR = OBJECT_DATABASE_COLOR;

    private static final int IMPORT_EXPORT_BUTTON_PANEL_HEIGHT = 35;
    private static final int REINFORCEMENT_COMBO_BOX_HEIGHT = 25;

    private static final int LABEL_WIDTH = 3; //number of cells alloted to a label
    private static final int SPINNER_WIDTH2 = 2; //number of cells alloted to a spinner set at half layout width
   
    /**
     * The import worker for the nails table
     */
    private static final AbstractImportWizard.ImportWorker<ConcreteNail> NAIL_IMPORT_WORKER = new AbstractImportWizard.ImportWorker<ConcreteNail>() {
        // True when the project already holds at least one concrete nail, counted by the
        // ConcreteNail class only.
        public boolean objectsExist() {
            return ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteNail.class) > 0;
        }

        // Removes every existing nail from the project. Each deletion is performed by doo() and
        // the returned edit is registered with the undo manager, so every removal can be undone on
        // its own.
        public void removeObjects(ImportReport importReport) {
            for (ConcreteNail concreteNail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class))
                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(concreteNail).doo());
        }

        // Every imported object starts as a RealNail with the next generated nail name. The casts
        // to RealNail and RealReinforcement in the field workers below rely on this; a
        // ConcreteNail of another class would make them throw ClassCastException.
        public ConcreteNail createObject(ImportReport importReport) {
            return new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
        }

        // Adding goes through an undoable edit, like removal, so the import can be stepped back
        // nail by nail.
        public void addObject(ConcreteNail object, ImportReport importReport) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit(object).doo());
        }

        // The main frame is refreshed once, after all objects have been added, rather than after
        // each one.
        public void finalizeImport(ImportReport importReport) {
            MainFrame.getMainFrame().updateAll();
        }
        
        // The array mixes workers typed on ConcreteReinforcement and on ConcreteNail, so it is
        // built as a raw FieldWorker array and the unchecked conversion is suppressed. Each worker
        // is handed the imported nail as its object.
        @SuppressWarnings("unchecked")
        @Override
        public FieldWorker<ConcreteNail>[] getFieldWorkers() {
            // A new array is built on each call, when the method runs rather than when this worker
            // is created. This is why the field workers can be declared further down: by the time
            // the method is called, class initialization has set every one of them. Copying these
            // references into a static array field at this point would capture nulls. Flags come
            // just before the value they govern: tr_donnee before tr2, rsc_calcule before rsc.
            return new FieldWorker[] { REINFORCEMENT_NAME_FIELD_WORKER, REINFORCEMENT_X_FIELD_WORKER,
                                       REINFORCEMENT_Y_FIELD_WORKER, NAIL_LENGTH_FIELD_WORKER,
                                       REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                                       REINFORCEMENT_ANGLE_FIELD_WORKER,
                                       REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                                       REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER,
                                       NAIL_TR_PRECALCULATED_FIELD_WORKER,
                                       REINFORCEMENT_TR_FIELD_WORKER,
                                       NAIL_BAR_DIAMETER_FIELD_WORKER, NAIL_ELASTICAL_LIMIT_FIELD_WORKER,
                                       NAIL_RSC_CALCULATED_WITH_QS_FIELD_WORKER, NAIL_RSC_FIELD_WORKER,
                                       NAIL_EQUIVALENT_RADIUS_FIELD_WORKER,
                                       NAIL_CALCULATION_RULE_FIELD_WORKER, NAIL_VARIABLE_SHEAR_FIELD_WORKER,
                                       NAIL_IMPOSED_SHEAR_FIELD_WORKER, NAIL_TENSILE_CALCULATION_MODE_FIELD_WORKER,
                                       NAIL_PLASTICIZATION_MOMENT_FIELD_WORKER, NAIL_EI_FIELD_WORKER,
                                       NAIL_SHEAR_CALCULATION_MODE_FIELD_WORKER, NAIL_CRITICAL_ANGLE_FIELD_WORKER };
        }
    };

    //
    // Field workers for the import facility
    //

    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_NAME_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("nom");
            }
            // The name is taken exactly as read, with no formatting or trimming.
            public String formatValue(String value) {
                return value;
            }
            // The name field works on any RealReinforcement, so it also applies to nails.
            public ConcreteReinforcement setValueOnObject(String value, ConcreteReinforcement object,
                                                          AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setName(value);
                return object;
            }
        };

    /**
     * The x coordinate is read in meters with the meter formatter shared with the property panel.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_X_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("x");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setPointX(value);
                // Marks x as user-entered, so an imported coordinate counts as given data, the
                // same as one typed by hand.
                object.setPointXEntered(true);
                return object;
            }
        };

    /**
     * The y coordinate is read in meters, like x.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_Y_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("y");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setPointY(value);
                // Marks y as user-entered, the same way as x.
                object.setPointYEntered(true);
                return object;
            }
        };

    /**
     * The nail length is read in meters.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_LENGTH_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("longueur");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setLength(value);
                return object;
            }
        };

    /**
     * The horizontal spacing is read in meters.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("espacement_horizontal");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setHorizontalSpacing(value);
                return object;
            }
        };

    /**
     * The angle is read with the angle formatter, not the meter one.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_ANGLE_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("angle");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setAngle(value);
                return object;
            }
        };

    /**
     * The spread base width is read in meters.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("larg_base_diff");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.METER_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setSpreadBaseWidth(value);
                return object;
            }
        };

    /**
     * The spread angle is read with the angle formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("angle_diff");
            }
            protected Formatter getFormatter() {
                return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setSpreadAngle(value);
                return object;
            }
        };

    /**
     * Boolean flag stating whether tr is given directly. The import does not enforce any link
     * between this flag and the tr2 value.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_TR_PRECALCULATED_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.BooleanFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("tr_donnee");
            }
            protected ConcreteNail setValueOnObject(boolean value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                object.setTrPrecalculated(value);
                return object;
            }
        };

    /**
     * tr2 is parsed with the two-decimal formatter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteReinforcement> REINFORCEMENT_TR_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteReinforcement>() {
            public String getName() {
                return Resource.getLabel("tr2");
            }
            protected Formatter getFormatter() {
                return GUIFactory.DECIMAL_FORMATTER_00;
            }
            protected ConcreteReinforcement setValueOnObject(double value, ConcreteReinforcement object,
                                                             AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealReinforcement) object).setTr(value);
                return object;
            }
        };

    /**
     * The bar diameter is parsed with three decimals.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_BAR_DIAMETER_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("diametre_barre");
            }
            protected Formatter getFormatter() {
                return GUIFactory.DECIMAL_FORMATTER_000;
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setBarDiameter(value);
                return object;
            }
        };

    /**
     * The formatter comes from the parameter descriptor, so the import reads the elastic limit the
     * same way its field helper displays it.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_ELASTICAL_LIMIT_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("limite_elastique");
            }
            protected Formatter getFormatter() {
                return ParameterDescriptor.NAIL_ELASTICAL_LIMIT.getFieldHelper().getFieldFormatter();
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setElasticalLimit(value);
                return object;
            }
        };

    /**
     * Boolean flag stating whether rsc is calculated with qs. The rsc value is imported
     * separately, and this worker does not check it against the flag.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_RSC_CALCULATED_WITH_QS_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.BooleanFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("rsc_calcule");
            }
            protected ConcreteNail setValueOnObject(boolean value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                object.setRscCalculatedWithQs(value);
                return object;
            }
        };

    /**
     * The grout resistance formatter is taken from its parameter descriptor.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_RSC_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("rsc");
            }
            protected Formatter getFormatter() {
                return ParameterDescriptor.NAIL_GROUT_RESISTANCE.getFieldHelper().getFieldFormatter();
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setRsc(value);
                return object;
            }
        };

    /**
     * The equivalent radius is parsed with three decimals, like the bar diameter.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_EQUIVALENT_RADIUS_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("rayon_equivalent2");
            }
            protected Formatter getFormatter() {
                return GUIFactory.DECIMAL_FORMATTER_000;
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setEquivalentRadius(value);
                return object;
            }
        };

    /**
     * The accepted values are exactly the constants of NailCalculationRule, as returned by
     * values().
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_CALCULATION_RULE_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.EnumFieldWorker<ConcreteNail, NailCalculationRule>() {
            public String getName() {
                return Resource.getLabel("regle_calcul");
            }
            protected ConcreteNail setValueOnObject(NailCalculationRule value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                object.setCalculationRule(value);
                return object;
            }
            protected NailCalculationRule[] getEnumValues() {
                return NailCalculationRule.values();
            }
        };

    /**
     * Boolean flag for variable shear. The imposed shear value is read by its own worker whatever
     * this flag holds.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_VARIABLE_SHEAR_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.BooleanFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("cisaillement_variable2");
            }
            protected ConcreteNail setValueOnObject(boolean value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                object.setVariableShear(value);
                return object;
            }
        };

    /**
     * The imposed shear formatter comes from its parameter descriptor.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_IMPOSED_SHEAR_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("rcis2");
            }
            protected Formatter getFormatter() {
                return ParameterDescriptor.NAIL_IMPOSED_SHEAR.getFieldHelper().getFieldFormatter();
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setImposedShear(value);
                return object;
            }
        };

    /**
     * The accepted values are all CalculationMode constants. This enum is also used for the shear
     * calculation mode.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_TENSILE_CALCULATION_MODE_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.EnumFieldWorker<ConcreteNail, CalculationMode>() {
            public String getName() {
                return Resource.getLabel("calcul_traction");
            }
            protected ConcreteNail setValueOnObject(CalculationMode value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setTensileCalculationMode(value);
                return object;
            }
            protected CalculationMode[] getEnumValues() {
                return CalculationMode.values();
            }
        };

    /**
     * The plasticization moment formatter is taken from its parameter descriptor.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_PLASTICIZATION_MOMENT_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("moment");
            }
            protected Formatter getFormatter() {
                return ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT.getFieldHelper().getFieldFormatter();
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setPlasticizationMoment(value);
                return object;
            }
        };

    /**
     * EI uses the rigidity descriptor's formatter. The label is the variant without a unit.
     */
    private static final AbstractImportWizard.ImportWorker.FieldWorker<ConcreteNail> NAIL_EI_FIELD_WORKER =
        new AbstractImportWizard.ImportWorker.NumberFieldWorker<ConcreteNail>() {
            public String getName() {
                return Resource.getLabel("ei_pas_unite");
            }
            protected Formatter getFormatter() {
                return ParameterDescriptor.NAIL_RIGIDITY.getFieldHelper().getFieldFormatter();
            }
            protected ConcreteNail setValueOnObject(double value, ConcreteNail object,
                                                    AbstractImportWizard.ImportWorker.ImportReport importReport) {
                ((RealNail) object).setEi(value);
                return object;
            }
        };

    /* IMPORT FOR NAIL */

    private static final FieldWorker<ConcreteNail>
            NAIL_SHEAR_CALCULATION_MODE_FIELD_WORKER = new EnumFieldWorker<ConcreteNail, CalculationMode>() {
        @Override
        public String getName() {
            return Resource.getLabel("calcul_cisaillement");
        }

        @Override
        protected ConcreteNail setValueOnObject(CalculationMode value,
                ConcreteNail object,
                ImportReport importReport) {
            ((RealNail) object).setShearCalculationMode(value);
            return object;
        }

        @Override
        protected CalculationMode[] getEnumValues() {
            // Accepted imported values are limited to the CalculationMode constants.
            return CalculationMode.values();
        }
    };

    private static final FieldWorker<ConcreteNail>
            NAIL_CRITICAL_ANGLE_FIELD_WORKER = new NumberFieldWorker<ConcreteNail>() {
        @Override
        public String getName() {
            return Resource.getLabel("angle_critique_pas_unite");
        }

        @Override
        protected Formatter getFormatter() {
            return PropertyPanel.ANGLE_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteNail setValueOnObject(double value, ConcreteNail object, ImportReport importReport) {
            ((RealNail) object).setCriticalAngle(value);
            return object;
        }
    };

    /* IMPORT FOR ANCHOR */

    private static final ImportWorker<ConcreteAnchor> ANCHOR_IMPORT_WORKER = new ImportWorker<ConcreteAnchor>() {
        @Override
        public boolean objectsExist() {
            // This returns true only when the project already holds at least one anchor.
            return ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteAnchor.class) > 0;
        }

        @Override
        public void removeObjects(ImportReport importReport) {
            for (ConcreteAnchor concreteAnchor : ProjectUtils.getProject()
                    .getConcreteReinforcements(ConcreteAnchor.class)) {
                // Each removal is applied by doo() and then registered as its own undo edit.
                // Undoing a replace-import therefore restores deleted anchors one edit at a time.
                MainFrame.getMainFrame()
                        .getUndoManager()
                        .addEdit(new ConcreteAnchorDeletionEdit(concreteAnchor)
                                .doo());
            }
        }

        @Override
        public ConcreteAnchor createObject(ImportReport importReport) {
            // The object is created with the next generated anchor name but is not yet in the
            // project. It only joins the project when addObject registers its addition edit.
            return new RealAnchor(ProjectUtils.getProject(),
                    AnchorUtils.generateNextAnchorName());
        }

        @Override
        public void addObject(ConcreteAnchor object, ImportReport importReport) {
            // The addition is performed by doo() and recorded on the undo manager, so each
            // imported anchor can be undone.
            MainFrame.getMainFrame()
                    .getUndoManager()
                    .addEdit(new ConcreteAnchorAdditionEdit(object).doo());
        }

        @Override
        public void finalizeImport(ImportReport importReport) {
            // The main frame is refreshed once, after all objects have been added, instead of
            // after every addition.
            MainFrame.getMainFrame().updateAll();
        }

        @Override
        @SuppressWarnings("unchecked")
        public FieldWorker<ConcreteAnchor>[] getFieldWorkers() {
            // The array order fixes the sequence of fields the import works with. Anchors share
            // the common reinforcement fields and add grouted and ungrouted lengths, calculation
            // rule and rqs.
            return new FieldWorker[]{REINFORCEMENT_NAME_FIELD_WORKER,
                    REINFORCEMENT_X_FIELD_WORKER,
                    REINFORCEMENT_Y_FIELD_WORKER,
                    ANCHOR_GROUTED_LENGTH_FIELD_WORKER,
                    ANCHOR_UNGROUTED_LENGTH_FIELD_WORKER,
                    REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                    REINFORCEMENT_ANGLE_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER,
                    ANCHOR_CALCULATION_RULE_FIELD_WORKER,
                    ANCHOR_RQS_FIELD_WORKER,
                    REINFORCEMENT_TR_FIELD_WORKER};
        }
    };

    private static final FieldWorker<ConcreteAnchor>
            ANCHOR_GROUTED_LENGTH_FIELD_WORKER = new NumberFieldWorker<ConcreteAnchor>() {
        @Override
        public String getName() {
            return Resource.getLabel("longueur_scellee");
        }

        @Override
        protected Formatter getFormatter() {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteAnchor setValueOnObject(double value,
                ConcreteAnchor object, ImportReport importReport) {
            ((RealAnchor) object).setGroutedLength(value);
            return object;
        }
    };

    private static final FieldWorker<ConcreteAnchor>
            ANCHOR_UNGROUTED_LENGTH_FIELD_WORKER = new NumberFieldWorker<ConcreteAnchor>() {
        @Override
        public String getName() {
            return Resource.getLabel("longueur_libre");
        }

        @Override
        protected Formatter getFormatter() {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteAnchor setValueOnObject(double value, ConcreteAnchor object, ImportReport importReport) {
            ((RealAnchor) object).setUngroutedLength(value);
            return object;
        }
    };

    private static final FieldWorker<ConcreteAnchor>
            ANCHOR_CALCULATION_RULE_FIELD_WORKER = new EnumFieldWorker<ConcreteAnchor, AnchorCalculationRule>() {
        @Override
        public String getName() {
            return Resource.getLabel("regle_calcul");
        }

        @Override
        protected ConcreteAnchor setValueOnObject(AnchorCalculationRule value,
                ConcreteAnchor object, ImportReport importReport) {
            ((RealAnchor) object).setCalculationRule(value);
            return object;
        }

        @Override
        protected AnchorCalculationRule[] getEnumValues() {
            // Accepted imported values are limited to the AnchorCalculationRule constants.
            return AnchorCalculationRule.values();
        }
    };

    private static final FieldWorker<ConcreteAnchor>
            ANCHOR_RQS_FIELD_WORKER = new NumberFieldWorker<ConcreteAnchor>() {
        @Override
        public String getName() {
            return Resource.getLabel("rqs");
        }

        @Override
        protected Formatter getFormatter() {
            // The formatter comes from the anchor grout resistance parameter descriptor, so
            // imported rqs values are read with the same format as that parameter's field.
            return ParameterDescriptor.ANCHOR_GROUT_RESISTANCE.getFieldHelper().getFieldFormatter();
        }

        @Override
        protected ConcreteAnchor setValueOnObject(
                double value, ConcreteAnchor object, ImportReport importReport) {
            ((RealAnchor) object).setRqs(value);
            return object;
        }
    };

    /* IMPORT FOR STRIP */

    private static final ImportWorker<ConcreteStrip> STRIP_IMPORT_WORKER = new ImportWorker<ConcreteStrip>() {
        @Override
        public boolean objectsExist() {
            // This returns true only when the project already holds at least one strip.
            return ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteStrip.class) > 0;
        }

        @Override
        public void removeObjects(ImportReport importReport) {
            for (ConcreteStrip concreteStrip : ProjectUtils.getProject()
                    .getConcreteReinforcements(ConcreteStrip.class)) {
                // Each strip is deleted through its own undoable edit, applied immediately by
                // doo().
                MainFrame.getMainFrame()
                        .getUndoManager()
                        .addEdit(new ConcreteStripDeletionEdit(concreteStrip)
                                .doo());
            }
        }

        @Override
        public ConcreteStrip createObject(ImportReport importReport) {
            // The strip gets the next generated name here but is only added to the project later,
            // by addObject.
            return new RealStrip(ProjectUtils.getProject(),
                    StripUtils.generateNextStripName());
        }

        @Override
        public void addObject(ConcreteStrip object, ImportReport importReport) {
            MainFrame.getMainFrame()
                    .getUndoManager()
                    .addEdit(new ConcreteStripAdditionEdit(object).doo());
        }

        @Override
        public void finalizeImport(ImportReport importReport) {
            MainFrame.getMainFrame().updateAll();
        }

        @Override
        @SuppressWarnings("unchecked")
        public FieldWorker<ConcreteStrip>[] getFieldWorkers() {
            // Strips add length and width among the common fields, with the traction calculation
            // mode last.
            return new FieldWorker[]{REINFORCEMENT_NAME_FIELD_WORKER,
                    REINFORCEMENT_X_FIELD_WORKER,
                    REINFORCEMENT_Y_FIELD_WORKER,
                    STRIP_LENGTH_FIELD_WORKER,
                    STRIP_WIDTH_FIELD_WORKER,
                    REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                    REINFORCEMENT_ANGLE_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER,
                    REINFORCEMENT_TR_FIELD_WORKER,
                    STRIP_CALCULATION_MODE_FIELD_WORKER
            };
        }
    };

    private static final FieldWorker<ConcreteStrip>
            STRIP_LENGTH_FIELD_WORKER = new NumberFieldWorker<ConcreteStrip>() {
        @Override
        public String getName() {
            return Resource.getLabel("longueur");
        }

        @Override
        protected Formatter getFormatter() {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteStrip setValueOnObject(double value, ConcreteStrip object, ImportReport importReport) {
            ((RealStrip) object).setLength(value);
            return object;
        }
    };

    private static final FieldWorker<ConcreteStrip>
            STRIP_WIDTH_FIELD_WORKER = new NumberFieldWorker<ConcreteStrip>() {
        @Override
        public String getName() {
            return Resource.getLabel("largeur_bande");
        }

        @Override
        protected Formatter getFormatter() {
            return PropertyPanel.METER_DECIMAL_FORMATTER;
        }

        @Override
        protected ConcreteStrip setValueOnObject(double value, ConcreteStrip object, ImportReport importReport) {
            ((RealStrip) object).setWidth(value);
            return object;
        }
    };

    private static final FieldWorker<ConcreteStrip>
            STRIP_CALCULATION_MODE_FIELD_WORKER = new EnumFieldWorker<ConcreteStrip, CalculationMode>() {
        @Override
        public String getName() {
            return Resource.getLabel("calcul_traction");
        }

        @Override
        protected ConcreteStrip setValueOnObject(CalculationMode value,
                ConcreteStrip object,
                ImportReport importReport) {
            ((RealStrip) object).setCalculationMode(value);
            return object;
        }

        @Override
        protected CalculationMode[] getEnumValues() {
            return CalculationMode.values();
        }
    };

    /* IMPORT FOR STRUT */

    private static final ImportWorker<ConcreteStrut> STRUT_IMPORT_WORKER = new ImportWorker<ConcreteStrut>() {
        @Override
        public boolean objectsExist() {
            // This returns true only when the project already holds at least one strut.
            return ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteStrut.class) > 0;
        }

        @Override
        public void removeObjects(ImportReport importReport) {
            for (ConcreteStrut concreteStrut : ProjectUtils.getProject()
                    .getConcreteReinforcements(ConcreteStrut.class)) {
                // Each strut is deleted through its own undoable edit, applied immediately by
                // doo().
                MainFrame.getMainFrame()
                        .getUndoManager()
                        .addEdit(new ConcreteStrutDeletionEdit(concreteStrut)
                                .doo());
            }
        }

        @Override
        public ConcreteStrut createObject(ImportReport importReport) {
            // The strut gets the next generated name here but is only added to the project later,
            // by addObject.
            return new RealStrut(ProjectUtils.getProject(),
                    StrutUtils.generateNextStrutName());
        }

        @Override
        public void addObject(ConcreteStrut object, ImportReport importReport) {
            MainFrame.getMainFrame()
                    .getUndoManager()
                    .addEdit(new ConcreteStrutAdditionEdit(object).doo());
        }

        @Override
        public void finalizeImport(ImportReport importReport) {
            MainFrame.getMainFrame().updateAll();
        }

        @Override
        @SuppressWarnings("unchecked")
        public FieldWorker<ConcreteStrut>[] getFieldWorkers() {
            // Struts use only the fields common to all reinforcements and have no type-specific
            // ones.
            return new FieldWorker[]{REINFORCEMENT_NAME_FIELD_WORKER,
                    REINFORCEMENT_X_FIELD_WORKER,
                    REINFORCEMENT_Y_FIELD_WORKER,
                    REINFORCEMENT_HORIZONTAL_SPACING_FIELD_WORKER,
                    REINFORCEMENT_ANGLE_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_BASE_WIDTH_FIELD_WORKER,
                    REINFORCEMENT_SPREAD_ANGLE_FIELD_WORKER,
                    REINFORCEMENT_TR_FIELD_WORKER
            };
        }
    };

    /**
     * Shows the tab of the kind of the given reinforcement and selects it there. Nothing changes
     * for null.
     */
    public void setSelectedReinforcement(ConcreteReinforcement concreteReinforcement) {
        if (concreteReinforcement == null || tabbedPane == null) {
            return;
        }
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            ReinforcementTab<?, ?> tab = (ReinforcementTab<?, ?>) tabbedPane.getComponentAt(i);
            if (tab.getConcreteReinforcementClass().isInstance(concreteReinforcement)) {
                tabbedPane.setSelectedIndex(i);
                tab.selectProjectReinforcement(concreteReinforcement);
                return;
            }
        }
    }

    /**
     * Updates every reinforcement tab from the project.
     */
    public void update() {
        if (tabbedPane == null) {
            return;
        }
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            ((ReinforcementTab<?, ?>) tabbedPane.getComponentAt(i)).update();
        }
    }

    /**
     * The panel shows the project's reinforcements and the database, whatever the project holds.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    /**
     * Constructor when no object is preselected.
     */
    public ReinforcementPropertyPanel() {
        // A null reinforcement means the panel opens with no reinforcement preselected.
        this(null);
    }

    /**
     * Constructor for the reinforcement property panel.
     *
     * @param concreteReinforcement the preselected reinforcement, or {@code null}
     */
    public ReinforcementPropertyPanel(ConcreteReinforcement concreteReinforcement) {
        super();

        // In LT mode the panel shows only a centred italic notice instead of the reinforcement
        // tabs. No preselection or listener is set up in that case.
        if (Launcher.isLtMode()) {
            // tabbedPane is final, so it must be assigned on both branches. In LT mode it stays
            // null, and any other code that uses it has to allow for that.
            tabbedPane = null;
            JLabel notAvailable = new JLabel(Resource.getLabel("non_dispo_talren_lt"));
            notAvailable.setHorizontalAlignment(JLabel.CENTER);
            notAvailable.setFont(notAvailable
                    .getFont()
                    .deriveFont(Font.ITALIC));

            JPanel panel = new BackButtonAndTitlePanel(GUIFactory.createLabel("renforcements_titre", "renforcements"), null);
            panel.add(notAvailable);

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                    Resource.getLabel("propriete_projet")));

            add(panel);
        } else {
            tabbedPane = new JTabbedPane();
            // The client property replaces the look-and-feel's tab preview with
            // NullTabPreviewPainter.
            tabbedPane.putClientProperty("lafwidgets.tabbedpanePreviewPainter", new NullTabPreviewPainter());

            JPanel panel = new BackButtonAndTitlePanel(GUIFactory.createLabel("renforcements_titre", "renforcements"), null);

            int nb0, nb1;

            // nb0 and nb1 are reused for every tab, so each pair must be reassigned before its
            // label is built.
            nb0 = ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteNail.class);
            nb1 = ProjectUtils.getProject()
                    .getCompiledReinforcementCount(SingleNail.class);
            // The tab label is HTML so that the &rArr; entity renders as an arrow. nb0 counts the
            // reinforcements as the user defined them, and nb1 counts the single reinforcements
            // they compile into. With 3 defined nails compiling to 12 singles the label reads
            // "Clous (3 ⇒ 12)". When the two counts match it reads "(3)", and with no nails it
            // shows no count at all.
            tabbedPane.addTab("<html>" + Resource.getLabel("clous")
                    + (nb0 > 0 ? nb0 != nb1 ? " (" + nb0 + " &rArr; " + nb1 + ")" : " (" + nb0 + ")" : "") + "</html>", null, new NailTab(),
                    Resource.getLabel("clous"));

            nb0 = ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteAnchor.class);
            nb1 = ProjectUtils.getProject()
                    .getCompiledReinforcementCount(SingleAnchor.class);
            tabbedPane.addTab("<html>" + Resource.getLabel("tirants")
                    + (nb0 > 0 ? nb0 != nb1 ? " (" + nb0 + " &rArr; " + nb1 + ")" : " (" + nb0 + ")" : "") + "</html>", null,
                    new AnchorTab(), Resource.getLabel("tirants"));

            nb0 = ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteStrip.class);
            nb1 = ProjectUtils.getProject()
                    .getCompiledReinforcementCount(SingleStrip.class);
            tabbedPane.addTab("<html>" + Resource.getLabel("bandes")
                    + (nb0 > 0 ? nb0 != nb1 ? " (" + nb0 + " &rArr; " + nb1 + ")" : " (" + nb0 + ")" : "") + "</html>", null, new StripTab(),
                    Resource.getLabel("bandes"));

            nb0 = ProjectUtils.getProject()
                    .getConcreteReinforcementCount(ConcreteStrut.class);
            nb1 = ProjectUtils.getProject()
                    .getCompiledReinforcementCount(SingleStrut.class);
            tabbedPane.addTab("<html>" + Resource.getLabel("butons")
                    + (nb0 > 0 ? nb0 != nb1 ? " (" + nb0 + " &rArr; " + nb1 + ")" : " (" + nb0 + ")" : "") + "</html>", null, new StrutTab(),
                    Resource.getLabel("butons"));

            panel.add(tabbedPane, BorderLayout.CENTER);

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                    Resource.getLabel("propriete_projet")));

            add(panel);
            // The preselection is applied before the change listener is attached, so choosing the
            // initial tab does not reach TabbedPaneChangeListener. Swapping these two lines would
            // let that listener react to the constructor's own selection.
            setSelectedReinforcement(concreteReinforcement);
            tabbedPane.addChangeListener(new TabbedPaneChangeListener());
        }
    }

    /**
     * The state of the reinforcement, either project-defined, or database-defined.
     */
    private enum State {
        /**
         * The reinforcement is currently defined in the project.
         */
        REINFORCEMENT_PROJECT_SELECTED,

        /**
         * The reinforcement is currently defined in the application database.
         */
        REINFORCEMENT_DATABASE_SELECTED
    }

    /**
     * Tab holding the project and database reinforcement lists of one kind side by side. CR is the
     * project type and RR the database type. Only one side is active at a time, tracked by State,
     * and a CardLayout shows the fields of the current selection.
     */
    private abstract class ReinforcementTab<CR extends ConcreteReinforcement,
            RR extends RealReinforcement> extends JPanel {
        private State currentState;

        /** Labels of reinforcement fields */
        private final String[] labels;

        /** The reinforcements in project for this tab */
        private GUIFactory.PJComboBox<CR> reinforcementsFromProjectComboBox;

        /** The reinforcements in the database for this tab */
        private GUIFactory.PJComboBox<RR> reinforcementsFromDatabaseComboBox;

        /** Button to add a new standard reinforcement */
        private final JButton addReinforcementButton;

        /** Button to duplicate a reinforcement */
        private final JButton duplicateReinforcementButton;

        /** Button to transform a reinforcement into a family */
        private final JButton transformToFamilyButton;

        /** Button to delete a reinforcement */
        private final JButton deleteReinforcementButton;

        /** Button to delete all reinforcements of the same type as the selected reinforcement */
        private final JButton deleteAllReinforcementButton;

        /** Button to import reinforcements the selected format */
        private final JButton importButton;

        /** Button to delete a reinforcement or a family from the database */
        private final JButton deleteReinforcementDatabaseButton;

        /** Button to import reinforcements from the database to the project*/
        private final JButton import2ProjectButton;

        /** Button to export reinforcements from the project to the database */
        private final JButton export2DatabaseButton;

        /** Panel containing the import button */
        private final JPanel import2ProjectButtonPanel;

        /** Panel containing the export button */
        private final JPanel export2DatabaseButtonPanel;

        /** Button to state that the edit fields are linked to a reinforcement in the project */
        private final JButton projectReinforcementButton;

        /** Label to state that the edit fields are linked to a reinforcement in the project */
        private final JLabel projectReinforcementLabel;

        /** Button to state that the edit fields are linked to a reinforcement in the database */
        private final JButton databaseReinforcementButton;

        /** Label to state that the edit fields are linked to a reinforcement in the database */
        private final JLabel databaseReinforcementLabel;

        /** Layout for the fields panel */
        private final SmartCardLayout smartCardLayout;

        /** Panel containing the fields of the edited reinforcement */
        private final JPanel reinforcementFieldsCardLayout;

        /** Panel decoration of the import button state showing if the reinforcements are in the project */
        private final JPanel connectProjectPanel;

        /** Panel decoration of the import button state showing if the reinforcements are in the database */
        private final JPanel connectDatabasePanel;

        /** Fields of empty reinforcement in the project */
        private final ReinforcementFields emptyProjectReinforcementFields;

        /** Fields of empty reinforcement in the database */
        private final ReinforcementFields emptyDatabaseReinforcementFields;

        /** Panel containing the reinforcements from database combo box */
        private final JPanel reinforcementsFromDatabaseComboBoxPanel;

        /** Panel containing the reinforcements from project combo box */
        private final JPanel reinforcementsFromProjectComboBoxPanel;

        /** Panel with reinforcements from database */
        private final JPanel reinforcementsFromDataBasePanel;

        /** Panel with reinforcements from project */
        private final JPanel reinforcementsFromProjectPanel;

        /**
         * Constructor of the ReinforcementTab.
         */
        public ReinforcementTab()
        {
            Border buttonsPanelBorder = BorderFactory.createLineBorder(Color.GRAY);

            emptyProjectReinforcementFields = createEmptyProjectReinforcementFields();
            emptyDatabaseReinforcementFields = createEmptyDatabaseReinforcementFields();

            setLayout(new BorderLayout());

            // Create labels
            labels = createReinforcementLabels();

            reinforcementsFromProjectPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectPanel.setBorder(buttonsPanelBorder);

            // Create a card layout to put the parameter panels (project and database)
            smartCardLayout = new SmartCardLayout();
            reinforcementFieldsCardLayout = new JPanel(smartCardLayout);

            reinforcementsFromDataBasePanel = new JPanel(new BorderLayout());
            reinforcementsFromDataBasePanel.setBorder(buttonsPanelBorder);

            Sequence<CR> concreteReinforcementsFromProject = getConcreteReinforcementsFromProject();
            // Array.newInstance builds an array of the concrete reinforcement class itself, since
            // a generic CR[] cannot be created directly; an empty project sequence gives an empty
            // combo box.
            reinforcementsFromProjectComboBox = GUIFactory.createComboBox(concreteReinforcementsFromProject.toArray((CR[]) Array.newInstance(getConcreteReinforcementClass(), concreteReinforcementsFromProject.size())));
            reinforcementsFromProjectComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromProjectComboBox.getRenderer()));
            reinforcementsFromProjectComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromProjectComboBox.setOpaque(true);

            CR selectedReinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
            if (selectedReinforcement != null)
            {
                reinforcementsFromProjectComboBox.setToolTipText(selectedReinforcement.getName());
            }

            // Panel containing the project combo box
            reinforcementsFromProjectComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromProjectComboBoxPanel.setOpaque(false);
            reinforcementsFromProjectComboBoxPanel.add(reinforcementsFromProjectComboBox, BorderLayout.CENTER);

            // Button to add a new reinforcement
            addReinforcementButton = GUIFactory.createButton(Image.getIcon("add_icon.png"), Resource.getLabel(labels[1]));

            // Button to duplicate an existing reinforcement
            duplicateReinforcementButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource.getLabel(labels[15]));

            // Button to transform the selected reinforcement into a family
            transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource.getLabel("transformer_famille"));

            // Button to delete the selected reinforcement
            deleteReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[3]));

            // Button to delete all reinforcements of the same type as the selected reinforcement
            deleteAllReinforcementButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"), Resource.getLabel(labels[16]));

            // Button to import reinforcements from the selected format
            importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource.getLabel(labels[19]));

            // Button to import current reinforcement in the project
            import2ProjectButton = GUIFactory.createButton(Resource.getLabel("importer_bouton"), Image.getIcon("import_icon.png"), Resource.getLabel(labels[5]));

            // Button to export selected reinforcements to the database
            export2DatabaseButton = GUIFactory.createButton(Resource.getLabel("exporter_bouton"), Image.getIcon("export_icon.png"), Resource.getLabel(labels[7]));

            // Panel containing the import button
            import2ProjectButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            import2ProjectButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            import2ProjectButtonPanel.setOpaque(false);
            import2ProjectButtonPanel.add(import2ProjectButton);

            // Panel containing the export button
            export2DatabaseButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            export2DatabaseButtonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
            export2DatabaseButtonPanel.setOpaque(false);
            export2DatabaseButtonPanel.add(export2DatabaseButton);

            // Colored left borders marking the project side and the database side
            connectProjectPanel = new JPanel();
            connectProjectPanel.setOpaque(false);
            connectProjectPanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_PROJECT_COLOR));
            connectDatabasePanel = new JPanel();
            connectDatabasePanel.setOpaque(false);
            connectDatabasePanel.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 0, REINFORCEMENT_DATABASE_COLOR));

            // Project button text, with the reinforcement count and the compiled count when they differ
            int projectCount = getConcreteReinforcementsFromProject().size();
            int compiledProjectCount = getCompiledReinforcementCountFromProject();
            // The count shows as "(n)" when every project reinforcement compiles to one item, and
            // as "(n ⇒ m)" when the compiled count differs, for example 3 families compiling to 12
            // items show "(3 ⇒ 12)"; with no reinforcements nothing is appended.
            String projectButtonText = "<html>" + Resource.getLabel(labels[8]) + (projectCount > 0 ? ((projectCount != compiledProjectCount) ? (" (" + projectCount + " &rArr; " + compiledProjectCount + ")") : (" (" + projectCount + ")")) : "") + "</html>";

            JPanel projectReinforcementPanel = new JPanel(new BorderLayout());
            projectReinforcementPanel.setOpaque(false);

            JPanel databaseReinforcementButtonPanel = new JPanel(new BorderLayout());
            databaseReinforcementButtonPanel.setOpaque(false);

            JPanel projectReinforcementButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            projectReinforcementButtonPanel.setOpaque(false);
            projectReinforcementButton = GUIFactory.createButton(projectButtonText, Image.getIcon("project_icon.png"), Resource.getLabel(labels[9]));
            projectReinforcementButtonPanel.add(projectReinforcementButton);
            projectReinforcementLabel = new JLabel(projectButtonText);
            projectReinforcementLabel.setIcon(Image.getIcon("project_icon.png"));
            projectReinforcementLabel.setToolTipText(Resource.getLabel(labels[9]));
            projectReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            projectReinforcementButtonPanel.add(projectReinforcementLabel);

            databaseReinforcementButton = GUIFactory.createButton(Resource.getLabel(labels[10]), Image.getIcon("database_icon.png"), Resource.getLabel(labels[11]));
            JPanel dataBaseReinforcementButtonFlowLayoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            dataBaseReinforcementButtonFlowLayoutPanel.setOpaque(false);
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementButton);
            databaseReinforcementLabel = new JLabel(Resource.getLabel(labels[10]));
            databaseReinforcementLabel.setIcon(Image.getIcon("database_icon.png"));
            databaseReinforcementLabel.setToolTipText(Resource.getLabel(labels[11]));
            databaseReinforcementLabel.setBorder(BorderFactory.createEmptyBorder(3, 10, 0, 0));
            dataBaseReinforcementButtonFlowLayoutPanel.add(databaseReinforcementLabel);

            // Create border panel for project reinforcement combo box
            JPanel projectReinforcementButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            projectReinforcementButtonsPanel.setOpaque(false);
            projectReinforcementButtonsPanel.add(addReinforcementButton);
            projectReinforcementButtonsPanel.add(duplicateReinforcementButton);
            projectReinforcementButtonsPanel.add(transformToFamilyButton);
            projectReinforcementButtonsPanel.add(deleteReinforcementButton);
            projectReinforcementButtonsPanel.add(deleteAllReinforcementButton);
            projectReinforcementButtonsPanel.add(importButton);

            // Add tab components to the project part
            projectReinforcementPanel.add(projectReinforcementButtonsPanel, BorderLayout.EAST);
            projectReinforcementPanel.add(projectReinforcementButtonPanel, BorderLayout.WEST);
            reinforcementsFromProjectPanel.add(projectReinforcementPanel, BorderLayout.CENTER);
            reinforcementsFromProjectPanel.add(reinforcementsFromProjectComboBoxPanel, BorderLayout.SOUTH);

            JPanel importPanel = new JPanel(new BorderLayout());
            importPanel.setOpaque(false);
            importPanel.setPreferredSize(new Dimension(getWidth(), 35));
            importPanel.add(import2ProjectButtonPanel, BorderLayout.CENTER);
            importPanel.add(connectProjectPanel, BorderLayout.WEST);

            // Create reinforcements combobox
            reinforcementsFromDatabaseComboBox = GUIFactory.createComboBox(getReinforcementsFromDatabase());
            reinforcementsFromDatabaseComboBox.setOpaque(true);
            reinforcementsFromDatabaseComboBox.setRenderer(new ReinforcementComboBoxRenderer(reinforcementsFromDatabaseComboBox.getRenderer()));

            RR selectedDatabaseReinforcement = reinforcementsFromDatabaseComboBox.getSelectedItem2();
            if (selectedDatabaseReinforcement != null)
            {
                reinforcementsFromDatabaseComboBox.setToolTipText(selectedDatabaseReinforcement.getName());
            }

            // Button to delete the selected database reinforcement
            deleteReinforcementDatabaseButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource.getLabel(labels[13]));

            // Fill panel of database buttons
            JPanel databaseDeleteButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
            databaseDeleteButtons.setOpaque(false);
            databaseDeleteButtons.add(deleteReinforcementDatabaseButton);

            // Panel containing the database combo box
            reinforcementsFromDatabaseComboBoxPanel = new JPanel(new BorderLayout());
            reinforcementsFromDatabaseComboBox.setPreferredSize(new Dimension(getWidth(), 25));
            reinforcementsFromDatabaseComboBoxPanel.add(reinforcementsFromDatabaseComboBox, BorderLayout.SOUTH);
            reinforcementsFromDatabaseComboBoxPanel.setOpaque(false);

            JPanel exportPanel = new JPanel(new BorderLayout());
            exportPanel.setOpaque(false);
            exportPanel.setPreferredSize(new Dimension(getWidth(), 35));
            exportPanel.add(export2DatabaseButtonPanel, BorderLayout.CENTER);
            exportPanel.add(connectDatabasePanel, BorderLayout.WEST);

            // Fill reinforcement from database panel
            databaseReinforcementButtonPanel.add(dataBaseReinforcementButtonFlowLayoutPanel, BorderLayout.WEST);
            databaseReinforcementButtonPanel.add(databaseDeleteButtons, BorderLayout.EAST);
            reinforcementsFromDataBasePanel.add(databaseReinforcementButtonPanel, BorderLayout.NORTH);
            reinforcementsFromDataBasePanel.add(reinforcementsFromDatabaseComboBoxPanel, BorderLayout.CENTER);

            // Fill card layout with empty fields in the database and in the project
            reinforcementFieldsCardLayout.add(emptyDatabaseReinforcementFields, emptyDatabaseReinforcementFields.hashCode() + "");
            reinforcementFieldsCardLayout.add(emptyProjectReinforcementFields, emptyProjectReinforcementFields.hashCode() + "");

            // The state is set before configureLayoutForProjectReinforcement so that the layout is
            // configured for the project side; on an empty project the selected item passed in is
            // null.
            currentState = State.REINFORCEMENT_PROJECT_SELECTED;

            configureLayoutForProjectReinforcement(reinforcementsFromProjectComboBox.getSelectedItem2());

            // Add panels to property panel and show them
            add(reinforcementsFromProjectPanel, BorderLayout.NORTH);
            JPanel centerPanel = new JPanel(new BorderLayout());
            centerPanel.setBackground(MainFrame.LIGHT_BACKGROUND_COLOR);
            centerPanel.add(importPanel, BorderLayout.NORTH);
            centerPanel.add(reinforcementFieldsCardLayout, BorderLayout.CENTER);
            centerPanel.add(exportPanel, BorderLayout.SOUTH);
            add(reinforcementsFromDataBasePanel, BorderLayout.SOUTH);
            add(centerPanel, BorderLayout.CENTER);

            //=============================================================================================================
            // LISTENERS
            //=============================================================================================================
            projectReinforcementButton.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());
            projectReinforcementLabel.addMouseListener(new ReinforcementsFromProjectComboBoxMouseListener());

            // Listener to detect which element is selected from the reinforcements in the project combo box
            reinforcementsFromProjectComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Both states lead to the project state, so any selection change in the
                    // project combo box moves the panel to the project side, whatever side was
                    // active.
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                                break;

                        default:
                            break;
                    }
                }
            });

            // Listener to detect the click on a reinforcement of the project reinforcement combo box
            reinforcementsFromProjectComboBox.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Only a non-null selection selects its paintable and the matching
                    // modification tool; an empty combo box leaves the graphical panel untouched.
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement != null)
                    {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(reinforcement);
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementsFromProjectComboBox.getSelectedItem2()));
                    }
                }
            });

            databaseReinforcementButton.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());
            databaseReinforcementLabel.addMouseListener(new ReinforcementsFromDatabaseComboBoxMouseListener());

            // Listener to detect which element is selected from the reinforcements in the database combo box
            reinforcementsFromDatabaseComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Both states lead to the database state, so any selection change in the
                    // database combo box moves the panel to the database side.
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                                break;

                        default:
                            break;
                    }
                }
            });

            // Listener to detect the click on a reinforcement of the database reinforcement combo box
            reinforcementsFromDatabaseComboBox.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Database reinforcements are not drawn in the project, so clicking there
                    // clears the graphical selection and returns to the complete selection tool.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                }
            });

            /** action of addReinforcementButton in java.swing component */
            addReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel(labels[17]));
                    popupMenu.add(addSingleMenuItem);
                    addSingleMenuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            // Naming starts at count + 1 and increases until no project
                            // reinforcement has that name, so deletions that left gaps never
                            // produce a duplicate name.
                            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
                            String name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                            while (projectReinforcementAlreadyExisted(name))
                            {
                                nameNumber++;
                                name = Resource.getLabel(labels[14], new String[]{"%n", nameNumber + ""});
                            }
                            CR reinforcement = (CR) getNewReinforcementInstance(name);

                            // The edit's doo() applies the addition and returns the edit, which is
                            // then recorded for undo; the tool and selection are switched
                            // afterwards so that they refer to an object already in the project.
                            if (reinforcement instanceof RealNail)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealAnchor)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrip)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrut)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }

                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                        }
                    });

                    JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel(labels[18]));
                    popupMenu.add(addFamilyMenuItem);
                    addFamilyMenuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            int nameNumber = getConcreteReinforcementsFromProject().size() + 1;
                            String name = Resource.getLabel("famille_n", new String[]{"%n", nameNumber + ""});
                            while (projectReinforcementAlreadyExisted(name))
                            {
                                nameNumber++;
                                name = Resource.getLabel("famille_n", new String[]{"%n", nameNumber + ""});
                            }
                            // Families share the project numbering count but use their own name
                            // pattern; after adding one, the graphical selection is cleared and
                            // the complete selection tool is set instead of a modification tool.
                            CR reinforcement = (CR) getNewReinforcementFamilyInstance(name);

                            if (reinforcement instanceof NailFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((NailFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof AnchorFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((AnchorFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof StripFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((StripFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof StrutFamily)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((StrutFamily) reinforcement).doo());
                                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                                MainFrame.getMainFrame().updateAll();
                            }

                            // The new family is selected in the combo box only after updateAll,
                            // which refreshes the project content it lists.
                            reinforcementsFromProjectComboBox.setSelectedItem2(reinforcement);
                        }
                    });
                    popupMenu.show(addReinforcementButton, 0, addReinforcementButton.getHeight());
                }
            });

            /** action of duplicateReinforcementButton button in java.swing component */
            duplicateReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof RealNail)
                    {
                        // The clone is attached to the current project; the meaning of the boolean
                        // argument is not shown here.
                        RealNail nail = ((RealNail) reinforcement).cloneNail(ProjectUtils.getProject(), true);
                        nail.setName(NailUtils.generateNextNailName());
                        // The copy is offset one unit lower in Y so that it does not sit exactly
                        // on top of its source; it gets the next generated name of its type.
                        nail.setPointY(((RealNail) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit(nail).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(nail);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((CR) nail);

                    }
                    else if (reinforcement instanceof RealAnchor)
                    {
                        RealAnchor anchor = ((RealAnchor) reinforcement).cloneAnchor(ProjectUtils.getProject(), true);
                        anchor.setName(AnchorUtils.generateNextAnchorName());
                        anchor.setPointY(((RealAnchor) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit(anchor).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(anchor);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((CR) anchor);
                    }
                    else if (reinforcement instanceof RealStrip)
                    {
                        RealStrip strip = ((RealStrip) reinforcement).cloneStrip(ProjectUtils.getProject(), true);
                        strip.setName(StripUtils.generateNextStripName());
                        strip.setPointY(((RealStrip) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit(strip).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strip);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((CR) strip);
                    }
                    else if (reinforcement instanceof RealStrut)
                    {
                        RealStrut strut = ((RealStrut) reinforcement).cloneStrut(ProjectUtils.getProject(), true);
                        strut.setName(StrutUtils.generateNextStrutName());
                        strut.setPointY(((RealStrut) reinforcement).getPointY() - 1);
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit(strut).doo());
                        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(strut);
                        MainFrame.getMainFrame().updateAll();
                        reinforcementsFromProjectComboBox.setSelectedItem2((CR) strut);
                    }
                }
            });

            /** action of transformToFamilyButton button in java.swing component */
            transformToFamilyButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The selected item is cast to the real reinforcement type, so this action
                    // assumes the selection is a real reinforcement and not a family or null.
                    RR realReinforcement = (RR) reinforcementsFromProjectComboBox.getSelectedItem2();
                    ReinforcementFamily<?, ?> family = realReinforcement.transformToFamily();

                    // Orient the family increments along the segment closest to its initial point
                    List2<Segment> segments = new SmartList<Segment>(ProjectUtils.getProject().getSegments());
                    // With no segments the family keeps the increments given by transformToFamily.
                    if (!segments.isEmpty())
                    {
                        // Segments are sorted by distance to the family's initial point, so the
                        // first one is the nearest.
                        Collections.sort(segments, new Edge.EdgeDistanceComparator(family.getPointOperator().getInitialPoint()));
                        Segment bestSegment = segments.getFirst();
                        Point bestPoint = null;
                        // For a vertical segment the end with the lower Y is chosen; otherwise the
                        // end with the greater X is chosen. The angle then runs from the other end
                        // to that point.
                        if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX())
                        {
                            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY())
                            {
                                bestPoint = bestSegment.getPoint1();
                            }
                            else
                            {
                                bestPoint = bestSegment.getPoint2();
                            }
                        }
                        else
                        {
                            if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX())
                            {
                                bestPoint = bestSegment.getPoint1();
                            }
                            else
                            {
                                bestPoint = bestSegment.getPoint2();
                            }
                        }
                        double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment.getOtherPoint(bestPoint), bestPoint);
                        // The increment is the unit vector of that angle, truncated with the
                        // six-decimal formatter; for example, an angle of 0 gives (1, 0) and an
                        // angle of π/2 gives (0, 1).
                        family.getPointOperator().setXIncrement(Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                        family.getPointOperator().setYIncrement(Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
                    }

                    // One undoable edit replaces the real reinforcement by the family, so that
                    // undo restores the original object.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new RealReinforcementToFamilyConversionEdit(realReinforcement, family).doo());
                    MainFrame.getMainFrame().updateAll();

                    reinforcementsFromProjectComboBox.setSelectedItem2((CR) family);
                }
            });

            /** action of deleteReinforcementButton button in java.swing component */
            deleteReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof ConcreteAnchor)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit((ConcreteAnchor) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteNail)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit((ConcreteNail) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteStrip)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit((ConcreteStrip) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }
                    else if (reinforcement instanceof ConcreteStrut)
                    {
                        MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit((ConcreteStrut) reinforcement).doo());
                        MainFrame.getMainFrame().updateAll();
                    }

                    // The item is removed from the combo box after the deletion edit; if nothing
                    // is selected, no edit is made and removeItem receives null.
                    reinforcementsFromProjectComboBox.removeItem(reinforcement);
                }
            });

            /** action of deleteAllReinforcementButton button in java.swing component */
            deleteAllReinforcementButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The confirmation and the bulk deletion depend on the type of the selected
                    // item; with nothing selected the button does nothing.
                    CR reinforcement = reinforcementsFromProjectComboBox.getSelectedItem2();
                    if (reinforcement instanceof ConcreteAnchor)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_tirants"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            // Each reinforcement of the type is deleted by its own undoable edit,
                            // so undoing restores them one at a time; updateAll runs only once,
                            // after the loop.
                            for (ConcreteAnchor anchor : ProjectUtils.getProject().getConcreteReinforcements(ConcreteAnchor.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorDeletionEdit(anchor).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteNail)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_clous"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteNail nail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailDeletionEdit(nail).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteStrip)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_bandes"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteStrip strip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripDeletionEdit(strip).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                    else if (reinforcement instanceof ConcreteStrut)
                    {
                        int rep = JOptionPane.showConfirmDialog(
                            deleteAllReinforcementButton,
                            Resource.getLabel("voulez_vous_supprimer_tous_butons"),
                            Resource.getLabel("supprimer_tous_titre"),
                            JOptionPane.YES_NO_OPTION);

                        if (rep == JOptionPane.YES_OPTION)
                        {
                            for (ConcreteStrut strut : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrut.class))
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutDeletionEdit(strut).doo());
                            }

                            MainFrame.getMainFrame().updateAll();
                        }
                    }
                }
            });

            /** action of importButton button in java.swing component */
            importButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    JPopupMenu popupMenu = new JPopupMenu();
                    JMenuItem menuItem = new JMenuItem(Resource.getLabel(labels[20]), Image.getIcon("import_from_clipboard_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            new ClipboardImportWizard(getImportWorker());
                        }
                    });
                    popupMenu.add(menuItem);
                    menuItem = new JMenuItem(Resource.getLabel(labels[21]), Image.getIcon("import_from_text_icon.png"));
                    menuItem.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                            // When no directory has been used yet, null is passed so that the
                            // chooser opens at its default location.
                            File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);

                            FileChooser fileChooser = new FileChooser(
                                MainFrame.getMainFrame(),
                                Resource.getLabel("ouvrir_fichier"),
                                FileChooser.FileChooserType.OPEN_DIALOG,
                                lastDirectoryUsed,
                                new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER},
                                TalrenFileFilter.TXT_FILE_FILTER);
                            File selectedFile = fileChooser.getSelectedFile();
                            // A cancelled chooser yields null and no import wizard is opened.
                            if (selectedFile != null)
                            {
                                new TXTImportWizard(getImportWorker(), selectedFile);
                            }
                        }
                    });
                    popupMenu.add(menuItem);
                    popupMenu.show(importButton, 0, importButton.getHeight());
                }
            });

            /** action of deleteReinforcementDatabaseButton button in java.swing component */
            deleteReinforcementDatabaseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    RR reinforcementToRemove = reinforcementsFromDatabaseComboBox.getSelectedItem2();

                    // The item is removed from the database before it is removed from the combo
                    // box, so it must be read first while it is still selected.
                    removeDatabaseReinforcement(reinforcementToRemove);
                    reinforcementsFromDatabaseComboBox.removeItem(reinforcementToRemove);
                    MainFrame.getMainFrame().updateAll();
                    setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                }
            });

            /** action of import2ProjectButton button in java.swing component */
            import2ProjectButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                        case REINFORCEMENT_DATABASE_SELECTED:
                            // Both states import the item selected in the database combo box,
                            // cloned into the current project, so the database item stays
                            // unchanged.
                            RR reinforcement = cloneReinforcement(reinforcementsFromDatabaseComboBox.getSelectedItem2(), ProjectUtils.getProject(), false);
                            if (reinforcement instanceof RealNail)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteNailAdditionEdit((RealNail) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealNail) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealAnchor)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteAnchorAdditionEdit((RealAnchor) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealAnchor) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrip)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStripAdditionEdit((RealStrip) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrip) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }
                            else if (reinforcement instanceof RealStrut)
                            {
                                MainFrame.getMainFrame().getUndoManager().addEdit(new ConcreteStrutAdditionEdit((RealStrut) reinforcement).doo());
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((RealStrut) reinforcement);
                                MainFrame.getMainFrame().updateAll();
                            }

                            // The panel goes back to the project state after the project combo box
                            // points at the imported clone.
                            reinforcementsFromProjectComboBox.setSelectedItem2((CR) reinforcement);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
                            break;

                        default:
                            break;
                    }
                }
            });

            /** action of export2DatabaseButton button in java.swing component */
            export2DatabaseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    switch (currentState)
                    {
                        case REINFORCEMENT_PROJECT_SELECTED:
                            // Families are not exported, so the export ends here without changing
                            // state.
                            if (reinforcementsFromProjectComboBox.getSelectedItem2() instanceof CompoundReinforcement)
                            {
                                // Families are not exported to the database
                                return;
                            }

                            // The clone passes null as the project, which keeps the database copy
                            // separate from the project object.
                            RR reinforcement = cloneReinforcement((RR) reinforcementsFromProjectComboBox.getSelectedItem2(), null, false);
                            addDatabaseReinforcement(reinforcement);
                            reinforcementsFromDatabaseComboBox.addItem(reinforcement);
                            // The item added last is assumed to be at index count − 1, which holds
                            // only when the database count includes the new item and addItem
                            // appends it at the end.
                            reinforcementsFromDatabaseComboBox.setSelectedIndex(getDatabaseReinforcementCount() - 1);
                            MainFrame.getMainFrame().updateAll();
                            setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
                            break;

                        default:
                            break;
                    }
                }
            });

            // Listener catching the tab key to change the focus when the focus is on database reinforcement buton or export2database button
            // The dispatchKeyEvent method is called for every key event
            tabKeyDispatcher = new KeyEventDispatcher()
            {
                public boolean dispatchKeyEvent(KeyEvent e)
                {
                    // Unregister once another project is loaded
                    if (project != ProjectUtils.getProject())
                    {
                        // Removing itself from inside dispatchKeyEvent is what keeps a panel built
                        // for an earlier project from intercepting keys after a new one is loaded;
                        // returning false lets the event continue to the next dispatcher.
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                        return false;
                    }

                    // Shift+Tab is left untouched so backward focus traversal keeps its default
                    // order.
                    if (e.isShiftDown()) return false;

                    if (e.getID() == KeyEvent.KEY_RELEASED)
                    {
                        if (e.getKeyCode() == KeyEvent.VK_TAB)
                        {
                            // Only Tab released on the database reinforcement button or on the
                            // export button is redirected, wrapping focus back to the add button;
                            // the event is then consumed by returning true.
                            if ((KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == databaseReinforcementButton)
                                || (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == export2DatabaseButton))
                            {
                                addReinforcementButton.requestFocusInWindow();
                                return true;
                            }
                        }
                    }

                    return false; // Pass the KeyEvent to the next KeyEventDispatcher in the chain, or to the current focused component
                }
            };
        }

        private final KeyEventDispatcher tabKeyDispatcher;

        @Override
        public void addNotify()
        {
            super.addNotify();
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabKeyDispatcher);
        }

        @Override
        public void removeNotify()
        {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabKeyDispatcher);
            super.removeNotify();
        }

        /**
         * Wraps an existing renderer and only replaces the text, so the look of the wrapped
         * renderer is kept.
         */
        protected class ReinforcementComboBoxRenderer implements ListCellRenderer {
            private final ListCellRenderer renderer;

            public ReinforcementComboBoxRenderer(ListCellRenderer renderer) {
                this.renderer = renderer;
            }

            @Override
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cast assumes the wrapped renderer returns a JLabel, as the default list
                // renderer does.
                JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value,
                        index, isSelected, cellHasFocus);

                // Values that are not reinforcements keep the text set by the wrapped renderer.
                if (value instanceof ConcreteReinforcement) {
                    String string = ((ConcreteReinforcement) value).getName();
                    // Compound reinforcements get the localized family label before their name, so
                    // families stand out in the list and its tooltip.
                    if (value instanceof CompoundReinforcement) {
                        string = Resource.getLabel("famille") + " " + string;
                    }
                    label.setText(string);
                    label.setToolTipText(string);
                }

                return label;
            }
        }

        /**
         * @return the addReinforcementButton
         */
        public JButton getAddReinforcementButton() {
            return addReinforcementButton;
        }

        /**
         * @return the connectDatabasePanel
         */
        public JPanel getConnectDatabasePanel() {
            return connectDatabasePanel;
        }

        /**
         * @return the connectProjectPanel
         */
        public JPanel getConnectProjectPanel() {
            return connectProjectPanel;
        }

        /**
         * @return the currentState
         */
        public State getCurrentState() {
            return currentState;
        }

        /**
         * @return the databaseReinforcementButton
         */
        public JButton getDatabaseReinforcementButton() {
            return databaseReinforcementButton;
        }

        /**
         * @return the databaseReinforcementLabel
         */
        public JLabel getDatabaseReinforcementLabel() {
            return databaseReinforcementLabel;
        }

        /**
         * @return the deleteReinforcementButton
         */
        public JButton getDeleteReinforcementButton() {
            return deleteReinforcementButton;
        }

        /**
         * @return the deleteReinforcementDatabaseButton
         */
        public JButton getDeleteReinforcementDatabaseButton() {
            return deleteReinforcementDatabaseButton;
        }

        /**
         * @return the emptyDatabaseReinforcementFields
         */
        public ReinforcementFields getEmptyDatabaseReinforcementFields() {
            return emptyDatabaseReinforcementFields;
        }

        /**
         * @return the emptyProjectReinforcementFields
         */
        public ReinforcementFields getEmptyProjectReinforcementFields() {
            return emptyProjectReinforcementFields;
        }

        /**
         * @return the import2ProjectButton
         */
        public JButton getImport2ProjectButton() {
            return import2ProjectButton;
        }

        /**
         * @return the import2ProjectButtonPanel
         */
        public JPanel getImport2ProjectButtonPanel() {
            return import2ProjectButtonPanel;
        }

        /**
         * @return the export2DatabaseButton
         */
        public JButton getExport2DatabaseButton() {
            return export2DatabaseButton;
        }

        /**
         * @return the export2DatabaseButtonPanel
         */
        public JPanel getExport2DatabaseButtonPanel() {
            return export2DatabaseButtonPanel;
        }

        /**
         * @return the labels
         */
        public String[] getLabels() {
            return labels;
        }

        /**
         * @return the projectReinforcementButton
         */
        public JButton getProjectReinforcementButton() {
            return projectReinforcementButton;
        }

        /**
         * @return the projectReinforcementLabel
         */
        public JLabel getProjectReinforcementLabel() {
            return projectReinforcementLabel;
        }

        /**
         * @return the reinforcementFieldsCardLayout
         */
        public JPanel getReinforcementFieldsCardLayout() {
            return reinforcementFieldsCardLayout;
        }

        /**
         * @return the reinforcementsFromDatabaseComboBox
         */
        public GUIFactory.PJComboBox<RR> getReinforcementsFromDatabaseComboBox() {
            return reinforcementsFromDatabaseComboBox;
        }

        /**
         * @return the reinforcementsFromDatabaseComboBoxPanel
         */
        public JPanel getReinforcementsFromDatabaseComboBox_panel() {
            return reinforcementsFromDatabaseComboBoxPanel;
        }

        /**
         * @return the reinforcementsFromProjectComboBox
         */
        public GUIFactory.PJComboBox<CR> getReinforcementsFromProjectComboBox() {
            return reinforcementsFromProjectComboBox;
        }

        /**
         * @return the reinforcementsFromProjectComboBoxPanel
         */
        public JPanel getReinforcementsFromProjectComboBox_panel() {
            return reinforcementsFromProjectComboBoxPanel;
        }

        /**
         * @return the smartCardLayout
         */
        public SmartCardLayout getSmartCardLayout() {
            return smartCardLayout;
        }

        /**
         * @param currentState the currentState to set
         */
        protected void setCurrentState(State currentState) {
            // The state field is set before the switch so that mouseExited handlers reading
            // currentState see the new value. Each branch rebuilds the layout, the selection in
            // the graphical panel and the active tool for that side.
            this.currentState = currentState;
            switch (this.currentState) {
                case REINFORCEMENT_PROJECT_SELECTED:
                    configureLayoutForProjectReinforcement(reinforcementsFromProjectComboBox.getSelectedItem2());
                    // Only real reinforcements are Paintable here, so a compound selection clears
                    // the graphical selection instead of highlighting.
                    if (reinforcementsFromProjectComboBox.getSelectedItem2() instanceof RealReinforcement) {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) reinforcementsFromProjectComboBox.getSelectedItem2());
                    } else {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    }
                    // The tool depends on the selected project reinforcement, so subclasses can
                    // pick an editing tool per kind.
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(getReinforcementModificationToolClass(reinforcementsFromProjectComboBox.getSelectedItem2()));
                    break;
                case REINFORCEMENT_DATABASE_SELECTED:
                    configureLayoutForDatabaseReinforcement(reinforcementsFromDatabaseComboBox.getSelectedItem2());
                    // Database entries are not drawn in the project view, so the selection is
                    // cleared and the generic selection tool is used.
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    break;
                default:
            }
        }

        protected abstract AbstractImportWizard.ImportWorker<CR> getImportWorker();

        protected abstract ReinforcementFields createEmptyProjectReinforcementFields();

        protected abstract ReinforcementFields createEmptyDatabaseReinforcementFields();

        /**
         * Returns the tool class to activate when this project reinforcement is selected.
         */
        protected abstract Class<? extends Tool<? super RR>> getReinforcementModificationToolClass(CR reinforcement);

        protected void configureLayoutForProjectReinforcement(CR reinforcement) {
            // The empty card is shown only when nothing is selected and the project list is empty.
            // Most editing buttons are disabled then, but adding stays enabled so the first
            // reinforcement can be created.
            if ((reinforcement == null) && getConcreteReinforcementsFromProject().isEmpty()) {
                ((CardLayout) reinforcementFieldsCardLayout.
                        getLayout()).show(reinforcementFieldsCardLayout, "" + emptyProjectReinforcementFields.hashCode());
                addReinforcementButton.setEnabled(true);
                duplicateReinforcementButton.setEnabled(false);
                transformToFamilyButton.setEnabled(false);
                deleteReinforcementButton.setEnabled(false);
                deleteAllReinforcementButton.setEnabled(false);
                export2DatabaseButton.setEnabled(false);
                export2DatabaseButton.setVisible(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(null);
                reinforcementsFromProjectComboBox.setEnabled(false);
            } else {
                // Cards are keyed by the reinforcement's hash code as a string, so each
                // reinforcement gets its fields panel built once and reused on later selections.
                // Two objects with equal hash codes would share one card.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(createFields(reinforcement, true, REINFORCEMENT_PROJECT_COLOR), "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).
                        show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Exporting is blocked when a database entry with the same name exists, so names
                // stay unique in the database. Otherwise only real reinforcements may be exported;
                // compound families stay project-only.
                if (databaseReinforcementAlreadyExisted(reinforcement.getName())) {
                    export2DatabaseButton.setEnabled(false);
                } else {
                    export2DatabaseButton.setEnabled(reinforcement instanceof RealReinforcement);
                }
                export2DatabaseButton.setVisible(true);
                addReinforcementButton.setEnabled(true);
                // Duplicating and turning into a family apply only to real reinforcements; the
                // same test also sets their visibility further down.
                duplicateReinforcementButton.setEnabled(reinforcement instanceof RealReinforcement);
                transformToFamilyButton.setEnabled(reinforcement instanceof RealReinforcement);
                deleteReinforcementButton.setEnabled(true);
                deleteAllReinforcementButton.setEnabled(true);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromProjectComboBox.setToolTipText(reinforcement.getName());
                reinforcementsFromProjectComboBox.setEnabled(true);
            }
            // The rest of this method always runs, empty list or not. It marks the project side as
            // active: colored background, wider left border, label instead of button, and hides
            // the database-only controls.
            connectProjectPanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            // Empty border insets are top, left, bottom, right. The active side gets a left inset
            // of 5 and the inactive side 1, for example (0, 5, 5, 1) against (0, 1, 5, 1).
            reinforcementsFromProjectComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromDatabaseComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 1, 5, 1));
            projectReinforcementButton.setVisible(false);
            projectReinforcementLabel.setVisible(true);

            reinforcementsFromDataBasePanel.setBackground(getBackground());
            databaseReinforcementButton.setVisible(true);
            databaseReinforcementLabel.setVisible(false);
            import2ProjectButton.setVisible(false);
            connectDatabasePanel.setVisible(false);
            reinforcementsFromDatabaseComboBox.setEnabled(false);

            addReinforcementButton.setVisible(true);
            duplicateReinforcementButton.setVisible(reinforcement instanceof RealReinforcement);
            transformToFamilyButton.setVisible(reinforcement instanceof RealReinforcement);
            deleteReinforcementButton.setVisible(true);
            deleteAllReinforcementButton.setVisible(true);
            deleteReinforcementDatabaseButton.setVisible(false);
            reinforcementsFromProjectComboBox.setVisible(true);

            reinforcementsFromDatabaseComboBox.setVisible(false);
        }

        private void configureLayoutForDatabaseReinforcement(RR reinforcement) {
            // The empty database card is used only when there is no selection and the database
            // array has zero length.
            if ((reinforcement == null) && (getReinforcementsFromDatabase().length <= 0)) {

                ((CardLayout) reinforcementFieldsCardLayout.
                        getLayout()).show(reinforcementFieldsCardLayout, "" + emptyDatabaseReinforcementFields.hashCode());
                import2ProjectButton.setVisible(false);
                import2ProjectButton.setEnabled(false);
                deleteReinforcementDatabaseButton.setEnabled(false);
                reinforcementsFromDatabaseComboBox.setToolTipText(null);
                reinforcementsFromDatabaseComboBox.setEnabled(false);
            } else {
                // Same card cache as on the project side, keyed by hash code. A database
                // reinforcement is passed to createFields as CR with isProjectReinforcement false
                // and the database color, so one factory serves both sides.
                if (!smartCardLayout.containsCard("" + reinforcement.hashCode())) {
                    reinforcementFieldsCardLayout.add(
                            createFields((CR) reinforcement, false, REINFORCEMENT_DATABASE_COLOR),
                            "" + reinforcement.hashCode());
                }
                ((CardLayout) reinforcementFieldsCardLayout.getLayout()).
                        show(reinforcementFieldsCardLayout, "" + reinforcement.hashCode());
                // Importing is blocked when the project already holds a reinforcement with this
                // name, which keeps project names unique.
                if (projectReinforcementAlreadyExisted(
                        reinforcementsFromDatabaseComboBox.getSelectedItem2().getName())) {
                    import2ProjectButton.setEnabled(false);
                } else {
                    import2ProjectButton.setEnabled(true);
                }
                if (reinforcementsFromDatabaseComboBox.getSelectedItem2() != null) {
                    deleteReinforcementDatabaseButton.setEnabled(true);
                } else {
                    deleteReinforcementDatabaseButton.setEnabled(false);
                    reinforcementsFromDatabaseComboBox.setToolTipText(null);
                }
                import2ProjectButton.setVisible(true);
                reinforcementsFromDatabaseComboBox.setEnabled(true);
                reinforcementsFromDatabaseComboBox.setToolTipText(reinforcement.getName());
            }
            // Project editing buttons are always disabled and hidden while the database side is
            // active; only delete-from-database and import remain.
            addReinforcementButton.setEnabled(false);
            duplicateReinforcementButton.setEnabled(false);
            transformToFamilyButton.setEnabled(false);
            deleteReinforcementButton.setEnabled(false);
            deleteAllReinforcementButton.setEnabled(false);
            // Mirror of the project layout: the database side gets the color, the wider border and
            // the label, and the project controls are hidden.
            connectDatabasePanel.setVisible(true);
            reinforcementsFromProjectPanel.setBackground(getBackground());
            projectReinforcementButton.setVisible(true);
            projectReinforcementLabel.setVisible(false);
            reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            reinforcementsFromDatabaseComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 5, 5, 1));
            reinforcementsFromProjectComboBoxPanel.setBorder(
                    BorderFactory.createEmptyBorder(0, 1, 5, 1));
            databaseReinforcementButton.setVisible(false);
            databaseReinforcementLabel.setVisible(true);
            export2DatabaseButton.setVisible(false);
            connectProjectPanel.setVisible(false);
            reinforcementsFromProjectComboBox.setEnabled(false);

            addReinforcementButton.setVisible(false);
            duplicateReinforcementButton.setVisible(false);
            transformToFamilyButton.setVisible(false);
            deleteReinforcementButton.setVisible(false);
            deleteAllReinforcementButton.setVisible(false);
            deleteReinforcementDatabaseButton.setVisible(true);
            reinforcementsFromProjectComboBox.setVisible(false);

            reinforcementsFromDatabaseComboBox.setVisible(true);
        }

        protected abstract ReinforcementFields createFields(CR reinforcement,
                boolean isProjectReinforcement, Color color);

        protected abstract Sequence<CR> getConcreteReinforcementsFromProject();

        protected abstract Class<CR> getConcreteReinforcementClass();

        protected abstract int getCompiledReinforcementCountFromProject();

        protected abstract RR[] getReinforcementsFromDatabase();

        protected abstract boolean databaseReinforcementAlreadyExisted(String name);

        protected abstract boolean projectReinforcementAlreadyExisted(String name);

        protected abstract int getDatabaseReinforcementCount();

        protected abstract RR getNewReinforcementInstance(String name);

        protected abstract ReinforcementFamily<?, ?> getNewReinforcementFamilyInstance(String name);

        protected abstract void removeDatabaseReinforcement(int index);

        protected abstract void removeDatabaseReinforcement(RR reinforcement);

        protected abstract void addDatabaseReinforcement(RR database_reinforcement);

        /**
         * Copies a database reinforcement for the given source. The flag asks for a fresh default
         * name instead of the copied one.
         */
        protected abstract RR cloneReinforcement(
                RR reinforcement, Reinforceable source, boolean new_default_name);

        protected abstract String[] createReinforcementLabels();

        protected abstract void update();

        /**
         * Selects the given project reinforcement in the project list and shows its fields. The
         * caller, a tool, keeps its choice of tool and of selected paintable.
         */
        protected void selectProjectReinforcement(ConcreteReinforcement reinforcement) {
            if (getConcreteReinforcementClass().isInstance(reinforcement)) {
                reinforcementsFromProjectComboBox.setSelectedIndexWithoutNotifyingItemListeners(
                        ((DefaultComboBoxModel<?>) reinforcementsFromProjectComboBox.getModel()).getIndexOf(reinforcement));
                currentState = State.REINFORCEMENT_PROJECT_SELECTED;
                configureLayoutForProjectReinforcement(getConcreteReinforcementClass().cast(reinforcement));
            }
        }

        /**
         * Pressing the project combo box makes the project side active. Hovering only tints its
         * panel temporarily.
         */
        private class ReinforcementsFromProjectComboBoxMouseListener extends MouseAdapter {

            // switch component under the cursor
            @Override
            public void mousePressed(MouseEvent e) {
                setCurrentState(State.REINFORCEMENT_PROJECT_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // On exit the tint is kept only if the project side is the active one; otherwise
                // the panel goes back to the default background.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(REINFORCEMENT_PROJECT_COLOR);
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromProjectPanel.setBackground(getBackground());
                        break;
                    default:
                }
            }
        }

        /**
         * Database counterpart of the project listener: pressing activates the database side,
         * hovering tints it.
         */
        private class ReinforcementsFromDatabaseComboBoxMouseListener extends MouseAdapter {

            // switch component under the cursor
            @Override
            public void mousePressed(MouseEvent e) {
                setCurrentState(State.REINFORCEMENT_DATABASE_SELECTED);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Keeps the database tint after the cursor leaves only while the database side is
                // active.
                switch (currentState) {
                    case REINFORCEMENT_PROJECT_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(getBackground());
                        break;
                    case REINFORCEMENT_DATABASE_SELECTED:
                        reinforcementsFromDataBasePanel.setBackground(REINFORCEMENT_DATABASE_COLOR);
                        break;
                    default:
                }
            }
        }

        /**
         * Field editor for one reinforcement; a null reinforcement turns it into a placeholder
         * with a prompt message.
         */
        protected abstract class ReinforcementFields extends JPanel {
            
            protected final JPanel meshPanel;
            protected final CR reinforcement;
    
            protected final JButton helpButton_spread;
            protected final JPanel spreadLabel;

            protected final JPanel helpButtonsPanel;

            // Editable.
            protected final boolean editable;

            public ReinforcementFields(CR reinforcement,
                                       boolean editable,
                                       Color background) {
                // A single-cell grid makes the scroll pane fill the whole panel.
                super(new GridLayout(1, 1));

                this.reinforcement = reinforcement;
                this.editable = editable;

                // Spread.
                spreadLabel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
                helpButton_spread = GUIFactory.createButton(
                        "",
                        Image.getIcon("help_menu_icon.png"),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_la_diffusion"));
                helpButton_spread.addActionListener(
                        new HelpButtonAction(MainFrame.getMainFrame(), 
                        "aide_sur_la_diffusion", 
                        false, 
                        Image.getImage(((Config.getConfig().getLanguage() == Language.FRENCH) ? "butons_angle_diffusion.jpg" : "butons_angle_diffusion_en.jpg"))));
                // Shares the property panel's focus listener so the button takes part in the same
                // visibility handling as other fields.
                helpButton_spread.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                // Fin de spread.
                JPanel mainPanel = new JPanel(new BorderLayout());
                // A null layout means children placed here need explicit bounds.
                meshPanel = new JPanel(null); // Maillage en haut du panneau.
                mainPanel.add(meshPanel, BorderLayout.NORTH);
                JPanel bottomPanel = new JPanel(new BorderLayout());

                helpButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                helpButtonsPanel.add(helpButton_spread);

                bottomPanel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.NORTH);
                bottomPanel.add(helpButtonsPanel, BorderLayout.CENTER);
                // Nine pixels of top padding separate the help bar from the mesh area.
                bottomPanel.setBorder(BorderFactory.createEmptyBorder(9, 0, 0, 0));
                mainPanel.add(bottomPanel, BorderLayout.CENTER);

                JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(mainPanel, 
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                // Border removed because the panel draws its own titled border.
                scrollPane.setBorder(null);
                add(scrollPane);

                // The panel colour alone decides project versus database styling, so the two
                // colour constants must stay distinct; if they were equal, database panels would
                // be drawn as project panels and show the bottom help bar.
                if (background.equals(REINFORCEMENT_PROJECT_COLOR)) {
                    bottomPanel.setVisible(true);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(5, 4, 4, 4, background), BorderFactory.createRaisedBevelBorder())));
                    
                    // With no reinforcement, the project panel asks the user to create one.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_creer", "%s", getReinforcementString())));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                } else {
                    bottomPanel.setVisible(false);
                    setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(4, 4, 5, 4, background), BorderFactory.createRaisedBevelBorder())));
                    // With no reinforcement, the database panel asks the user to import one from
                    // the project instead of creating it.
                    if (reinforcement == null) {
                        JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                        messagePanel.add(new JLabel(Resource.getLabel("veuillez_importer_depuis_projet_vers_base_donne", "%s", getReinforcementString())));
                        mainPanel.add(messagePanel, BorderLayout.CENTER);
                    }
                }
            }

            public CR getReinforcement() {
                return reinforcement;
            }

            protected abstract void update();
            
            public abstract String getReinforcementString();
        }
    }
    /**
     * Nail tab of the panel. Its ConcreteNail type parameter covers both RealNail and NailFamily;
     * RealNail is the concrete single-nail type.
     */
    private class NailTab extends ReinforcementTab<ConcreteNail, RealNail> {

        private NailTab() {
        }
        
        @Override
        protected AbstractImportWizard.ImportWorker<ConcreteNail> getImportWorker() {
            return NAIL_IMPORT_WORKER;
        }

        @Override
        protected Sequence<ConcreteNail> getConcreteReinforcementsFromProject() {
            return ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class);
        }

        @Override
        protected Class<ConcreteNail> getConcreteReinforcementClass() {
            return ConcreteNail.class;
        }

        @Override
        protected int getCompiledReinforcementCountFromProject() {
            return ProjectUtils.getProject().getCompiledReinforcementCount(SingleNail.class);
        }

        @Override
        protected RealNail[] getReinforcementsFromDatabase() {
            return ReinforcementDatabase.getDatabase().getNails();
        }
        
        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // Name match is exact and case sensitive; the first hit returns.
            for (RealNail nail : ReinforcementDatabase.getDatabase().getNails()) {
                if (nail.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }
        
        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            // Same exact-name check against the project's concrete nails, families included.
            for (ConcreteNail nail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class)) {
                if (nail.getName().equals(name)) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        protected int getDatabaseReinforcementCount() {
            return ReinforcementDatabase.getDatabase().getNailCount();
        }

        @Override
        protected RealNail getNewReinforcementInstance(String name) {
            RealNail nail = new RealNail(ProjectUtils.getProject(), name);
            // New objects start at the panel's suggested point rather than the origin.
            nail.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return nail;
        }

        @Override
        protected NailFamily getNewReinforcementFamilyInstance(String name) {
            NailFamily nailFamily = new NailFamily(ProjectUtils.getProject());
            nailFamily.getNameOperator().setSchema(name);
            // A family places its first nail at the suggested point; the name is a schema, not a
            // final name.
            nailFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return nailFamily;
        }

        /**
         * Two removal overloads exist: by position in the database list, or by the nail object
         * itself.
         */
        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeNail(index);
        }

        @Override
        protected void removeDatabaseReinforcement(RealNail reinforcement) {
            ReinforcementDatabase.getDatabase().removeNail(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(RealNail reinforcement) {
            ReinforcementDatabase.getDatabase().addNail(reinforcement);
        }

        @Override
        protected RealNail cloneReinforcement(RealNail reinforcement, Reinforceable newReinforceable, boolean keepComments) {
            return reinforcement.cloneNail(newReinforceable, keepComments);
        }

        @Override
        protected ReinforcementFields createFields(ConcreteNail reinforcement, boolean editable, Color background) {
            return new NailFields(reinforcement, editable, background);
        }

        @Override
        protected String[] createReinforcementLabels() {
            // Index order is a contract with the base tab: update() reads indices 8 and 10 for the
            // project and database button texts, so entries must not be reordered, and the array
            // length must stay 22.
            String[] tab = new String[22];
            tab[0] = "add_new_nail";
            tab[1] = "add_new_nail_tip";
            tab[2] = "delete_project_nail";
            tab[3] = "delete_project_nail_tip";
            tab[4] = "export_2_project_nail";
            tab[5] = "export_2_project_nail_tip";
            tab[6] = "import_2_database_nail";
            tab[7] = "import_2_database_nail_tip";
            tab[8] = "clou_de_projet";
            tab[9] = "clou_de_projet_tip";
            tab[10] = "clou_de_base_donnee";
            tab[11] = "clou_de_base_donnee_tip";
            tab[12] = "delete_database_nail";
            tab[13] = "delete_database_nail_tip";
            tab[14] = "nouveau_clou";
            tab[15] = "dupliquer_clou";
            tab[16] = "supprimer_tous_clous";
            tab[17] = "ajouter_clou_seul";
            tab[18] = "ajouter_famille_clous";
            tab[19] = "importer_clous_depuis";
            tab[20] = "importer_clous_depuis_presse_papiers";
            tab[21] = "importer_clous_depuis_txt";
            
            return tab;
        }
        
        @Override
        protected void update() {
            // Clous.
            Sequence<ConcreteNail> reinforcements = getConcreteReinforcementsFromProject();        
            // An empty sequence clears the combo box rather than passing a zero-length array to
            // setNewValues.
            if (reinforcements.isEmpty()) {
                getReinforcementsFromProjectComboBox().removeAllItems();
            }
            else {
                getReinforcementsFromProjectComboBox().setNewValues(reinforcements.toArray(new ConcreteNail[reinforcements.size()]));
            }
            getReinforcementsFromProjectComboBox().revalidate();

            // Configure le layout en fonction du clou sélectionné.
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());
            
            // Update les NailFields affichés.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                // The card layout also holds the empty placeholder fields, which are not
                // NailFields and are skipped here.
                if (component instanceof NailFields) {
                    ((NailFields) component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();

            // Compte le nombre de clous du projet et de réseaux de clous.
            int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteNail.class);
            // Compiled count is of SingleNail instances, so a nail family contributes every nail
            // it generates; this is what makes it differ from count1.
            int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleNail.class);
            
            // Update les titres.
            tabbedPane.setTitleAt(0, "<html>" + Resource.getLabel("clous") + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");
            getProjectReinforcementButton().setText("<html>" + Resource.getLabel(getLabels()[8]) + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");
            getProjectReinforcementLabel().setText("<html>" + Resource.getLabel(getLabels()[8]) + ((count1 > 0) ? ((count1 != count2) ? (" (" + count1 + " &rArr; " + count2 + ")") : (" (" + count1 + ")")) : ("")) + "</html>");

            // Database count is the raw nail array length, with no compilation, so it has a single
            // number.
            int count =  getReinforcementsFromDatabase().length;

            getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + ((count > 0) ? (" (" + count +")") : ("")));
            getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + ((count > 0) ? (" (" + count + ")") : ("")));
        }
        
        @Override
        protected ReinforcementFields createEmptyProjectReinforcementFields() {
            // Placeholder shown when the project has no nails; update has nothing to refresh.
            return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {}
                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }
        
        @Override
        protected ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // Database placeholder, styled with the database colour so its help bar stays hidden.
            return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {}
                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_clou");
                }
            };
        }

        @Override
        protected Class<? extends Tool<? super RealNail>> getReinforcementModificationToolClass(ConcreteNail reinforcement) {
            // Only a RealNail can be edited with the nail tool; any other concrete nail, such as a
            // family, falls back to the general selection tool.
            return (reinforcement instanceof RealNail) ? NailModificationTool.class : CompleteSelectionTool.class;
        }
        /**
         * Builds and lays out every input of the nail tab. Each source below branches on the
         * runtime type. A RealNail is read and written directly. A NailFamily goes through the
         * matching operator, using its initial value or initial point.
         */
        private class NailFields extends ReinforcementTab<ConcreteNail, RealNail>.ReinforcementFields {
            /**
             * Stays null when the reinforcement is a single nail, so any use must be guarded by
             * the NailFamily check.
             */
            private final IntegerField familySizeField;
            private final UndoableTextField nameField;
            private final BlankableDoubleField xField;
            private final BlankableDoubleField yField;
            
            private final DoubleField lengthField;
            private final DoubleField spacingField;
            private final DoubleField angleField;
            private final DoubleField spreadWidthField;
            private final DoubleField spreadAngleField;
            private final DoubleField trField;
            private final DoubleField diameterField;
            private final DoubleField elasticLimitField;
            private final JButton sigmaLimOrTRWizardButton;
            private final DoubleField equivalentRadiusField;
            private final DoubleField rscField;
            private final DoubleField rcisField;            
            private final DoubleField momentField;
            private final DoubleField eiField;
            private final DoubleField criticalAngleField;
            /**
             * While this box is ticked, the Eurocode wizard button targets trField instead of
             * elasticLimitField.
             */
            private final UndoableCheckBox tr_checkbox;
            private final UndoableCheckBox rsc_checkbox;
            private final UndoableCheckBox shearForce_checkbox;

            private final UndoableEnumComboBox<QsOrigin> qsComboBox;
            private final UndoableEnumComboBox<NailCalculationRule> calculationRuleComboBox;
            private final UndoableEnumComboBox<CalculationMode> tensileCalculationModeComboBox;
            /**
             * Combobox to list the methods to calculate the shear force.
             */
            private final UndoableEnumComboBox<CalculationMode> shearCalculationModeComboBox;

            private final JButton assistantCisVariableBt;            
            private final JPanel  assistantCisVariableBtPanel;
            private final GUIFactory.PJLabel dynamic_DiameterLabel;
            private final GUIFactory.PJLabel dynamic_ElasticLimitLabel;
            
            private final JPanel trLabel;
            private final JPanel trSpinnerPanel;
            private final JPanel diameterLabel;
            private final JPanel diameterSpinnerPanel;
            private final JPanel elasticLimitLabel;
            private final JPanel elasticLimitSpinnerPanel;
            private final JPanel equivalentRadiusLabel;
            private final JPanel equivalentRadiusSpinnerPanel;
            private final JPanel rsc_label;
            private final JPanel rscSpinnerPanel;
            private final JPanel shearForce_checkbox_panel;
            private final JPanel tensileCalculationModeLabel;
            private final JPanel tensileCalculationModeComboBox_panel;
            private final JPanel rcisPanel;
            private final JPanel eiSpinnerPanel;
            private final JPanel resistanceLabel;
            private final JPanel plastificationMomentLabel;
            private final JPanel momentSpinnerPanel;
            private final JPanel eiLabel;
            private final JPanel shearCalculationModePanel;
            private final JPanel shearCalculationModeComboBox_panel;
            private final JPanel criticalAngleLabel;
            private final JPanel criticalAngleSpinnerPanel;
            private final JPanel rcisSpinnerPanel;
            private final JPanel lengthSpinnerPanel;
            private final JPanel spacingSpinnerPanel;
            private final JPanel spreadWidthSpinnerPanel;
            private final JPanel spreadAngleSpinnerPanel;

            private final JPanel xLabel;
            private final JPanel yLabel;
            private final JPanel lengthLabel;
            private final JPanel spacingLabel;
            private final JPanel angleLabel;
            private final JPanel spreadWidthLabel;
            private final JPanel spreadAngleLabel;
            private final JPanel qsClousLabel;
            private final JPanel calculationRuleLabel;

            private final JPanel nameFieldPanel;
            
            private final JPanel xSpinnerPanel;
            private final JPanel ySpinnerPanel;
            private final JPanel angleSpinnerPanel;
            /**
             * Button that opens a help figure on the shear force rule.
             */
            private final JButton helpButton_shearRule_TnulCcal;
            /**
             * Button that opens a help figure on the shear force rule.
             */
            private final JButton helpButton_shearRule_TcalCcal;
            /**
             * Button that opens a help figure on the critical angle.
             */
            private final JButton helpButton_angle;

            /**
             * Everything is built in a fixed order. A field must exist before an earlier field can
             * point to it with setNextComponent. The display helpers are called only once the
             * fields they toggle have been created.
             */
            public NailFields(ConcreteNail nail, final boolean editable, final Color background)
            {
                super(nail, editable, background);

                // The grid has 9 columns and 24 rows. Every separator below spans all 9 columns.
                meshPanel.setLayout(new MeshLayout(9, 24));

                // All three help buttons share one icon and differ only by tooltip, dialog key and
                // image.
                helpButton_shearRule_TnulCcal = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tnul_ccal"));
                helpButton_shearRule_TcalCcal = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tcal_ccal"));
                helpButton_angle = GUIFactory.createButton("", Image.getIcon(new String[] { "help_menu_icon.png" }),
                        Resource.getLabel("affiche_une_figure_d_aide_sur_angle_critique"));
                // The image file is picked from the configured language when the panel is built.
                // Any language other than French gets the "_en" variant, and changing the language
                // later does not change these images.
                helpButton_shearRule_TnulCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_le_regle_de_calcul_tnul_ccal", false,
                        Image.getImage((Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage4.jpg"
                                : "renforcement_clouage4_en.jpg"))));
                helpButton_shearRule_TcalCcal.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_le_regle_de_calcul_tcal_ccal", false,
                        Image.getImage((Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_clouage_tractioncal+cisaillementcal.jpg"
                                : "renforcement_clouage_tractioncal+cisaillementcal_en.jpg"))));
                helpButton_angle.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(),
                        "aide_sur_angle_critique", false,
                        Image.getImage((((Config.getConfig().getLanguage() == Language.FRENCH) ? "renforcement_clouage_3schemas.jpg"
                                : "renforcement_clouage_3schemas_en.jpg")))));

                // Focus on a help button goes through the same visibility listener as the inputs,
                // so the panel reacts the same way when tabbing through it.
                helpButton_shearRule_TnulCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_shearRule_TcalCcal.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                helpButton_angle.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

                helpButtonsPanel.add(helpButton_shearRule_TnulCcal);
                helpButtonsPanel.add(helpButton_shearRule_TcalCcal);
                helpButtonsPanel.add(helpButton_angle);

                // Shared by every PaintableSelectorFocusListener below. It allows selecting the
                // reinforcement on focus only while the fields are editable.
                final PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {

                    @Override
                    public boolean shouldAuthorizeSelection()
                    {
                        // This reads the outer editable flag each time it is called, so the answer
                        // follows that flag, not a copy taken at construction.
                        return NailFields.this.editable;
                    }
                };

                // Introduction label
                final JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                introductionLabelPanel.setOpaque(false);
                // The heading reads "single nail" for a RealNail. Any other ConcreteNail gets the
                // family heading.
                final JLabel label = new JLabel(
                        Resource.getLabel((getReinforcement() instanceof RealNail ? "clou_seul" : "famille_clous")));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                introductionLabelPanel.add(label);
                meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 5, 1));

                // Family size label
                if (getReinforcement() instanceof NailFamily)
                {
                    final JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    familySizeLabelPanel
                            .add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
                    familySizeLabelPanel.setOpaque(false);
                    // The 22-pixel right padding matches the y label on the coordinates row, so
                    // the two right-hand labels line up.
                    familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                    final JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
                    // The size is at least 1 and at most Integer.MAX_VALUE. Zero and negative
                    // counts are out of the field's range.
                    familySizeField = new IntegerField(new IntegerField.IntegerSource()
                    {

                        @Override
                        public int getValue()
                        {
                            return ((NailFamily) getReinforcement()).getSize();
                        }

                        @Override
                        public void setValue(final int value)
                        {
                            ((NailFamily) getReinforcement()).setSize(value);
                        }
                    }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"), new IntegerField.EditProvider()
                    {

                        // Size changes go through FamilySizeEdit instead of the default edit, so
                        // undoing a size change is handled by that edit class.
                        @Override
                        public TalrenEdit getEdit(final int oldValue, final int value, final IntegerField.IntegerSource source,
                                final String editPresentationName)
                        {
                            return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                        }
                    });
                    familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                    familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                    familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
                    familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    // The preferred width of 5 is only a minimum hint. The actual width comes from
                    // the mesh zone the panel is placed in.
                    familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
                    meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(5, 0, 2, 1));
                    meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(7, 0, 2, 1));
                }
                else
                {
                    // No family size for a single nail
                    familySizeField = null;
                }

                // Reinforcement name label and field
                final JPanel nameLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                nameLabelPanel.setOpaque(false);
                nameLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));

                // For a family the text is the naming schema from its name operator, not a literal
                // name. For a single nail it is the nail's own name.
                nameField = new UndoableTextField(new UndoableTextComponent.TextSource()
                {

                    @Override
                    public String getText()
                    {
                        // getText checks RealNail and casts to ConcreteNail, while setText casts
                        // to RealNail. Both reach the same object in the single-nail case.
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((ConcreteNail) getReinforcement()).getName();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getNameOperator().getSchema();
                        }
                    }

                    @Override
                    public void setText(final String text)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setName(text);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getNameOperator().setSchema(text);
                        }
                        // After every rename, the database export button is enabled only when no
                        // database reinforcement already uses that text. This holds for both the
                        // single-nail and the family case.
                        if (databaseReinforcementAlreadyExisted(text))
                        {
                            // On désactive l'export dans la base de donnée
                            getExport2DatabaseButton().setEnabled(false);
                        }
                        else
                        {
                            // On active l'export dans la base de donnée
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_clous"));
                // This runs only for a family because familySizeField is null for a single nail.
                // The input chain then starts at the size field and continues to the name.
                if (getReinforcement() instanceof NailFamily)
                {
                    // Input chaining
                    familySizeField.setNextComponent(nameField);
                }
                nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                nameField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                nameFieldPanel = new JPanel(new BorderLayout());
                nameFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                nameFieldPanel.add(nameField, BorderLayout.CENTER);

                // X input field
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel xNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("x_m", new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("abcisse_clou"));
                xLabel.add(xNailLabel);
                xLabel.setOpaque(false);

                xSpinnerPanel = new JPanel(new BorderLayout());

                // This one source serves both the plain field and the family field. For a family,
                // the value is the initial x of the point operator.
                BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPointX();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPointOperator().getInitialPointX();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPointX(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
                        }
                    }

                    // The entered flag is kept on ConcreteNail, so one cast serves both a single
                    // nail and the selected family.
                    @Override
                    public boolean isEntered()
                    {
                        // Fonctionne dans les deux cas, car le code est exécuté pour une RealNail ou la NailFamily
                        // sélectionnée
                        return ((ConcreteNail) getReinforcement()).isPointXEntered();
                    }

                    @Override
                    public void setEntered(final boolean entered)
                    {
                        // Fonctionne dans les deux cas, car le code est exécuté pour une RealNail ou pour la
                        // NailFamily sélectionnée
                        ((ConcreteNail) getReinforcement()).setPointXEntered(entered);
                    }
                };

                // A single nail gets a plain blankable field. A family gets a field bound to its
                // point operator on the X coordinate.
                if (getReinforcement() instanceof RealNail)
                {

                    // The bounds of plus and minus 1E100 leave x effectively unbounded. The
                    // spinner step is 0.5 in the project length unit.
                    xField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100,
                            0.5,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_clou"));

                }
                else
                {
                    xField = new FamilyBlankablePointField(
                            blankableDoubleSource,
                            -1E100, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_x_clou"),
                            ((NailFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.X);
                }

                xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Y input field
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                final JLabel yNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("y_m", new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("cote_clou"));
                yLabel.add(yNailLabel);
                yLabel.setOpaque(false);
                // The 22-pixel right padding lines up with the family size label on the first row.
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                ySpinnerPanel = new JPanel(new BorderLayout());

                // The variable is reused for y. The x field already holds its own source, so
                // reassigning it here does not affect x.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
                {
                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPointY();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPointOperator().getInitialPointY();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPointY(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
                        }
                    }

                    @Override
                    public boolean isEntered()
                    {
                        return ((ConcreteNail) getReinforcement()).isPointYEntered();
                    }

                    @Override
                    public void setEntered(final boolean entered)
                    {
                        ((ConcreteNail) getReinforcement()).setPointYEntered(entered);
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    yField = new BlankableDoubleField(blankableDoubleSource, -1E100, 1E100, 0.5,
                            PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_clou"));
                }
                else
                {
                    yField = new FamilyBlankablePointField(
                            blankableDoubleSource,
                            -1E100, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_y_clou"),
                            ((NailFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                }
                // Tab order continues from x to y.
                xField.setNextComponent(yField);

                yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Length input field
                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel lengthNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("longueur_m",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("longueur_clou"));
                lengthLabel.add(lengthNailLabel);
                lengthLabel.setOpaque(false);

                // A length below zero is clamped to 0 and still written. The field then flashes
                // red instead of rejecting the input, so focus stays in the field.
                DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getLength();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getLengthOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        // The value is changed in place before the write below, so the model
                        // always gets a value of 0 or more. For example, -2.5 is stored as 0.
                        if (value < 0)
                        {
                            // La longeur du clou doit être supérieur ou égal à 0.
                            value = 0;

                            // Only one fade runs per field. Stopping a fade that is still running
                            // before creating a new one keeps two timers from fighting over the
                            // same border.
                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                // The opacity is kept per fade, so each new timer restarts the
                                // fade at full red.
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (lengthSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            lengthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();

                        }

                        // The write always happens, clamped or not. The border refresh below then
                        // reflects the new value.
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setLength(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getLengthOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                // Only an editable single nail gets a VariabilityDoubleField tied to its
                // NAIL_LENGTH parameter. A read-only nail gets a plain DoubleField. A family gets
                // a field tied to its length operator.
                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        lengthField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_LENGTH));
                    }
                    else
                    {
                        lengthField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_LENGTH);
                    }
                }
                else
                {
                    lengthField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_LENGTH,
                            ((NailFamily) getReinforcement()).getLengthOperator());
                }

                // Tab order continues from y to length.
                yField.setNextComponent(lengthField);

                lengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                lengthSpinnerPanel = new JPanel(new BorderLayout());
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Horizontal spacing input field
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel maring = GUIFactory.createLabel2(
                        Resource.getLabel("spacing_m",
                                new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("espace_horizontale_clou"));
                spacingLabel.add(maring);
                spacingLabel.setOpaque(false);

                // Spacing follows the same clamp-and-fade rule as length. A negative input becomes
                // 0 and the field flashes red.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getHorizontalSpacing();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spacingSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spacingSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setHorizontalSpacing(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    // The spacing field's own lower bound is 0, in addition to the clamp in the
                    // source.
                    spacingField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_espace_horizontal_clou"));
                }
                else
                {
                    spacingField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_espace_horizontal_clou"),
                            ((NailFamily) getReinforcement()).getHorizontalSpacingOperator());
                }

                // Tab order continues from length to spacing.
                lengthField.setNextComponent(spacingField);

                spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spacingSpinnerPanel = new JPanel(new BorderLayout());
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Angle input field
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                final JLabel angleNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("angle_degree",
                                new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_horizontale_clou"));
                angleLabel.add(angleNailLabel);
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                angleSpinnerPanel = new JPanel(new BorderLayout());

                // The angle has no clamp. Any value from -1E100 to 1E100 is accepted, with a step
                // of 1 in the project angle unit.
                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    angleField = new DoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"));
                }
                else
                {
                    angleField = new FamilyDoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_clou"),
                            ((NailFamily) getReinforcement()).getAngleOperator());
                }

                // Tab order continues from spacing to angle.
                spacingField.setNextComponent(angleField);

                angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // first line
                meshPanel.add(nameLabelPanel, new MeshLayout.MeshZone(0, 1, 3, 1));
                meshPanel.add(nameFieldPanel, new MeshLayout.MeshZone(3, 1, 6, 1));

                // second line
                meshPanel.add(xLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
                meshPanel.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));
                meshPanel.add(yLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
                meshPanel.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));

                // third line
                meshPanel.add(lengthLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
                meshPanel.add(lengthSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));

                // fourth line
                meshPanel.add(spacingLabel, new MeshLayout.MeshZone(0, 4, 3, 1));
                meshPanel.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 4, 2, 1));
                meshPanel.add(angleLabel, new MeshLayout.MeshZone(5, 4, 2, 1));
                meshPanel.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 4, 2, 1));

                // Separator
                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 5, 9, 1));

                // spread label
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

                // "spread base width" input field
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("largeur_base_diffusion_m",
                                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                                Resource.getLabel("largeur_base_diffusion_m_tip")));

                // The spread width clamps negatives to 0 like the other fields. Unlike them, this
                // source does not call updateBordersAndTooltips after writing.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getSpreadBaseWidth();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spreadWidthSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on remet la bordure
                                        timer.stop();
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spreadWidthSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setSpreadBaseWidth(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    spreadWidthField = new DoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_base_diffusion_clou"));
                }
                else
                {
                    spreadWidthField = new FamilyDoubleField(doubleSource, 0, 1E100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_base_diffusion_clou"),
                            ((NailFamily) getReinforcement()).getSpreadBaseWidthOperator());
                }

                // Tab order continues from angle to spread width.
                angleField.setNextComponent(spreadWidthField);

                spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // "spread angle" input field
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("angle_degree",
                                        new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                                Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

                // The spread angle is clamped at 0, unlike the nail angle and the critical angle,
                // which accept negatives.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getSpreadAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (spreadAngleSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on remet la bordure
                                        timer.stop();
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            spreadAngleSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setSpreadAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    spreadAngleField = new DoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_clou"));
                }
                else
                {
                    spreadAngleField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_clou"),
                            ((NailFamily) getReinforcement()).getSpreadAngleOperator());
                }

                // Tab order continues from spread width to spread angle, then to the tr checkbox.
                spreadWidthField.setNextComponent(spreadAngleField);

                spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(spreadLabel, new MeshLayout.MeshZone(0, 6, 9, 1));
                meshPanel.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 7, 3, 1));
                meshPanel.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 7, 2, 1));
                meshPanel.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 7, 2, 1));
                meshPanel.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 7, 2, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 8, 9, 1));

                // "tr" input field
                final JPanel trPanel = new JPanel(new BorderLayout());
                // In setValue the fields are switched before the model flag is updated. The
                // display helper is passed the new value, so it does not depend on the model being
                // updated first.
                tr_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isTrPrecalculated();
                    }

                    @Override
                    public void setValue(final boolean value)
                    {
                        // On active/désactive la saisie des champs en fonction de la checkBox tr_calculated
                        displayTrPrecalculated(value, true);
                        ((ConcreteNail) getReinforcement()).setTrPrecalculated(value);
                    }
                }, Resource.getLabel("valeur_tr_donnee"), Resource.getLabel("modification_valeur_tr_donnee_checkbox"));
                // Tab order continues from spread angle to the tr checkbox.
                spreadAngleField.setNextComponent(tr_checkbox);
                tr_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                tr_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tr_checkbox.setToolTipText(Resource.getLabel("valeur_tr_donnee_tip"));
                trPanel.add(tr_checkbox, BorderLayout.WEST);

                // trLabel, trSpinnerPanel and the diameter and elastic limit panels are not added
                // to the grid here. Where they appear is left to displayTrPrecalculated.
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel trNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("tr_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("tr_unite_clou_tip"));
                trLabel.add(trNailLabel);

                trSpinnerPanel = new JPanel(new BorderLayout());

                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getTr();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getTrOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setTr(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getTrOperator().setInitialValue(value);
                        }
                    }
                };

                // The tr field uses the same three-way choice as length: a variability field for
                // an editable single nail, a plain field for a read-only nail, and an operator
                // field for a family.
                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        trField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
                    }
                    else
                    {
                        trField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE);
                    }
                }
                else
                {
                    trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE,
                            ((NailFamily) getReinforcement()).getTrOperator());
                }

                trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                diameterLabel = new JPanel(new BorderLayout());
                diameterLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

                // The label text is built by getBarDiameterLabel and is kept as a field so it can
                // be relabelled later.
                dynamic_DiameterLabel = GUIFactory.createLabel(getBarDiameterLabel(), "diametre_barre_tip");

                diameterLabel.add(dynamic_DiameterLabel, BorderLayout.NORTH);

                diameterSpinnerPanel = new JPanel(new BorderLayout());

                // A negative diameter is clamped to 0 and still written. The field flashes red and
                // the borders are refreshed.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getBarDiameter();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getBarDiameterOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // Le diamètre doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (diameterSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        diameterSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            diameterSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setBarDiameter(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getBarDiameterOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    // The diameter uses the three-decimal formatter and a step of 1, unlike the
                    // 0.5 step of the metric fields.
                    diameterField = new DoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_diametre_barre"));
                }
                else
                {
                    diameterField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_diametre_barre"),
                            ((NailFamily) getReinforcement()).getBarDiameterOperator());
                }

                diameterField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                diameterField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                diameterSpinnerPanel.add(diameterField, BorderLayout.CENTER);
                diameterSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                diameterSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                elasticLimitLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                // Only the height of 10 matters here. getWidth() is still 0 while the panel is
                // being built.
                elasticLimitLabel.setPreferredSize(new Dimension(getWidth(), 10));
                elasticLimitLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 6));

                // Like the diameter label, this text comes from a method so it can be changed
                // later.
                dynamic_ElasticLimitLabel = GUIFactory.createLabel(getElasticalLimitLabel(), "limite_elastique_tip");

                // The panel uses a FlowLayout, so the BorderLayout.NORTH constraint has no effect
                // on placement.
                elasticLimitLabel.add(dynamic_ElasticLimitLabel, BorderLayout.NORTH);

                elasticLimitSpinnerPanel = new JPanel(new BorderLayout());

                // A negative elastic limit becomes 0 before the write, with the same red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getElasticalLimit();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getElasticalLimitOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // La limite élastique doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (elasticLimitSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        elasticLimitSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            elasticLimitSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setElasticalLimit(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getElasticalLimitOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        elasticLimitField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_ELASTICAL_LIMIT));
                    }
                    else
                    {
                        elasticLimitField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
                    }
                }
                else
                {
                    elasticLimitField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_ELASTICAL_LIMIT,
                            ((NailFamily) getReinforcement()).getElasticalLimitOperator());
                }

                // Tab order goes from diameter to elastic limit. Tr and elastic limit both lead on
                // to the qs combo.
                diameterField.setNextComponent(elasticLimitField);

                elasticLimitField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                elasticLimitField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                elasticLimitSpinnerPanel.add(elasticLimitField, BorderLayout.CENTER);
                elasticLimitSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                elasticLimitSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // The Eurocode wizard is given whichever field is in use. That is trField when tr
                // is entered directly, otherwise elasticLimitField.
                sigmaLimOrTRWizardButton = new JButton(Image.getIcon(new String[] { "question_mark_special_icon.png" }));
                sigmaLimOrTRWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                sigmaLimOrTRWizardButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // The choice is made on each click, so it follows the current state of the
                        // tr checkbox rather than its state when the panel was built.
                        new EurocodeNailWizard((NailWizardable) reinforcement,
                                ((ConcreteNail) reinforcement).isTrPrecalculated() ? trField : elasticLimitField);
                    }
                });

                // Masque l'assistant si le jeu de coefficients par défaut n'est pas de type Eurocode
                sigmaLimOrTRWizardButton
                        .setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null
                                && ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
                meshPanel.add(trPanel, new MeshLayout.MeshZone(0, 9, 5, 1));

                // This is called once every field it may switch exists. The false argument marks
                // this as the initial layout and not a user change.
                displayTrPrecalculated(tr_checkbox.isSelected(), false);

                JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
                tempPanel.setBorder(null);
                tempPanel.add(sigmaLimOrTRWizardButton);
                meshPanel.add(tempPanel, new MeshLayout.MeshZone(6, 9, 3, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 11, 9, 1));

                qsClousLabel = new JPanel(new BorderLayout());
                qsClousLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
                qsClousLabel.add(GUIFactory.createLabel("qsclous_issue_de", "qsclous_issue_de_tip"), BorderLayout.NORTH);

                // QsOrigin is read from this nail but written to every ConcreteNail in the
                // project, so one change here changes all nails.
                qsComboBox = new UndoableEnumComboBox<QsOrigin>(new UndoableEnumComponent.EnumSource<QsOrigin>()
                {

                    @Override
                    public QsOrigin getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).getQsOrigin();
                    }

                    @Override
                    public void setValue(final QsOrigin value)
                    {
                        // A null value leaves the previous tooltip in place but is still written
                        // to every nail.
                        if (value != null)
                        {
                            NailFields.this.qsComboBox.setToolTipText(value.toString());
                        }

                        // On applique la modification à tous les clous du projet
                        for (ConcreteNail concreteNail : ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class))
                        {
                            concreteNail.setQsOrigin(value);
                        }
                    }
                }, QsOrigin.class, Resource.getLabel("modification_qsclous_issue_de"));
                // Both tr and elastic limit lead to the qs combo. Whichever of the two is shown,
                // the input chain reaches it.
                trField.setNextComponent(qsComboBox);
                elasticLimitField.setNextComponent(qsComboBox);

                qsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                qsComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The wrapped renderer keeps the default look and adds a tooltip for each item.
                qsComboBox.setRenderer(new ComboBoxToolTipRenderer<QsOrigin>(qsComboBox.getRenderer()));

                final JPanel qsComboBox_panel = new JPanel(new BorderLayout());
                qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);

                // The tooltip starts with the current selection only when one exists. Otherwise it
                // stays unset until a value is chosen.
                if (qsComboBox.getSelectedItem2() != null)
                {
                    qsComboBox.setToolTipText(((QsOrigin) qsComboBox.getSelectedItem2()).toString());
                }

                final JPanel frottementPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                frottementPanel.add(new JLabel(Resource.getLabel("frottement")));

                meshPanel.add(frottementPanel, new MeshLayout.MeshZone(0, 12, 9, 1));
                meshPanel.add(qsClousLabel, new MeshLayout.MeshZone(0, 13, 3, 1));
                meshPanel.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 13, 4, 1));

                rsc_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isRscCalculatedWithQs();
                    }

                    // As with tr, the fields are switched before the model flag is written.
                    @Override
                    public void setValue(final boolean value)
                    {
                        // On active/désactive la saisie des champs en fonction de la checkBox rsc_calculated
                        displayRscPrecalculated(value, true);
                        ((ConcreteNail) getReinforcement()).setRscCalculatedWithQs(value);
                    }
                }, Resource.getLabel("rsc_calculee_a_partir_qs"),
                        Resource.getLabel("modification_rsc_calculee_a_partir_qs"));
                rsc_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rsc_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rsc_checkbox.setToolTipText(Resource.getLabel("rsc_calculee_a_partir_qs_tip"));
                final JPanel rsc_checkbox_panel = new JPanel(new BorderLayout());
                rsc_checkbox_panel.add(rsc_checkbox, BorderLayout.WEST);
                meshPanel.add(rsc_checkbox_panel, new MeshLayout.MeshZone(0, 14, 7, 1));

                // A negative equivalent radius becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getEquivalentRadius();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getEquivalentRadiusOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // Le rayon équivalent doit être supérieur ou égal à 0.
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (equivalentRadiusSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        equivalentRadiusSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            equivalentRadiusSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setEquivalentRadius(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getEquivalentRadiusOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealNail)
                {
                    equivalentRadiusField = new DoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_rayon_equivalent"));
                }
                else
                {
                    equivalentRadiusField = new FamilyDoubleField(doubleSource, 0, 1E100, 1.0, GUIFactory.DECIMAL_FORMATTER_000,
                            Resource.getLabel("modification_rayon_equivalent"),
                            ((NailFamily) getReinforcement()).getEquivalentRadiusOperator());
                }

                equivalentRadiusField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                equivalentRadiusField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                equivalentRadiusSpinnerPanel = new JPanel(new BorderLayout());
                equivalentRadiusSpinnerPanel.add(equivalentRadiusField, BorderLayout.CENTER);
                equivalentRadiusSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                equivalentRadiusSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                equivalentRadiusLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel equivalentRadiusNailLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rayon_equivalent",
                                new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("rayon_equivalent_tip"));
                equivalentRadiusLabel.add(equivalentRadiusNailLabel);

                // The rsc label, its field and rsc_label are not placed in the grid here.
                // displayRscPrecalculated decides where they show.
                rsc_label = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel rsc_unitLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rsc_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceByLinearMeterUnitString() }),
                        Resource.getLabel("rsc_unite_tip"));
                rsc_label.add(rsc_unitLabel);

                rscSpinnerPanel = new JPanel(new BorderLayout());
                rscSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative rsc becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getRsc();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getRscOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (rscSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        rscSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            rscSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setRsc(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getRscOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        rscField = new VariabilityDoubleField(doubleSource, AvailableParameter
                                .findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_GROUT_RESISTANCE));
                    }
                    else
                    {
                        rscField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
                    }
                }
                else
                {
                    rscField = new FamilyDoubleField(doubleSource, ParameterDescriptor.NAIL_GROUT_RESISTANCE,
                            ((NailFamily) getReinforcement()).getRscOperator());
                }

                rscField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rscField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // Tab order goes from rsc to the equivalent radius, then to the calculation rule.
                rscField.setNextComponent(equivalentRadiusField);
                rscSpinnerPanel.add(rscField, BorderLayout.CENTER);
                rscSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // On active/désactive la saisie des champs en fonction de la checkBox rsc_calculated
                displayRscPrecalculated(rsc_checkbox.isSelected(), false);

                meshPanel.add(equivalentRadiusLabel, new MeshLayout.MeshZone(0, 16, 3, 1));
                meshPanel.add(equivalentRadiusSpinnerPanel, new MeshLayout.MeshZone(3, 16, 2, 1));

                meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 17, 9, 1));

                calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel calculationRuleNailLabel = GUIFactory.createLabel2(Resource.getLabel("regle_calcul"), Resource.getLabel("regle_calcul_tip"));
                calculationRuleLabel.add(calculationRuleNailLabel);

                // setValue writes the rule first, then shows the fields that match it. Changing
                // the rule can therefore hide or show the shear and moment inputs.
                calculationRuleComboBox = new UndoableEnumComboBox<NailCalculationRule>(new UndoableEnumComponent.EnumSource<NailCalculationRule>()
                {

                    @Override
                    public NailCalculationRule getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).getCalculationRule();
                    }

                    @Override
                    public void setValue(final NailCalculationRule value)
                    {
                        if (value != null)
                        {
                            NailFields.this.calculationRuleComboBox.setToolTipText(value.toString());
                        }
                        ((ConcreteNail) getReinforcement()).setCalculationRule(value);

                        // On met à jour l'affichage des champs selon la règle de calcul choisie
                        displayFieldsForCalculationRule(value, true);
                    }
                }, NailCalculationRule.class, Resource.getLabel("modification_regle_calcul_clou"));
                equivalentRadiusField.setNextComponent(calculationRuleComboBox);

                calculationRuleComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer<NailCalculationRule>(calculationRuleComboBox.getRenderer()));

                final JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
                calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);

                // Unlike the qs combo, this tooltip is set without a null check on the selection.
                calculationRuleComboBox.setToolTipText(((NailCalculationRule) calculationRuleComboBox.getSelectedItem2()).toString());

                meshPanel.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 18, 3, 1));
                meshPanel.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 18, 6, 1));

                shearForce_checkbox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource()
                {

                    @Override
                    public boolean getValue()
                    {
                        return ((ConcreteNail) getReinforcement()).isVariableShear();
                    }

                    // The variable-shear flag shows or hides the assistant before the model is
                    // updated.
                    @Override
                    public void setValue(final boolean value)
                    {
                        // On affiche/masque l'assistant en fonction de la checkBox de cisaillement variable
                        displayShearForceAssistant(value, true);
                        ((ConcreteNail) getReinforcement()).setVariableShear(value);
                    }
                }, Resource.getLabel("cisaillement_variable"),
                        Resource.getLabel("modification_cisaillement_variable_checkbox"));
                shearForce_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                shearForce_checkbox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearForce_checkbox.setToolTipText(Resource.getLabel("cisaillement_variable_tip"));
                shearForce_checkbox_panel = new JPanel(new BorderLayout());
                shearForce_checkbox_panel.add(shearForce_checkbox, BorderLayout.WEST);

                rcisPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel cisaillementLabel = GUIFactory.createLabel2(
                        Resource.getLabel("rcis_unite",
                                new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("rcis_unite_tip"));
                rcisPanel.add(cisaillementLabel);

                rcisSpinnerPanel = new JPanel(new BorderLayout());
                rcisSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative imposed shear becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getImposedShear();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getImposedShearOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (rcisSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        rcisSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            rcisSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setImposedShear(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getImposedShearOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        rcisField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_IMPOSED_SHEAR));
                    }
                    else
                    {
                        rcisField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_IMPOSED_SHEAR);
                    }
                }
                else
                {
                    rcisField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_IMPOSED_SHEAR,
                            ((NailFamily) getReinforcement()).getImposedShearOperator());
                }

                rcisField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                rcisField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                rcisSpinnerPanel.add(rcisField, BorderLayout.CENTER);
                rcisSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                tensileCalculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel tensileCalculationModeNailLabel = GUIFactory.createLabel2(Resource.getLabel("calcul_traction"),
                        Resource.getLabel("calcul_traction_tip"));
                tensileCalculationModeLabel.add(tensileCalculationModeNailLabel);

                // One enum source serves both the plain combo for a single nail and the operator
                // combo for a family. A family's value is cast from the operator's initial value.
                UndoableEnumComponent.EnumSource<CalculationMode> calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>()
                {

                    @Override
                    public CalculationMode getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getTensileCalculationMode();
                        }
                        else
                        {
                            return (CalculationMode) ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final CalculationMode value)
                    {
                        if (value != null)
                        {
                            NailFields.this.tensileCalculationModeComboBox.setToolTipText(value.toString());
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setTensileCalculationMode(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    tensileCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_traction"));
                }
                else
                {
                    tensileCalculationModeComboBox = new FamilyComboBox<CalculationMode>(
                            calculationModeEnumSource,
                            CalculationMode.class, Resource
                            .getLabel("modification_calcul_traction"),
                            ((NailFamily) getReinforcement()).getTensileCalculationModeOperator());
                }
                // Tab order goes from rcis to the tensile mode combo.
                rcisField.setNextComponent(tensileCalculationModeComboBox);

                tensileCalculationModeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                tensileCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                tensileCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(tensileCalculationModeComboBox.getRenderer()));

                // The tooltip is read straight from the model, not from the combo selection. The
                // mode is expected to be non-null at this point.
                tensileCalculationModeComboBox.setToolTipText(
                        (getReinforcement() instanceof RealNail
                                ? ((RealNail) getReinforcement()).getTensileCalculationMode().toString()
                                : ((CalculationMode) ((NailFamily) getReinforcement()).getTensileCalculationModeOperator().getInitialValue())
                                .toString()));

                tensileCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                tensileCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                tensileCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                tensileCalculationModeComboBox_panel.add(tensileCalculationModeComboBox, BorderLayout.CENTER);

                resistanceLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel resistanceNailLabel = GUIFactory.createLabel2(Resource.getLabel("resistance_cisailement_variable"),
                        Resource.getLabel("resistance_cisailement_variable_tip"));
                resistanceLabel.add(resistanceNailLabel);

                // The button is 80 pixels wide. It opens a separate panel instead of editing a
                // value here.
                assistantCisVariableBt = GUIFactory.createButton(Resource.getLabel("assistant_cis_variable"), null,
                        Resource.getLabel("assistant_cis_variable_tip"),
                        new Dimension(80, getHeight()));
                assistantCisVariableBt.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                assistantCisVariableBt.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));

                assistantCisVariableBtPanel = new JPanel(new BorderLayout());
                assistantCisVariableBtPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                assistantCisVariableBtPanel.add(assistantCisVariableBt, BorderLayout.WEST);

                // "plasticization moment" input field
                plastificationMomentLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                plastificationMomentLabel.add(GUIFactory.createLabel2(Resource.getLabel("moment_plastification",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getMomentUnitString() }),
                        Resource.getLabel("moment_plastification_tip")));

                momentSpinnerPanel = new JPanel(new BorderLayout());
                momentSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative plasticization moment becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getPlasticizationMoment();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getPlasticizationMomentOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (momentSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        momentSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            momentSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setPlasticizationMoment(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getPlasticizationMomentOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        momentField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail,
                                        ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
                    }
                    else
                    {
                        momentField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT);
                    }
                }
                else
                {
                    momentField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT,
                            ((NailFamily) getReinforcement()).getPlasticizationMomentOperator());
                }

                momentField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                momentField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                momentSpinnerPanel.add(momentField, BorderLayout.CENTER);
                momentSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                eiLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                eiLabel.add(GUIFactory.createLabel2(Resource.getLabel("ei",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString() }),
                        Resource.getLabel("ei_tip")));

                eiSpinnerPanel = new JPanel(new BorderLayout());
                eiSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // A negative EI becomes 0 before the write, with the red fade.
                doubleSource = new DoubleField.DoubleSource()
                {
                    private Timer timer;

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getEi();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getEiOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(double value)
                    {
                        if (value < 0)
                        {
                            // On maintient la valeur à 0
                            value = 0;

                            if (timer != null && timer.isRunning())
                            {
                                // On annule le timer s'il est en route afin d'en créer un autre et ne pas provoquer d'effet saccadé.
                                timer.stop();
                            }

                            // On créer un timer afin de faire "vibrer" le spinnerPanel en rouge,
                            // mais en n'empêchant pas la saisie de donées (afin de ne pas perdre le focus).
                            timer = new Timer(200, new ActionListener()
                            {
                                private float opacity = 1;

                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    // si le panel existe
                                    if (eiSpinnerPanel != null)
                                    {
                                        // On modifie son aspect (bordure rouge + opacité) afin de faire "vibrer" le spinnerPanel en rouge.
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        eiSpinnerPanel.setBorder(errorNotificationBorder);
                                    }

                                    // Tant que l'opacité n'est pas négative
                                    if (opacity > 0.0f)
                                    {
                                        // On continue à la diminuer
                                        opacity -= 0.1f;
                                    }
                                    else
                                    {
                                        // Une fois l'opacité atteinte, on arrête le timer et on met à jour les bordures
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }
                            });
                            // On visualise l'erreur en mettant à jour la bordure du panel
                            eiSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setEi(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getEiOperator().setInitialValue(value);
                        }

                        updateBordersAndTooltips();
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    if (editable)
                    {
                        eiField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealNail) nail, ParameterDescriptor.NAIL_RIGIDITY));
                    }
                    else
                    {
                        eiField = new DoubleField(doubleSource, ParameterDescriptor.NAIL_RIGIDITY);
                    }
                }
                else
                {
                    eiField = new FamilyDoubleField(
                            doubleSource,
                            ParameterDescriptor.NAIL_RIGIDITY,
                            ((NailFamily) getReinforcement()).getEiOperator());
                }

                // Tab order goes from moment to EI, then to the shear mode combo.
                momentField.setNextComponent(eiField);

                eiField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                eiField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                eiSpinnerPanel.add(eiField, BorderLayout.CENTER);
                eiSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                shearCalculationModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                final JLabel shearCalculationModeNailLabel = GUIFactory.createLabel2(Resource.getLabel("calcul_cisaillement"),
                        Resource.getLabel("calcul_cisaillement_tip"));
                shearCalculationModePanel.add(shearCalculationModeNailLabel);

                // The variable is reused for shear. The tensile combo keeps its own source.
                calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>()
                {

                    @Override
                    public CalculationMode getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getShearCalculationMode();
                        }
                        else
                        {
                            return (CalculationMode) ((NailFamily) getReinforcement()).getShearCalculationModeOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final CalculationMode value)
                    {
                        if (value != null)
                        {
                            NailFields.this.shearCalculationModeComboBox.setToolTipText(value.toString());
                        }
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setShearCalculationMode(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getShearCalculationModeOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    shearCalculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_cisaillement"));
                }
                else
                {
                    shearCalculationModeComboBox = new FamilyComboBox<CalculationMode>(
                            calculationModeEnumSource,
                            CalculationMode.class,
                            Resource.getLabel("modification_calcul_cisaillement"),
                            ((NailFamily) getReinforcement()).getShearCalculationModeOperator());
                }
                eiField.setNextComponent(shearCalculationModeComboBox);

                shearCalculationModeComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                shearCalculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                shearCalculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(shearCalculationModeComboBox.getRenderer()));

                shearCalculationModeComboBox_panel = new JPanel(new BorderLayout());
                shearCalculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                shearCalculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                shearCalculationModeComboBox_panel.add(shearCalculationModeComboBox, BorderLayout.CENTER);

                if (shearCalculationModeComboBox.getSelectedItem2() != null)
                {
                    shearCalculationModeComboBox.setToolTipText(((CalculationMode) shearCalculationModeComboBox.getSelectedItem2()).toString());
                }

                // "critical angle" input field
                criticalAngleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                criticalAngleLabel.add(
                        GUIFactory.createLabel2(
                                Resource.getLabel("angle_critique",
                                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                                Resource.getLabel("angle_critique_tip")));

                criticalAngleSpinnerPanel = new JPanel(new BorderLayout());
                criticalAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // The critical angle is not clamped and accepts negatives, like the nail angle.
                doubleSource = new DoubleField.DoubleSource()
                {

                    @Override
                    public double getValue()
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            return ((RealNail) getReinforcement()).getCriticalAngle();
                        }
                        else
                        {
                            return ((NailFamily) getReinforcement()).getCriticalAngleOperator().getInitialValue();
                        }
                    }

                    @Override
                    public void setValue(final double value)
                    {
                        if (getReinforcement() instanceof RealNail)
                        {
                            ((RealNail) getReinforcement()).setCriticalAngle(value);
                        }
                        else
                        {
                            ((NailFamily) getReinforcement()).getCriticalAngleOperator().setInitialValue(value);
                        }
                    }
                };

                if (getReinforcement() instanceof RealNail)
                {
                    criticalAngleField = new DoubleField(doubleSource, -1E100, 1E100, 1.0,
                            PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_critique"));
                }
                else
                {
                    criticalAngleField = new FamilyDoubleField(
                            doubleSource,
                            -1E100, 1E100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_critique"),
                            ((NailFamily) getReinforcement()).getCriticalAngleOperator());
                }
                // The input chain loops from the last field back to the name field.
                criticalAngleField.setNextComponent(nameField);

                criticalAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
                criticalAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                criticalAngleSpinnerPanel.add(criticalAngleField, BorderLayout.CENTER);
                criticalAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // The fields for the current rule are shown only after all shear, moment and angle
                // widgets exist. The false argument marks this as the initial setup.
                displayFieldsForCalculationRule((NailCalculationRule) calculationRuleComboBox.getSelectedItem2(), false);

                // On ajoute l'action sur le bouton d'assistant
                assistantCisVariableBt.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // On ouvre le panneau pour le calcul de la résistance lors de cisaillement variable
                        MainFrame.getMainFrame().setPropertyPanel(new VariableShearPropertyPanel((ConcreteNail) getReinforcement()));
                    }
                });

                // Editing permission
                nameField.setEditable(editable);
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                tr_checkbox.setEnabled(editable);
                trField.setEnabled(editable);
                diameterField.setEnabled(editable);
                dynamic_DiameterLabel.setEnabled(editable);
                dynamic_ElasticLimitLabel.setEnabled(editable);
                elasticLimitField.setEnabled(editable);
                qsComboBox.setEnabled(editable);
                rsc_checkbox.setEnabled(editable);
                equivalentRadiusField.setEnabled(editable);
                rscField.setEnabled(editable);
                calculationRuleComboBox.setEnabled(editable);
                shearForce_checkbox.setEnabled(editable);
                rcisField.setEnabled(editable);
                tensileCalculationModeComboBox.setEnabled(editable);
                assistantCisVariableBt.setEnabled(editable);
                momentField.setEnabled(editable);
                eiField.setEnabled(editable);
                shearCalculationModeComboBox.setEnabled(editable);
                criticalAngleField.setEnabled(editable);

                // In a read-only reference only the name, diameter, elastic limit, equivalent
                // radius, moment and EI stay visible. All other rows are hidden.
                if (!editable)
                {
                    // Référence à sélectionner
                    // Mise en place des labels
                    nameField.setVisible(true);
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(false);
                    spacingField.setVisible(false);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(false);
                    spreadWidthField.setVisible(false);
                    spreadAngleLabel.setVisible(false);
                    spreadAngleField.setVisible(false);
                    tr_checkbox.setVisible(false);
                    trLabel.setVisible(false);
                    trField.setVisible(false);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(false);
                    qsComboBox.setVisible(false);
                    rsc_checkbox.setVisible(false);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(false);
                    rscField.setVisible(false);
                    calculationRuleLabel.setVisible(false);
                    calculationRuleComboBox.setVisible(false);
                    shearForce_checkbox.setVisible(false);
                    rcisPanel.setVisible(false);
                    rcisField.setVisible(false);
                    tensileCalculationModeLabel.setVisible(false);
                    tensileCalculationModeComboBox.setVisible(false);
                    resistanceLabel.setVisible(false);
                    assistantCisVariableBt.setVisible(false);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(false);
                    shearCalculationModeComboBox.setVisible(false);
                    criticalAngleLabel.setVisible(false);
                    criticalAngleField.setVisible(false);
                }
                else
                {
                    // Référence éditable
                    // Mise en place des labels
                    nameField.setVisible(true);
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    tr_checkbox.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    diameterLabel.setVisible(true);
                    diameterField.setVisible(true);
                    dynamic_DiameterLabel.setVisible(true);
                    dynamic_ElasticLimitLabel.setVisible(true);
                    elasticLimitField.setVisible(true);
                    qsClousLabel.setVisible(true);
                    qsComboBox.setVisible(true);
                    rsc_checkbox.setVisible(true);
                    equivalentRadiusLabel.setVisible(true);
                    equivalentRadiusField.setVisible(true);
                    rsc_label.setVisible(true);
                    rscField.setVisible(true);
                    calculationRuleLabel.setVisible(true);
                    calculationRuleComboBox.setVisible(true);
                    shearForce_checkbox.setVisible(true);
                    rcisPanel.setVisible(true);
                    rcisField.setVisible(true);
                    tensileCalculationModeLabel.setVisible(true);
                    tensileCalculationModeComboBox.setVisible(true);
                    resistanceLabel.setVisible(true);
                    assistantCisVariableBt.setVisible(true);
                    plastificationMomentLabel.setVisible(true);
                    momentField.setVisible(true);
                    eiLabel.setVisible(true);
                    eiField.setVisible(true);
                    shearCalculationModePanel.setVisible(true);
                    shearCalculationModeComboBox.setVisible(true);
                    criticalAngleLabel.setVisible(true);
                    criticalAngleField.setVisible(true);
                }

                // This runs last, so every border and tooltip matches the final visibility and
                // values.
                updateBordersAndTooltips();
            }
			
			/**
			 * Fills row 20 with either the resistance label and assistant panel, or the imposed
			 * shear label and its field. Both pairs are removed first so only one pair is ever
			 * shown.
			 */
			private void displayShearForceAssistant(boolean display, boolean update) {
				meshPanel.remove(rcisPanel);
				meshPanel.remove(rcisSpinnerPanel);
				meshPanel.remove(resistanceLabel);
				meshPanel.remove(assistantCisVariableBtPanel);
				
				if (display) {
					meshPanel.add(resistanceLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
					meshPanel.add(assistantCisVariableBtPanel, new MeshLayout.MeshZone(3, 20, 5, 1));
				} else {
					meshPanel.add(rcisPanel, new MeshLayout.MeshZone(0, 20, 3, 1));
					meshPanel.add(rcisSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
				}
				
				// revalidate is needed after add and remove so the layout is recomputed. Without
				// it the changed rows would not appear until some later layout pass.
				meshPanel.revalidate();
				
				if (update) {
					// This runs only when update is true. Callers that are already inside an
					// update can then reposition widgets without triggering a second, recursive
					// refresh.
					ReinforcementPropertyPanel.this.update();
				}
			}
				
			/**
			 * Rebuilds rows 19 to 23 of the mesh for the chosen rule. A null rule returns before
			 * anything is removed, so the current layout stays as it is.
			 */
			private void displayFieldsForCalculationRule(NailCalculationRule calculationRule, boolean update) {
				if (calculationRule == null) {
					return;
				}
				
				// Every widget that any rule can place is removed first. This way switching rules
				// never leaves a row belonging to the previous rule behind. Removing a component
				// that is not present has no effect in Swing.
				meshPanel.remove(shearForce_checkbox_panel);
				meshPanel.remove(tensileCalculationModeLabel);
				meshPanel.remove(tensileCalculationModeComboBox_panel);
				meshPanel.remove(eiSpinnerPanel);
				meshPanel.remove(plastificationMomentLabel);
				meshPanel.remove(momentSpinnerPanel);
				meshPanel.remove(eiLabel);
				meshPanel.remove(shearCalculationModePanel);
				meshPanel.remove(shearCalculationModeComboBox_panel);
				
				meshPanel.remove(criticalAngleLabel);
				meshPanel.remove(criticalAngleSpinnerPanel);
				
				meshPanel.remove(rcisPanel);
				meshPanel.remove(resistanceLabel);
				meshPanel.remove(assistantCisVariableBtPanel);
				meshPanel.remove(rcisSpinnerPanel);
				
				// TNUL_CCAL and TCAL_CCAL share rows 19 to 21. TCAL_CCAL also adds the tensile
				// mode on row 22 and the critical angle on row 23. The tensile mode sits on row 21
				// under TCAL_CIMP but on row 22 under TCAL_CCAL. Any other rule leaves these rows
				// empty.
				switch (calculationRule) {
					// The row indices must not collide with rows placed by the other display
					// methods. Rows 10 and 15 are used by those methods, and row 20 is shared with
					// displayShearForceAssistant.
					case TCAL_CIMP:
						meshPanel.add(shearForce_checkbox_panel, new MeshLayout.MeshZone(0, 19, 9, 1));
						
						meshPanel.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						// Row 20 under TCAL_CIMP depends on the shear force checkbox.
						// displayShearForceAssistant places it and, when update is true, calls the
						// panel update once itself.
						displayShearForceAssistant(shearForce_checkbox.isSelected(), update);
						
						helpButton_shearRule_TnulCcal.setEnabled(false);
						helpButton_shearRule_TcalCcal.setEnabled(false);
						helpButton_angle.setEnabled(false);
						
						break;
					case TNUL_CCAL:
						meshPanel.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
						meshPanel.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 19, 2, 1));
						
						meshPanel.add(eiLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
						meshPanel.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
						
						meshPanel.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						helpButton_shearRule_TnulCcal.setEnabled(true);
						helpButton_shearRule_TcalCcal.setEnabled(false);
						helpButton_angle.setEnabled(false);
						
						break;
					case TCAL_CCAL:
						meshPanel.add(plastificationMomentLabel, new MeshLayout.MeshZone(0, 19, 3, 1));
						meshPanel.add(momentSpinnerPanel, new MeshLayout.MeshZone(3, 19, 2, 1));
						
						meshPanel.add(eiLabel, new MeshLayout.MeshZone(0, 20, 3, 1));
						meshPanel.add(eiSpinnerPanel, new MeshLayout.MeshZone(3, 20, 2, 1));
						
						meshPanel.add(shearCalculationModePanel, new MeshLayout.MeshZone(0, 21, 3, 1));
						meshPanel.add(shearCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 21, 4, 1));
						
						meshPanel.add(tensileCalculationModeLabel, new MeshLayout.MeshZone(0, 22, 3, 1));
						meshPanel.add(tensileCalculationModeComboBox_panel, new MeshLayout.MeshZone(3, 22, 4, 1));
						
						meshPanel.add(criticalAngleLabel, new MeshLayout.MeshZone(0, 23, 3, 1));
						meshPanel.add(criticalAngleSpinnerPanel, new MeshLayout.MeshZone(3, 23, 2, 1));
						
						helpButton_shearRule_TnulCcal.setEnabled(false);
						helpButton_shearRule_TcalCcal.setEnabled(true);
						helpButton_angle.setEnabled(true);
						
						break;
					default:
						break;
				}
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}
			
			/**
			 * Row 15 shows the Rsc label and field only when Rsc is not precalculated. When it is
			 * precalculated, the row is left empty.
			 */
			private void displayRscPrecalculated(boolean RscPrecalculated, boolean update) {
				meshPanel.remove(rsc_label);
				meshPanel.remove(rscSpinnerPanel);
				
				if (!RscPrecalculated) {
					meshPanel.add(rsc_label, new MeshLayout.MeshZone(0, 15, 3, 1));
					meshPanel.add(rscSpinnerPanel, new MeshLayout.MeshZone(3, 15, 2, 1));
				}
				
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}

			/**
			 * Row 10 holds either the single Tr field, or the bar diameter and elastic limit pair
			 * at columns 0 and 5. These two options are mutually exclusive.
			 */
			private void displayTrPrecalculated(boolean trPrecalculated, boolean update) {
				meshPanel.remove(trLabel);
				meshPanel.remove(trSpinnerPanel);
				meshPanel.remove(diameterLabel);
				meshPanel.remove(diameterSpinnerPanel);
				meshPanel.remove(elasticLimitLabel);
				meshPanel.remove(elasticLimitSpinnerPanel);
				
				if (trPrecalculated) {
					meshPanel.add(trLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
					meshPanel.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 10, 2, 1));
				} else {
					meshPanel.add(diameterLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
					meshPanel.add(diameterSpinnerPanel, new MeshLayout.MeshZone(3, 10, 2, 1));
					meshPanel.add(elasticLimitLabel, new MeshLayout.MeshZone(5, 10, 2, 1));
					meshPanel.add(elasticLimitSpinnerPanel, new MeshLayout.MeshZone(7, 10, 2, 1));
				}
				
				meshPanel.revalidate();
				
				if (update) {
					ReinforcementPropertyPanel.this.update();
				}
			}
			
			/**
			 * Returns a label key for the bar diameter matching the project length unit. Any unit
			 * other than "m" gives an empty key.
			 */
			private String getBarDiameterLabel() {
				// This reads the unit from the current project at each call, so the key follows
				// any change of unit system.
				final String unit = ProjectUtils.getProject().getUnitSystem().getLengthUnitString();
				
				if (unit.equals("m")) {
					return "diametre_barre_m";
				}
				
				return "";
			}
			
			/**
			 * Returns a label key for the elastic limit matching the project pressure unit. Only
			 * "t/m2", "MPa" and "kPa" are mapped. Any other unit gives an empty key.
			 */
			private String getElasticalLimitLabel() {
				final String unit = ProjectUtils.getProject().getUnitSystem().getPressureUnitString();
				
				if (unit.equals("t/m2")) {
					return "limite_elastique_tm2";
				}
				
				if (unit.equals("MPa")) {
					return "limite_elastique_mpa";
				}
				
				if (unit.equals("kPa")) {
					return "limite_elastique_kpa";
				}
				
				return "";
			}
			
			/**
			 * Reloads every field, checkbox and combo box from the reinforcement, then refreshes
			 * the validation borders. The borders are last so they reflect the values just loaded.
			 */
			@Override
			protected void update() {
				// The wizard button is shown only when a default safety factor set exists and its
				// type is Eurocode. The null check comes first, so a project without a set hides
				// the button instead of failing.
				sigmaLimOrTRWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null && ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());
				
				nameField.updateTextFromSource();
				xField.updateValueFromSource();
				yField.updateValueFromSource();
				lengthField.updateValueFromSource();
				spacingField.updateValueFromSource();
				angleField.updateValueFromSource();
				spreadWidthField.updateValueFromSource();
				spreadAngleField.updateValueFromSource();
				trField.updateValueFromSource();
				diameterField.updateValueFromSource();
				elasticLimitField.updateValueFromSource();
				equivalentRadiusField.updateValueFromSource();
				rscField.updateValueFromSource();
				rcisField.updateValueFromSource();
				momentField.updateValueFromSource();
				eiField.updateValueFromSource();
				criticalAngleField.updateValueFromSource();
				
				tr_checkbox.updateValueFromSource();
				rsc_checkbox.updateValueFromSource();
				shearForce_checkbox.updateValueFromSource();
				
				qsComboBox.updateValueFromSource();
				// The combo boxes are refreshed after the checkboxes. This method only reloads
				// values; it does not redo the row layout.
				calculationRuleComboBox.updateValueFromSource();
				tensileCalculationModeComboBox.updateValueFromSource();
				shearCalculationModeComboBox.updateValueFromSource();
				
				// Must run after the fields are reloaded, since the controls are computed from the
				// reinforcement's current state.
				updateBordersAndTooltips();
			}
			
			/**
			 * Computes the controls once and marks each field's panel border and tooltip with the
			 * errors and warnings that concern it. Each field is checked against both the
			 * single-nail class and the family class of a control.
			 */
			private void updateBordersAndTooltips() {
				// This cast assumes the tab's reinforcement is always a ConcreteNail. Any other
				// type raises ClassCastException here.
				final ControlSet controlSet = ((ConcreteNail) getReinforcement()).getControls(new DefaultControlSet());
				
				PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
				PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
				
				// The x field gathers five controls: outside the minimum, outside the maximum,
				// each for a single nail and for a family, plus an empty x.
				PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class
						, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
				PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class
						, RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
				
				// The y field has only the empty-point check. There are no range controls for y.
				PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet, ConcreteReinforcementEmptyPointYError.class);
				PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
				
				PropertyPanelUtils.updateBorder(lengthSpinnerPanel, getBackground(), controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
				PropertyPanelUtils.updateTooltip(lengthField, controlSet, RealNailNullLengthError.class, NailFamilyNullLengthError.class);
				
				PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
				PropertyPanelUtils.updateTooltip(angleField, controlSet, RealNailNegativeAngleWarning.class, NailFamilyNegativeAngleWarning.class);
				
				PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
				PropertyPanelUtils.updateTooltip(spacingField, controlSet, RealReinforcementNullHorizontalSpacingWarning.class, ReinforcementFamilyNullHorizontalSpacingWarning.class);
				
				PropertyPanelUtils.updateBorder(equivalentRadiusSpinnerPanel, getBackground(), controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
				PropertyPanelUtils.updateTooltip(equivalentRadiusField, controlSet, RealNailNullEquivalentRadiusWarning.class, NailFamilyNullEquivalentRadiusWarning.class);
				
				// The diameter, elastic limit, Tr, Rsc, moment and EI panels are marked even while
				// they are removed from the mesh. Their borders are therefore already current when
				// the rule or checkbox brings them back.
				PropertyPanelUtils.updateBorder(diameterSpinnerPanel, getBackground(), controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
				PropertyPanelUtils.updateTooltip(diameterField, controlSet, RealNailNullBarDiameterWarning.class, NailFamilyNullBarDiameterWarning.class);
				
				PropertyPanelUtils.updateBorder(elasticLimitSpinnerPanel, getBackground(), controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
				PropertyPanelUtils.updateTooltip(elasticLimitField, controlSet, RealNailNullElasticalLimitWarning.class, NailFamilyNullElasticalLimitWarning.class);
				
				PropertyPanelUtils.updateBorder(rscSpinnerPanel, getBackground(), controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
				PropertyPanelUtils.updateTooltip(rscField, controlSet, RealNailNullRscError.class, NailFamilyNullRscError.class);
				
				PropertyPanelUtils.updateBorder(rcisSpinnerPanel, getBackground(), controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
				PropertyPanelUtils.updateTooltip(rcisField, controlSet, RealNailNegativeImposedShearError.class, NailFamilyNegativeImposedShearError.class);
				
				PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
				PropertyPanelUtils.updateTooltip(trField, controlSet, RealNailNegativeTrWarning.class, NailFamilyNegativeTrWarning.class);
				
				PropertyPanelUtils.updateBorder(momentSpinnerPanel, getBackground(), controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
				PropertyPanelUtils.updateTooltip(momentField, controlSet, RealNailNullPlasticizationMomentWarning.class, NailFamilyNullPlasticizationMomentWarning.class);
				
				PropertyPanelUtils.updateBorder(eiSpinnerPanel, getBackground(), controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
				PropertyPanelUtils.updateTooltip(eiField, controlSet, RealNailNullEiWarning.class, NailFamilyNullEiWarning.class);
			}
			public String getReinforcementString()
			{
				return Resource.getLabel("un_clou");
			}
        }
    }
        
    
//**************************************************************************************
//                                                                               ANCHORS
//**************************************************************************************
    private class AnchorTab extends ReinforcementTab<ConcreteAnchor, RealAnchor> {
		@Override
		protected AbstractImportWizard.ImportWorker<ConcreteAnchor> getImportWorker()
		{
			return ANCHOR_IMPORT_WORKER;
		}
		
		
		
		@Override
		protected RealAnchor getNewReinforcementInstance(String name)
		{
			// New anchors and families are placed at the point suggested for new objects, so they
			// appear where the user is working.
			RealAnchor anchor = new RealAnchor(ProjectUtils.getProject(),name);
			anchor.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
			return anchor;
		}
		
		
		
		@Override
		protected AnchorFamily getNewReinforcementFamilyInstance(String name)
		{
			AnchorFamily anchorFamily = new AnchorFamily(ProjectUtils.getProject());
			// The given name becomes the family's naming schema rather than a fixed name.
			anchorFamily.getNameOperator().setSchema(name);
			anchorFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
			return anchorFamily;
		}
		
		
		
		@Override
		protected Sequence<ConcreteAnchor> getConcreteReinforcementsFromProject()
		{
			return ProjectUtils.getProject().getConcreteReinforcements(ConcreteAnchor.class);
		}
		
		
		
		@Override
		protected Class<ConcreteAnchor> getConcreteReinforcementClass()
		{
			return ConcreteAnchor.class;
		}
		
		
		
		/**
		 * Counts compiled single anchors, which can differ from the number of declared anchors.
		 */
		@Override
		protected int getCompiledReinforcementCountFromProject()
		{
			return ProjectUtils.getProject().getCompiledReinforcementCount(SingleAnchor.class);
		}
		
		
		
		@Override
		protected RealAnchor[] getReinforcementsFromDatabase()
		{
			return ReinforcementDatabase.getDatabase().getAnchors();
		}
		
		
		
		/**
		 * Names are compared exactly and case-sensitively; a null name in the database would throw
		 * here.
		 */
		@Override
		protected boolean databaseReinforcementAlreadyExisted(String name)
		{
			for (RealAnchor anchor : ReinforcementDatabase.getDatabase().getAnchors())
				if (anchor.getName().equals(name))
					return true;
			
			return false;
		}
		
		
		
		/**
		 * Scans the declared project anchors, families included, not the compiled single anchors.
		 */
		@Override
		protected boolean projectReinforcementAlreadyExisted(String name)
		{
			for (ConcreteAnchor anchor : getConcreteReinforcementsFromProject())
				if (anchor.getName().equals(name))
					return true;
			
			return false;
		}
		
		
		
		@Override
		protected int getDatabaseReinforcementCount()
		{
			return ReinforcementDatabase.getDatabase().getAnchorCount();
		}



		@Override
		protected void removeDatabaseReinforcement(int index)
		{
			ReinforcementDatabase.getDatabase().removeAnchor(index);
		}


		
		@Override
		protected void removeDatabaseReinforcement(RealAnchor reinforcement)
		{
			ReinforcementDatabase.getDatabase().removeAnchor(reinforcement);
		}



		@Override
		protected void addDatabaseReinforcement(RealAnchor reinforcement)
		{
			ReinforcementDatabase.getDatabase().addAnchor(reinforcement);
		}



		@Override
		protected RealAnchor cloneReinforcement(RealAnchor reinforcement, Reinforceable newReinforceable, boolean keepComments)
		{
			return reinforcement.cloneAnchor(newReinforceable,keepComments);
		}



		@Override
		protected ReinforcementFields createFields(ConcreteAnchor reinforcement, boolean editable, Color background)
		{
			return new AnchorFields(reinforcement,editable,background);
		}
		
		
		
		@Override
		protected String[] createReinforcementLabels()
		{
			// Labels are resource keys read by position: index 8 titles the project anchor button
			// and label, and index 10 the database ones, so reordering this array changes those
			// texts.
			return new String[]
	      	{
				"add_new_anchor",
				"add_new_anchor_tip",
				"delete_project_anchor",
				"delete_project_anchor_tip",
				"export_2_project_anchor",
				"export_2_project_anchor_tip",
				"import_2_database_anchor",
				"import_2_database_anchor_tip",
				"tirant_de_projet",
				"tirant_de_projet_tip",
				"tirant_de_base_donnee",
				"tirant_de_base_donnee_tip",
				"delete_database_anchor",
				"delete_database_anchor_tip",
				"nouveau_tirant",
				"dupliquer_tirant",
				"supprimer_tous_tirants",
				"ajouter_tirant_seul",
				"ajouter_famille_tirants",
				"importer_tirants_depuis",
				"importer_tirants_depuis_presse_papiers",
				"importer_tirants_depuis_txt"
	      	};
		}
		
		
		
		@Override
		protected void update()
		{
			Sequence<ConcreteAnchor> reinforcements = getConcreteReinforcementsFromProject();
			
			// An empty project list clears the combo box instead of passing an empty array to
			// setNewValues.
			if (reinforcements.isEmpty())
			{
				getReinforcementsFromProjectComboBox().removeAllItems();
			}
			else
			{
				getReinforcementsFromProjectComboBox().setNewValues(reinforcements.toArray(new ConcreteAnchor[reinforcements.size()]));
			}
			
			getReinforcementsFromProjectComboBox().revalidate();
			// The selected item may be null after the list is cleared, and the layout is
			// configured from it either way, so this must run after the combo box contents change.
			configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox().getSelectedItem2());
			
			// Only AnchorFields are refreshed; other cards, such as the empty placeholders, are
			// skipped.
			for (Component component : getReinforcementFieldsCardLayout().getComponents())
				if (component instanceof AnchorFields)
					((AnchorFields)component).update();
			
			getReinforcementFieldsCardLayout().revalidate();
			
			// titles show the declared anchor count and, when it differs, the compiled single anchor count
			int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteAnchor.class);
			int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleAnchor.class);
			// Index 1 is the anchor tab, so this relies on the tab order in tabbedPane; the title
			// is HTML so the arrow entity renders, and with no declared anchors no count is shown
			// at all.
			tabbedPane.setTitleAt(1,"<html>"+Resource.getLabel("tirants")
					+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
							)+"</html>");
			
			// The button and the label repeat the tab title's suffix so all three show the same
			// numbers; for example, 3 declared anchors that compile to 5 single anchors read " (3
			// ⇒ 5)", while 3 that compile to 3 read " (3)".
			getProjectReinforcementButton().setText("<html>"+Resource.getLabel(getLabels()[8])+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
							)+"</html>");
			
			getProjectReinforcementLabel().setText("<html>"+Resource.getLabel(getLabels()[8])+(count1>0?
							count1!=count2?
									" ("+count1+" &rArr; "+count2+")" :
									" ("+count1+")" :
								""
				)+"</html>");
			
			// Database counts have no compiled form, so they show a single number and no suffix
			// when the database holds no anchors.
			int count = getReinforcementsFromDatabase().length;
			getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10])+(count>0?" ("+count+")":""));
			getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10])+(count>0?" ("+count+")":""));
		}
		/**
		 * Builds every anchor field in a mesh grid. Zones below use columns 0 to 8 and rows 0 to
		 * 13. The Tab order runs name, x, y, grouted length, free length, spacing, angle, spread
		 * width, spread angle, calculation rule. A second chain runs rqs, tr, then back to name.
		 */
		private class AnchorFields extends ReinforcementTab<ConcreteAnchor, RealAnchor>.ReinforcementFields {
			// common spinners
			private final IntegerField			familySizeField;
                // Fields
                    // Fields
                        private final UndoableTextField nameField;
			private final BlankableDoubleField xField;
			private final BlankableDoubleField yField;
			private final DoubleField ungroutedLengthField;
			private final DoubleField groutedLengthField;
			private final DoubleField spacingField;
			private final DoubleField angleField;
			private final DoubleField spreadWidthField;
			private final DoubleField spreadAngleField;
			private final DoubleField rqsField;
			private final DoubleField trField;
                    
                    // Buttons
                        private final JButton trWizardButton;
                    
                    // Enums
                        private final UndoableEnumComboBox<QsOrigin> qsComboBox;
			private final UndoableEnumComboBox<AnchorCalculationRule> calculationRuleComboBox;
			private final JCheckBox rqs_checkbox;
                    
                    // Components corresponding to fields
                        private final JPanel ungroutedLengthSpinnerPanel;
			private final JPanel groutedLengthSpinnerPanel;
			private final JPanel spacingSpinnerPanel;
			private final JPanel angleSpinnerPanel;
			private final JPanel spreadWidthSpinnerPanel;
			private final JPanel spreadAngleSpinnerPanel;
			private final JPanel rqsSpinnerPanel;
			private final JPanel trSpinnerPanel;
			private final JPanel xLabel;
			private final JPanel yLabel;
			private final JPanel ungroutedLengthLabel;
			private final JPanel groutedLengthLabel;
			private final JPanel spacingLabel;
			private final JPanel angleLabel;
			private final JPanel spreadWidthLabel;
			private final JPanel spreadAngleLabel;
			private final JPanel qsTirantLabel;
			private final JPanel calculationRuleLabel;
			private final JPanel rqsLabel;
			private final JPanel trLabel;
			private final JPanel nameFieldPanel;
			private final JPanel xSpinnerPanel;
			private final JPanel ySpinnerPanel;

			// help buttons
			private final JButton				helpButton_shearRuleProrata;
			private final JButton helpButton_shearRuleAllOrNothing;
			
			
			
			/**
			 * A non-editable view disables every field and hides all of them except tr. The rqs
			 * checkbox is always disabled.
			 */
			public AnchorFields(ConcreteAnchor anchor, final boolean editable, Color background)
			{
				super(anchor, editable, background);
				meshPanel.setLayout(new MeshLayout(9, 14));

				// help buttons and their associated panel
				helpButton_shearRuleProrata = GUIFactory.createButton(
						"",
						Image.getIcon(new String[]{"help_menu_icon.png"}),
						Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_prorata"));
				
				helpButton_shearRuleAllOrNothing = GUIFactory.createButton(
						"",
						Image.getIcon(new String[]{"help_menu_icon.png"}),
						Resource.getLabel("affiche_une_figure_d_aide_sur_le_regle_de_calcul_tout_ou_rien"));
				
				helpButton_shearRuleProrata.addActionListener(new HelpButtonAction(
						MainFrame.getMainFrame(),
						"aide_sur_le_regle_de_calcul_prorata",
						false,
						Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ?
								"renforcement_tirants_methode2.jpg" :
								"renforcement_tirants_methode2_en.jpg")));
				
				helpButton_shearRuleAllOrNothing.addActionListener(new HelpButtonAction(
						MainFrame.getMainFrame(),
						"aide_sur_le_regle_de_calcul_tout_ou_rien",
						false,
						Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ?
								"renforcement_tirants_methode1.jpg" :
								"renforcement_tirants_methode1_en.jpg")));
				
				helpButton_shearRuleProrata.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				helpButton_shearRuleAllOrNothing.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				helpButtonsPanel.add(helpButton_shearRuleProrata);
				helpButtonsPanel.add(helpButton_shearRuleAllOrNothing);
				
				// focusing a field selects the reinforcement only when these fields are editable
				PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer =
					new PaintableSelectorFocusListener.SelectionAuthorizer()
				{
					// Focusing a field selects the reinforcement in the drawing only when this
					// panel is editable.
					@Override public boolean shouldAuthorizeSelection()
					{
						return AnchorFields.this.editable;
					}
				};

				JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				introductionLabelPanel.setOpaque(false);
				
				// The heading tells a single anchor apart from a family.
				JLabel label = new JLabel(Resource.getLabel(getReinforcement() instanceof RealAnchor ?
						"tirant_seul" : "famille_tirants"));
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				introductionLabelPanel.add(label);
				meshPanel.add(introductionLabelPanel, new MeshLayout.MeshZone(0, 0, 5, 1));
				
				// family size
				if (getReinforcement() instanceof AnchorFamily)
				{
					JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
					familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"),
							Resource.getLabel("tip_taille_famille")));
					
					familySizeLabelPanel.setOpaque(false);
					familySizeLabelPanel.setBorder(
							BorderFactory.createEmptyBorder(0, 0, 0, 22));
					
					JPanel familySizeFieldPanel = new JPanel(
							new BorderLayout());
					
					// The family size is kept between 1 and Integer.MAX_VALUE. Changes go through
					// FamilySizeEdit so they can be undone.
					familySizeField = new IntegerField(new IntegerField.IntegerSource()
					{
						@Override public int getValue()
						{
							return ((AnchorFamily) getReinforcement()).getSize();
						}
	
						@Override public void setValue(int value)
						{
							((AnchorFamily) getReinforcement()).setSize(value);
						}
					}, 1, Integer.MAX_VALUE,
							Resource.getLabel("modification_taille_famille"), new IntegerField.EditProvider()
							{
								@Override public TalrenEdit getEdit(int oldValue, int value,
										IntegerField.IntegerSource source, String editPresentationName)
								{
									return new FamilySizeEdit(
											oldValue, value, source, editPresentationName);
								}
							});
					
					familySizeField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
					familySizeField.addFocusListener(new PaintableSelectorFocusListener(
							getReinforcement(), projectSelectionAuthorizer));
					
					familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
					familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
					
					familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));

					meshPanel.add(familySizeLabelPanel, new MeshLayout.MeshZone(5, 0, 2, 1));
					meshPanel.add(familySizeFieldPanel, new MeshLayout.MeshZone(7, 0, 2, 1));
				}
				else
				{
					familySizeField = null;
				}

				// name
				JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				namePanel.add(GUIFactory.createLabel2(
						Resource.getLabel("name"), Resource.getLabel("name")));
				namePanel.setOpaque(false);
				
				nameField = new UndoableTextField(
						new UndoableTextComponent.TextSource()
						{
							// A single anchor stores a plain name. A family stores a naming schema
							// through its name operator.
							@Override public String getText()
							{
								if (getReinforcement() instanceof RealAnchor)
									return ((ConcreteAnchor) getReinforcement()).getName();
								else
									return ((AnchorFamily) getReinforcement()).getNameOperator().getSchema();
							}

							@Override public void setText(String text)
							{
								if (getReinforcement() instanceof RealAnchor)
									((RealAnchor) getReinforcement()).setName(text);
								else
									((AnchorFamily) getReinforcement()).getNameOperator().setSchema(text);
								
								// export to the database only under a name it does not hold yet
								if (databaseReinforcementAlreadyExisted(text))
									// already exists
									getExport2DatabaseButton().setEnabled(false);
								else
									// does not exist
									getExport2DatabaseButton().setEnabled(true);
							}
						}, Resource.getLabel("modification_nom_tirant"));
				// The Tab chain starts from the family size field only when that field exists.
				if (getReinforcement() instanceof AnchorFamily)
					familySizeField.setNextComponent(nameField);
				nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				nameField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				
				nameFieldPanel = new JPanel(new BorderLayout());
				nameFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				nameFieldPanel.add(nameField, BorderLayout.CENTER);
				nameFieldPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));
				
				// x, y
				xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				xLabel.add(GUIFactory.createLabel2(
						Resource.getLabel("x_m",
								new String[]{"%m",
								ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
								Resource.getLabel("abcisse_tirant")));
								
				xLabel.setOpaque(false);
				xSpinnerPanel = new JPanel(new BorderLayout());
				
				// The x source writes the point of a single anchor, or the initial point of a
				// family's point operator. The "entered" flag lets the field be left blank.
				BlankableDoubleField.BlankableDoubleSource blankableDoubleSource =
					new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getPointX();
						else
							return ((AnchorFamily) getReinforcement()).getPointOperator().getInitialPointX();
					}

					@Override public void setValue(double value)
					{
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setPointX(value);
						else
							((AnchorFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
					}

					@Override public boolean isEntered()
					{
						return (getReinforcement()).isPointXEntered();
					}

					@Override public void setEntered(boolean entered)
					{
						(getReinforcement()).setPointXEntered(entered);
					}
				};
				
				// Families get a point field bound to their point operator and its X coordinate.
				// Single anchors get a plain blankable field. Both accept values from -1e100 to
				// 1e100 with a step of 0.5.
				if (getReinforcement() instanceof RealAnchor)
				{
					xField = new BlankableDoubleField(blankableDoubleSource,
					-1e100, 1e100, 0.5, 
					PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_tirant"));
				}
				else
				{
					xField = new FamilyBlankablePointField(blankableDoubleSource,
							-1e100, 1e100, 0.5, 
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_x_tirant"),
							((AnchorFamily) getReinforcement()).getPointOperator(),
							FamilyComponent.PointOperatorPlugin.Coordinate.X);
				}
				xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				xField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				
				xSpinnerPanel.add(xField, BorderLayout.CENTER);
				xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				yLabel.add(GUIFactory.createLabel2(
						Resource.getLabel("y_m",
								new String[]{"%m",
								ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
								Resource.getLabel("cote_tirant")));
				yLabel.setOpaque(false);
				yLabel.setBorder(
						BorderFactory.createEmptyBorder(0, 0, 0, 26));
				
				ySpinnerPanel = new JPanel(new BorderLayout());
				
				// This source is reused for y, with the same split between a single anchor and a
				// family.
				blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource()
				{
					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getPointY();
						else
							return ((AnchorFamily) getReinforcement()).getPointOperator().getInitialPointY();
					}

					@Override public void setValue(double value)
					{
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setPointY(value);
						else
							((AnchorFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
					}

					@Override public boolean isEntered()
					{
						return (getReinforcement()).isPointYEntered();
					}

					@Override public void setEntered(boolean entered)
					{
						(getReinforcement()).setPointYEntered(entered);
					}
				};
				
				if (getReinforcement() instanceof RealAnchor)
				{
					yField = new BlankableDoubleField(blankableDoubleSource,
					-1e100, 1e100, 0.5, 
					PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_tirant"));
				}
				else
				{
					yField = new FamilyBlankablePointField(blankableDoubleSource,
							-1e100, 1e100, 0.5, 
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource.getLabel("modification_y_tirant"),
							((AnchorFamily) getReinforcement()).getPointOperator(),
							FamilyComponent.PointOperatorPlugin.Coordinate.Y);
				}
				xField.setNextComponent(yField);
				yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				yField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				
				ySpinnerPanel.add(yField, BorderLayout.CENTER);
				ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				// grouted length
				groutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				groutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_scellee_m",
						new String[]{"%u",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
						Resource.getLabel("longueur_scellee_m_tip")));
				
				DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getGroutedLength();
						else
							return ((AnchorFamily) getReinforcement()).getGroutedLengthOperator().getInitialValue();
					}
					
					@Override public void setValue(double value)
					{
						// Negative lengths are stored as zero. The panel then flashes a red shadow
						// border that fades out, so the user sees that the entry was clamped.
						if (value < 0)
						{
							value = 0;
							// A fresh clamp restarts the fade. Otherwise two timers would set
							// borders on the same panel at the same time.
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									// The null check guards a tick that runs before the panel
									// field is assigned.
									if (groutedLengthSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										groutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
									}

									// The opacity drops by 0.1 every 200 ms, from 1.0 down to
									// about zero, so the fade lasts about two seconds. Float steps
									// may need one extra tick to reach zero or below.
									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										// Once the fade ends, the normal border and tooltip state
										// is restored from the current values.
										updateBordersAndTooltips();
									}
								}
							});

							// This border shows at once, before the timer's first tick at 200 ms
							// replaces it with the fading shadow.
							groutedLengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setGroutedLength(value);
						else
							((AnchorFamily) getReinforcement()).getGroutedLengthOperator().setInitialValue(value);
						updateBordersAndTooltips();
					}
				};
				
				// An editable single anchor gets a variability field tied to its available
				// parameter. A read-only one gets a plain field. Families get a field bound to
				// their operator.
				if (getReinforcement() instanceof RealAnchor)
				{
					if (editable)
					{
						groutedLengthField = new VariabilityDoubleField
						(
								doubleSource,
								AvailableParameter.findAvailableParameter(((RealAnchor) anchor),
										ParameterDescriptor.ANCHOR_GROUTED_LENGTH)
						);
					}
					else
					{
						groutedLengthField = new DoubleField(doubleSource,
								ParameterDescriptor.ANCHOR_GROUTED_LENGTH);
					}
				}
				else
				{
					groutedLengthField = new FamilyDoubleField(doubleSource,
							ParameterDescriptor.ANCHOR_GROUTED_LENGTH,
							((AnchorFamily) getReinforcement()).getGroutedLengthOperator());
				}
				yField.setNextComponent(groutedLengthField);
				groutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				groutedLengthField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				groutedLengthSpinnerPanel = new JPanel(new BorderLayout());
				
				groutedLengthSpinnerPanel.add(groutedLengthField, BorderLayout.CENTER);
				groutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				groutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				// ungrouted length
				ungroutedLengthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				ungroutedLengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_libre_m",
						new String[]{"%u",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
						Resource.getLabel("longueur_libre_m_tip")));
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;
					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getUngroutedLength();
						else
							return ((AnchorFamily) getReinforcement()).getUngroutedLengthOperator().getInitialValue();
					}
					
					@Override public void setValue(double value)
					{
						// The same clamp-and-fade rule as for the grouted length, applied to the
						// free length.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (ungroutedLengthSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										ungroutedLengthSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										updateBordersAndTooltips();
									}
								}
							});

							ungroutedLengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setUngroutedLength(value);
						else
							((AnchorFamily) getReinforcement()).getUngroutedLengthOperator().setInitialValue(value);
						updateBordersAndTooltips();
					}
				};
				
				// The free length follows the same three-way choice of field as the grouted
				// length.
				if (getReinforcement() instanceof RealAnchor)
				{
					if (editable)
					{
						ungroutedLengthField = new VariabilityDoubleField
						(
								doubleSource, 
								AvailableParameter.findAvailableParameter(((RealAnchor) anchor),
										ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH)
						);
					}
					else
					{
						ungroutedLengthField = new DoubleField(doubleSource,
								ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH);
					}
				}
				else
				{
					ungroutedLengthField = new FamilyDoubleField(doubleSource,
							ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH,
							((AnchorFamily) getReinforcement()).getUngroutedLengthOperator());
				}
				groutedLengthField.setNextComponent(ungroutedLengthField);
				ungroutedLengthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				ungroutedLengthField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				ungroutedLengthSpinnerPanel = new JPanel(new BorderLayout());
				
				ungroutedLengthSpinnerPanel.add(ungroutedLengthField, BorderLayout.CENTER);
				ungroutedLengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				ungroutedLengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));		
				
				// spacing
				spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m",
						new String[]{"%m",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
						Resource.getLabel("espace_horizontale_clou")));
				spacingLabel.setOpaque(false);
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getHorizontalSpacing();
						else
							return ((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// Spacing below zero is clamped to zero and flagged the same way. The
						// field's own minimum is also 0.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (spacingSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										spacingSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										updateBordersAndTooltips();
									}
								}
							});

							spacingSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setHorizontalSpacing(value);
						else
							((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
						updateBordersAndTooltips();
					}
				};
				
				// Spacing has no variability field. Its range is 0 to 1e100 with a step of 0.5.
				if (getReinforcement() instanceof RealAnchor)
				{
					spacingField = new DoubleField(doubleSource,
							0, 1e100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
							Resource.getLabel("modification_espace_horizontale_tirant"));
				}
				else
				{
					spacingField = new FamilyDoubleField(doubleSource,
							0, 1e100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
							Resource.getLabel("modification_espace_horizontale_tirant"),
							((AnchorFamily) getReinforcement()).getHorizontalSpacingOperator());
				}
				ungroutedLengthField.setNextComponent(spacingField);
				spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spacingField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				spacingSpinnerPanel = new JPanel(new BorderLayout());
				
				spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
				spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				// angle
				angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
						new String[]{"%d",
						ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
						Resource.getLabel("angle_horizontale_clou")));
				angleLabel.setBorder(
						BorderFactory.createEmptyBorder(0, 0, 0, 8));
				angleLabel.setOpaque(false);
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getAngle();
						else
							return ((AnchorFamily) getReinforcement()).getAngleOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// The angle is clamped at zero like the lengths. The field also accepts
						// nothing below 0.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (angleSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										angleSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										updateBordersAndTooltips();
									}
								}
							});

							angleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
												
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setAngle(value);
						else
							((AnchorFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
						updateBordersAndTooltips();
					}
				};
				
				// The angle runs from 0 to 1e100 with a step of 1, and uses the angle formatter.
				if (getReinforcement() instanceof RealAnchor)
				{
					angleField = new DoubleField(doubleSource,
							0, 1e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_tirant"));
				}
				else
				{
					angleField = new FamilyDoubleField(doubleSource,
							0, 1e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_tirant"),
							((AnchorFamily) getReinforcement()).getAngleOperator());
				}
				spacingField.setNextComponent(angleField);
				
				angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				angleField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				angleSpinnerPanel = new JPanel(new BorderLayout());
				
				angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
				angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				meshPanel.add(namePanel, new MeshLayout.MeshZone(0, 1, 3, 1));
				meshPanel.add(nameFieldPanel, new MeshLayout.MeshZone(3, 1, 6, 1));

				meshPanel.add(xLabel, new MeshLayout.MeshZone(0, 2, 3, 1));
				meshPanel.add(xSpinnerPanel, new MeshLayout.MeshZone(3, 2, 2, 1));

				meshPanel.add(yLabel, new MeshLayout.MeshZone(5, 2, 2, 1));
				meshPanel.add(ySpinnerPanel, new MeshLayout.MeshZone(7, 2, 2, 1));
				
				meshPanel.add(groutedLengthLabel, new MeshLayout.MeshZone(0, 3, 3, 1));
				meshPanel.add(groutedLengthSpinnerPanel, new MeshLayout.MeshZone(3, 3, 2, 1));
				meshPanel.add(ungroutedLengthLabel, new MeshLayout.MeshZone(5, 3, 2, 1));
				meshPanel.add(ungroutedLengthSpinnerPanel, new MeshLayout.MeshZone(7, 3, 2, 1));
				meshPanel.add(spacingLabel, new MeshLayout.MeshZone(0, 4, 3, 1));
				meshPanel.add(spacingSpinnerPanel, new MeshLayout.MeshZone(3, 4, 2, 1));
				meshPanel.add(angleLabel, new MeshLayout.MeshZone(5, 4, 2, 1));
				meshPanel.add(angleSpinnerPanel, new MeshLayout.MeshZone(7, 4, 2, 1));

				meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 5, 9, 1));

				spreadLabel.add(GUIFactory.createLabel(
						"diffusion", "diffusion_clou_tip"));
				
				spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m",
						new String[]{"%m",
						ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
						Resource.getLabel("largeur_base_diffusion_m_tip")));
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getSpreadBaseWidth();
						else
							return ((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// Spread width is clamped and flagged. At the end of the fade only the
						// plain line border is put back, with no call to updateBordersAndTooltips.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (spreadWidthSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});

							spreadWidthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setSpreadBaseWidth(value);
						else
							((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
					}
				};
				
				if (getReinforcement() instanceof RealAnchor)
				{
					spreadWidthField = new DoubleField(doubleSource,
							0, 1e100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
							Resource.getLabel("modification_largeur_base_diffusion_tirant"));
				}
				else
				{
					spreadWidthField = new FamilyDoubleField(doubleSource,
							0, 1e100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER,
							Resource.getLabel("modification_largeur_base_diffusion_tirant"),
							((AnchorFamily) getReinforcement()).getSpreadBaseWidthOperator());
				}
				angleField.setNextComponent(spreadWidthField);
				spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				spreadWidthSpinnerPanel = new JPanel(new BorderLayout());
				
				spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
				spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
						new String[]{"%d",
						ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
						Resource.getLabel("angle_diffusion_unite_tip")));
				spreadAngleLabel.setBorder(
						BorderFactory.createEmptyBorder(0, 0, 0, 8));
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getSpreadAngle();
						else
							return ((AnchorFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// Spread angle is clamped and flagged. The fade ends by restoring the
						// plain line border.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (spreadAngleSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});

							spreadAngleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setSpreadAngle(value);
						else
							((AnchorFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
					}
				};
				
				if (getReinforcement() instanceof RealAnchor)
				{
					spreadAngleField = new DoubleField(doubleSource,
							0, 1e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_diffusion_tirant"));
				}
				else
				{
					spreadAngleField = new FamilyDoubleField(doubleSource,
							0, 1e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_diffusion_tirant"),
							((AnchorFamily) getReinforcement()).getSpreadAngleOperator());
				}
				spreadWidthField.setNextComponent(spreadAngleField);
				spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				spreadAngleSpinnerPanel = new JPanel(new BorderLayout());
				
				spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
				spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				meshPanel.add(spreadLabel, new MeshLayout.MeshZone(0, 6, 9, 1));
				meshPanel.add(spreadWidthLabel, new MeshLayout.MeshZone(0, 7, 3, 1));
				meshPanel.add(spreadWidthSpinnerPanel, new MeshLayout.MeshZone(3, 7, 2, 1));
				meshPanel.add(spreadAngleLabel, new MeshLayout.MeshZone(5, 7, 2, 1));
				meshPanel.add(spreadAngleSpinnerPanel, new MeshLayout.MeshZone(7, 7, 2, 1));

				meshPanel.add(new JSeparator(SwingConstants.HORIZONTAL), new MeshLayout.MeshZone(0, 8, 9, 1));

				calculationRuleLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				calculationRuleLabel.add(GUIFactory.createLabel2(Resource.getLabel("regle_calcul"),
						Resource.getLabel("regle_calcul_tirant_tip")));
				
				UndoableEnumComponent.EnumSource<AnchorCalculationRule> calculationRuleEnumSource =
					new UndoableEnumComponent.EnumSource<AnchorCalculationRule>()
				{
					@Override public AnchorCalculationRule getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getCalculationRule();
						else
							return (AnchorCalculationRule) ((AnchorFamily) getReinforcement())
									.getCalculationRuleOperator().getInitialValue();
						
					}

					@Override public void setValue(AnchorCalculationRule value)
					{
						// The tooltip follows the chosen rule, so the full name shows even when
						// the combo box is too narrow.
						if (value != null)
							calculationRuleComboBox.setToolTipText(value.toString());

						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setCalculationRule(value);
						else
							((AnchorFamily) getReinforcement()).getCalculationRuleOperator().setInitialValue(value);
					}
				};
				
				// Families use a family combo box bound to their calculation rule operator.
				if (getReinforcement() instanceof RealAnchor)
				{
					calculationRuleComboBox = new UndoableEnumComboBox<AnchorCalculationRule>
					(
							calculationRuleEnumSource,
							AnchorCalculationRule.class,
							Resource.getLabel("modification_regle_calcul")
					);
				}
				else
				{
					calculationRuleComboBox = new FamilyComboBox<AnchorCalculationRule>
					(
							calculationRuleEnumSource,
							AnchorCalculationRule.class,
							Resource.getLabel("modification_regle_calcul"),
							((AnchorFamily) getReinforcement()).getCalculationRuleOperator()
					);
				}
				spreadAngleField.setNextComponent(calculationRuleComboBox);
				
				calculationRuleComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				calculationRuleComboBox.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));

				// The renderer shows each item's text as a tooltip in the open list.
				calculationRuleComboBox.setRenderer(new ComboBoxToolTipRenderer<AnchorCalculationRule>(
						calculationRuleComboBox.getRenderer()));
				
				JPanel calculationRuleComboBox_panel = new JPanel(new BorderLayout());
				calculationRuleComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
				calculationRuleComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				calculationRuleComboBox_panel.add(calculationRuleComboBox, BorderLayout.CENTER);

				// This sets the first tooltip from the current value, since setValue only runs on
				// changes.
				if (calculationRuleComboBox.getSelectedItem2() != null)
					calculationRuleComboBox.setToolTipText(calculationRuleComboBox.getSelectedItem2().toString());
				
				qsTirantLabel = new JPanel(new BorderLayout());
				qsTirantLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
				qsTirantLabel.add(GUIFactory.createLabel("qstirant_issue_de", "qstirant_issue_de_tip"),
						BorderLayout.NORTH);
				
				qsComboBox = new UndoableEnumComboBox<QsOrigin>
				(
						new UndoableEnumComponent.EnumSource<QsOrigin>()
						{
							@Override public QsOrigin getValue()
							{
								// The Qs origin is read from the shown reinforcement, though
								// writing it updates every anchor.
								return ((ConcreteAnchor) getReinforcement()).getQsOrigin();
							}
	
							@Override public void setValue(QsOrigin value)
							{
								if (value != null)
									qsComboBox.setToolTipText(value.toString());

								// Choosing a Qs origin sets it on every concrete anchor of the
								// project, not only on the one shown. So this choice is shared
								// across the project.
								for (ConcreteAnchor concreteAnchor : ProjectUtils.getProject()
										.getConcreteReinforcements(ConcreteAnchor.class))
								{
									concreteAnchor.setQsOrigin(value);
								}
							}
						},
						QsOrigin.class,
						Resource.getLabel("modification_qstirant_issue_de")
				);
				
				qsComboBox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				qsComboBox.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));

				qsComboBox.setRenderer(new ComboBoxToolTipRenderer<QsOrigin>(
						qsComboBox.getRenderer()));
				
				JPanel qsComboBox_panel = new JPanel(new BorderLayout());
				qsComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
				qsComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				qsComboBox_panel.add(qsComboBox, BorderLayout.CENTER);

				if (qsComboBox.getSelectedItem2() != null)
					qsComboBox.setToolTipText(qsComboBox.getSelectedItem2().toString());

				meshPanel.add(calculationRuleLabel, new MeshLayout.MeshZone(0, 9, 3, 1));
				meshPanel.add(calculationRuleComboBox_panel, new MeshLayout.MeshZone(3, 9, 4, 1));
				
				meshPanel.add(qsTirantLabel, new MeshLayout.MeshZone(0, 10, 3, 1));
				meshPanel.add(qsComboBox_panel, new MeshLayout.MeshZone(3, 10, 4, 1));

				// rqs checkbox
				rqs_checkbox = GUIFactory.createCheckBox("rqs_calculee_a_partir_qs_alpha",
						null, anchor.isRqsCalculatedFromQsAndAlpha(), "rqs_calculee_a_partir_qs_alpha_tip");

				rqs_checkbox.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				rqs_checkbox.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));

				JPanel rqs_checkbox_panel = new JPanel(new BorderLayout());
				rqs_checkbox_panel.add(rqs_checkbox, BorderLayout.WEST);
				rqs_checkbox_panel.setVisible(false);
				meshPanel.add(rqs_checkbox_panel, new MeshLayout.MeshZone(0, 11, 6, 1));
				
				
				rqsLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				rqsLabel.add(GUIFactory.createLabel2(Resource.getLabel("rqs_unite",
						new String[]{"%u",
						ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
						Resource.getLabel("rqs_unite_tip")));
				
				rqsSpinnerPanel = new JPanel(new BorderLayout());
				rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getRqs();
						else
							return ((AnchorFamily) getReinforcement()).getRqsOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// Rqs below zero is stored as zero and flagged. The fade ends by restoring
						// the plain line border.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (rqsSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										rqsSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										rqsSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
									}
								}
							});

							rqsSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setRqs(value);
						else
							((AnchorFamily) getReinforcement()).getRqsOperator().setInitialValue(value);
					}
				};
				
				// Rqs follows the same three-way choice as the lengths, bound to the grout
				// resistance parameter.
				if (getReinforcement() instanceof RealAnchor)
				{
					if (editable)
					{
						rqsField = new VariabilityDoubleField
						(
								doubleSource, 
								AvailableParameter.findAvailableParameter(((RealAnchor) anchor),
										ParameterDescriptor.ANCHOR_GROUT_RESISTANCE)
						);
					}
					else
					{
						rqsField = new DoubleField(doubleSource,
								ParameterDescriptor.ANCHOR_GROUT_RESISTANCE);
					}
				}
				else
				{
					rqsField = new FamilyDoubleField(doubleSource,
							ParameterDescriptor.ANCHOR_GROUT_RESISTANCE,
							((AnchorFamily) getReinforcement()).getRqsOperator());
				}
				rqsField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				rqsField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				rqsSpinnerPanel.add(rqsField, BorderLayout.CENTER);

				rqsSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				meshPanel.add(rqsLabel, new MeshLayout.MeshZone(0, 12, 3, 1));
				meshPanel.add(rqsSpinnerPanel, new MeshLayout.MeshZone(3, 12, 2, 1));
				
				trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite",
						new String[]{"%u",
						ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
						Resource.getLabel("tr_unite_tirant_tip")));
				
				trSpinnerPanel = new JPanel(new BorderLayout());
				trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
				
				doubleSource = new DoubleField.DoubleSource()
				{
					private Timer timer;

					@Override public double getValue()
					{
						if (getReinforcement() instanceof RealAnchor)
							return ((RealAnchor) getReinforcement()).getTr();
						else
							return ((AnchorFamily) getReinforcement()).getTrOperator().getInitialValue();
					}

					@Override public void setValue(double value)
					{
						// Tr below zero is stored as zero and flagged. At the end of the fade the
						// border and tooltip state is recomputed.
						if (value < 0)
						{
							value = 0;
							if (timer != null && timer.isRunning())
								timer.stop();

							timer = new Timer(200, new ActionListener()
							{
								private float opacity = 1.0f;

								@Override public void actionPerformed(ActionEvent evt)
								{
									if (trSpinnerPanel != null)
									{
										DropShadowBorder errorNotificationBorder =
											new DropShadowBorder(Color.RED, 2, 1f, 2, true,
													true, true, true);
										errorNotificationBorder.setShadowOpacity(opacity);
										trSpinnerPanel.setBorder(errorNotificationBorder);
									}

									if (opacity > 0f)
									{
										opacity -= 0.1f;
									}
									else
									{
										timer.stop();
										updateBordersAndTooltips();
									}
								}
							});

							trSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealAnchor)
							((RealAnchor) getReinforcement()).setTr(value);
						else
							((AnchorFamily) getReinforcement()).getTrOperator().setInitialValue(value);
						updateBordersAndTooltips();
					}
				};
				
				// Tr follows the same three-way choice, bound to the maximal resistance parameter.
				if (getReinforcement() instanceof RealAnchor)
				{
					if (editable)
					{
						trField = new VariabilityDoubleField
						(
								doubleSource, 
								AvailableParameter.findAvailableParameter(((RealAnchor) anchor),
										ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE)
						);
					}
					else
					{
						trField = new DoubleField(doubleSource,
								ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE);
					}
				}
				else
				{
					trField = new FamilyDoubleField(doubleSource,
							ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE,
							((AnchorFamily) getReinforcement()).getTrOperator());
				}
				rqsField.setNextComponent(trField);
				// Tab from tr wraps back to the name field.
				trField.setNextComponent(nameField);
				trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				trField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				trSpinnerPanel.add(trField, BorderLayout.CENTER);

				trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
				
				trWizardButton = new JButton(Image.getIcon(new String[]{"question_mark_special_icon.png"}));
				trWizardButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				trWizardButton.addActionListener(new ActionListener()
				{
					@Override public void actionPerformed(ActionEvent e)
					{
						// The wizard works on the reinforcement and fills trField with its result.
						new EurocodeAnchorWizard((AnchorWizardable) reinforcement, trField);
					}
				});
				// The wizard button shows only when the project's default safety factor set exists
				// and is of a Eurocode type.
				trWizardButton.setVisible(ProjectUtils.getProject().getDefaultSafetyFactorSet() != null &&
						ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode());

				meshPanel.add(trLabel, new MeshLayout.MeshZone(0, 13, 3, 1));				
				meshPanel.add(trSpinnerPanel, new MeshLayout.MeshZone(3, 13, 2, 1));
				
				JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
				tempPanel.setBorder(null);
				tempPanel.add(trWizardButton);
				meshPanel.add(tempPanel, new MeshLayout.MeshZone(5, 13, 3, 1));

				nameField.setEditable(editable);
				xField.setEnabled(editable);
				yField.setEnabled(editable);
				ungroutedLengthField.setEnabled(editable);
				groutedLengthField.setEnabled(editable);
				spacingField.setEnabled(editable);
				angleField.setEnabled(editable);
				spreadWidthField.setEnabled(editable);
				spreadAngleField.setEnabled(editable);
				qsComboBox.setEnabled(editable);
				calculationRuleComboBox.setEnabled(editable);
				rqsField.setEnabled(editable);
				trField.setEnabled(editable);
				rqs_checkbox.setEnabled(false);
				
				// A read-only view keeps only tr (and its label) visible.
				if (!editable)
				{
					xLabel.setVisible(false);
					xField.setVisible(false);
					yLabel.setVisible(false);
					yField.setVisible(false);
					ungroutedLengthLabel.setVisible(false);
					ungroutedLengthField.setVisible(false);
					groutedLengthLabel.setVisible(false);
					groutedLengthField.setVisible(false);
					spacingLabel.setVisible(false);
					spacingField.setVisible(false);
					angleLabel.setVisible(false);
					angleField.setVisible(false);
					spreadWidthLabel.setVisible(false);
					spreadWidthField.setVisible(false);
					spreadAngleLabel.setVisible(false);
					spreadAngleField.setVisible(false);
					qsTirantLabel.setVisible(false);
					qsComboBox.setVisible(false);
					calculationRuleLabel.setVisible(false);
					calculationRuleComboBox.setVisible(false);
					rqsLabel.setVisible(false);
					rqsField.setVisible(false);
					trLabel.setVisible(true);
					trField.setVisible(true);
					rqs_checkbox.setVisible(false);
				} else
				{
					xLabel.setVisible(true);
					xField.setVisible(true);
					yLabel.setVisible(true);
					yField.setVisible(true);
					ungroutedLengthLabel.setVisible(true);
					ungroutedLengthField.setVisible(true);
					groutedLengthLabel.setVisible(true);
					groutedLengthField.setVisible(true);
					spacingLabel.setVisible(true);
					spacingField.setVisible(true);
					angleLabel.setVisible(true);
					angleField.setVisible(true);
					spreadWidthLabel.setVisible(true);
					spreadWidthField.setVisible(true);
					spreadAngleLabel.setVisible(true);
					spreadAngleField.setVisible(true);
					qsTirantLabel.setVisible(true);
					qsComboBox.setVisible(true);
					calculationRuleLabel.setVisible(true);
					calculationRuleComboBox.setVisible(true);
					rqsLabel.setVisible(true);
					rqsField.setVisible(true);
					trLabel.setVisible(true);
					trField.setVisible(true);
					rqs_checkbox.setVisible(true);
				}
				
				// This sets the first borders and tooltips from the values just loaded.
				updateBordersAndTooltips();
			}

                
                //***********************************************************
                //                                                      UPDATE
                //***********************************************************
                    @Override
                    protected void update()
                        {
                        // Show the tr wizard button only for a Eurocode safety factor set
                            trWizardButton.setVisible
                                (
                                ProjectUtils.getProject().getDefaultSafetyFactorSet() != null &&
                                ProjectUtils.getProject().getDefaultSafetyFactorSet().getSafetyFactorSetType().isEurocode()
                                );
                            
                        // Update fields
                            // Text
                                nameField.updateTextFromSource();
                            
                            // Values
                                xField.updateValueFromSource();
                                // Each field reloads its value from the selected reinforcement, so
                                // edits made elsewhere, such as undo or a graphical tool, show up
                                // here.
                                yField.updateValueFromSource();
                                ungroutedLengthField.updateValueFromSource();
                                groutedLengthField.updateValueFromSource();
                                spacingField.updateValueFromSource();
                                angleField.updateValueFromSource();
                                spreadWidthField.updateValueFromSource();
                                spreadAngleField.updateValueFromSource();
                            
                            // ComboBox values
                                qsComboBox.updateValueFromSource();
                                calculationRuleComboBox.updateValueFromSource();
                            
                        // Update rqs and tr values
                            rqsField.updateValueFromSource();
                            trField.updateValueFromSource();
                            
                        // Update borders and tooltips
                            updateBordersAndTooltips();
                        
                        // Configure help button
                            configureHelpButtonForCalculationRule
                                (
                                getReinforcement() instanceof RealAnchor
                                ? ((RealAnchor) getReinforcement()).getCalculationRule()
                                : null
                                );
                        }
                    
                    /**
                     * Refreshes the error and warning borders and tooltips of the anchor fields
                     * from the current reinforcement's controls. Each border call is paired with a
                     * tooltip call that takes the same control classes, so the two must be edited
                     * together.
                     */
                    private void updateBordersAndTooltips()
                        {
                        // All controls are evaluated once into a fresh DefaultControlSet. Every
                        // border and tooltip below reads from this same snapshot, so they stay
                        // consistent with each other.
                        ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());

                        // Each field accepts both the real-reinforcement and the family variant of
                        // a control, because the selected anchor may be either a single anchor or
                        // a family.
                        PropertyPanelUtils.updateBorder(nameFieldPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementEmptyNameError.class,
                                                        ReinforcementFamilyEmptyNameError.class);

                        PropertyPanelUtils.updateTooltip(nameField,
                                                         controlSet,
                                                         RealReinforcementEmptyNameError.class,
                                                         ReinforcementFamilyEmptyNameError.class);

                        // The X panel collects five controls: out-of-range on either side, for
                        // single or family, plus an empty X coordinate. Adding a new X control
                        // means listing it in both this border call and the tooltip call below.
                        PropertyPanelUtils.updateBorder(xSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementPointXOutsideXMinError.class,
                                                        ReinforcementFamilyPointXOutsideXMinError.class,
                                                        RealReinforcementPointXOutsideXMaxError.class,
                                                        ReinforcementFamilyPointXOutsideXMaxError.class,
                                                        ConcreteReinforcementEmptyPointXError.class);

                        PropertyPanelUtils.updateTooltip(xField,
                                                         controlSet,
                                                         RealReinforcementPointXOutsideXMinError.class,
                                                         ReinforcementFamilyPointXOutsideXMinError.class,
                                                         RealReinforcementPointXOutsideXMaxError.class,
                                                         ReinforcementFamilyPointXOutsideXMaxError.class,
                                                         ConcreteReinforcementEmptyPointXError.class);

                        // Y has only the empty-coordinate check. No min/max range error applies to
                        // it here.
                        PropertyPanelUtils.updateBorder(ySpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        ConcreteReinforcementEmptyPointYError.class);

                        PropertyPanelUtils.updateTooltip(yField,
                                                         controlSet,
                                                         ConcreteReinforcementEmptyPointYError.class);

                        PropertyPanelUtils.updateBorder(angleSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullAngleWarning.class,
                                                        AnchorFamilyNullAngleWarning.class);

                        PropertyPanelUtils.updateTooltip(angleField,
                                                         controlSet,
                                                         RealAnchorNullAngleWarning.class,
                                                         AnchorFamilyNullAngleWarning.class);

                        PropertyPanelUtils.updateBorder(spacingSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealReinforcementNullHorizontalSpacingWarning.class,
                                                        ReinforcementFamilyNullHorizontalSpacingWarning.class);

                        PropertyPanelUtils.updateTooltip(spacingField,
                                                         controlSet,
                                                         RealReinforcementNullHorizontalSpacingWarning.class,
                                                         ReinforcementFamilyNullHorizontalSpacingWarning.class);

                        // The ungrouted and grouted length panels share the same null-length
                        // controls. A null length therefore marks both fields at once, not only
                        // the one that is zero.
                        PropertyPanelUtils.updateBorder(ungroutedLengthSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullLengthError.class,
                                                        AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateTooltip(ungroutedLengthField,
                                                         controlSet,
                                                         RealAnchorNullLengthError.class,
                                                         AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateBorder(groutedLengthSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullLengthError.class,
                                                        AnchorFamilyNullLengthError.class);

                        PropertyPanelUtils.updateTooltip(groutedLengthField,
                                                         controlSet,
                                                         RealAnchorNullLengthError.class,
                                                         AnchorFamilyNullLengthError.class);

                        // The tr controls are warnings rather than errors, like the angle and
                        // spacing ones above.
                        PropertyPanelUtils.updateBorder(trSpinnerPanel,
                                                        getBackground(),
                                                        controlSet,
                                                        RealAnchorNullTrWarning.class,
                                                        AnchorFamilyNullTrWarning.class);

                        PropertyPanelUtils.updateTooltip(trField,
                                                         controlSet,
                                                         RealAnchorNullTrWarning.class,
                                                         AnchorFamilyNullTrWarning.class);
                        }

                    
                //***********************************************************
                //                                  GET REINFORCEMENT STRING
                //*********************************************************** 
                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("un_tirant");
                        }
                
                
                //***********************************************************
                //    CONFIGURE HELP BUTTON FOR CALCULATION RULE
                //***********************************************************
                    private void configureHelpButtonForCalculationRule
                            (AnchorCalculationRule calculationRule)
                        {
                        // With no real anchor selected (a family or nothing), both shear rule help
                        // buttons stay enabled, since no single rule applies.
                        if(calculationRule == null)
                            {
                            helpButton_shearRuleAllOrNothing.setEnabled(true);
                            helpButton_shearRuleProrata.setEnabled(true);
                            return;
                            }
                        
                        // Each rule enables only its own help button. A rule value not listed here
                        // leaves both buttons as they were from the previous update.
                        switch(calculationRule)
                            {
                            case ALL_OR_NOTHING:
                                helpButton_shearRuleAllOrNothing.setEnabled(true);
                                helpButton_shearRuleProrata.setEnabled(false);
                                break;
                            case LENGTH_GROUT_PRORATA:
                                helpButton_shearRuleAllOrNothing.setEnabled(false);
                                helpButton_shearRuleProrata.setEnabled(true);
                                break;
                            }
                        }
        }
		
		
		
		
		@Override
		protected ReinforcementFields createEmptyProjectReinforcementFields()
		{
			// The placeholder card shown when no anchor is selected has no anchor behind it, so
			// update does nothing.
			return new ReinforcementFields(null,true,REINFORCEMENT_PROJECT_COLOR) {
				
				protected void update() {}
	
				
				public String getReinforcementString()
				{
					return Resource.getLabel("un_tirant");
				}
			};
		}
		
		
		
		@Override
		protected ReinforcementFields createEmptyDatabaseReinforcementFields()
		{
			// Same placeholder as for the project, but using the database background color.
			return new ReinforcementFields(null,true,REINFORCEMENT_DATABASE_COLOR) {
				
				protected void update() {}
	
				
				public String getReinforcementString()
				{
					return Resource.getLabel("un_tirant");
				}
			};
		}
		
		
		
		/**
		 * Concrete anchors that are not RealAnchor, such as families, are edited with the general
		 * selection tool and not the anchor modification tool.
		 */
		@Override
		protected Class<? extends Tool<? super RealAnchor>> getReinforcementModificationToolClass(ConcreteAnchor reinforcement)
		{
			if (reinforcement instanceof RealAnchor)
				return AnchorModificationTool.class;
			else
				return CompleteSelectionTool.class;
		}
    }
        
//**************************************************************************************
//                                                                                 STRIPS
//**************************************************************************************
    private class StripTab extends ReinforcementTab<ConcreteStrip, RealStrip> {
        //*******************************************************************
        //                                                       CONSTRUCTOR
        //*******************************************************************
            private StripTab()
                {
                super();
                }
          
        
        //*******************************************************************
        //                                                 GET IMPORT WORKER
        //*******************************************************************
            @Override
            protected AbstractImportWizard.ImportWorker<ConcreteStrip> getImportWorker()
                {
                return ReinforcementPropertyPanel.STRIP_IMPORT_WORKER;
                }
        
        
        //*******************************************************************
        //                               GET REINFORCEMENTS FROM PROJECT LIST
        //*******************************************************************
            @Override
            protected Sequence<ConcreteStrip> getConcreteReinforcementsFromProject()
                {
                return ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class);
                }
        
        
        //*******************************************************************
        //                                       GET CONCRETE REINFORCEMENT CLASS
        //*******************************************************************
            @Override
            protected Class<ConcreteStrip> getConcreteReinforcementClass()
                {
                return ConcreteStrip.class;
                }
        
        
        //*******************************************************************
        //                        GET COMPILED REINFORCEMENT COUNT FROM PROJECT LIST
        //*******************************************************************
            @Override
            protected int getCompiledReinforcementCountFromProject()
                {
                return ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrip.class);
                }
        
        
        //*******************************************************************
        //                              GET REINFORCEMENTS FROM DATABASE LIST
        //*******************************************************************
            @Override
            protected RealStrip[] getReinforcementsFromDatabase()
                {
                return ReinforcementDatabase.getDatabase().getStrips();
                }
        
        
        //*******************************************************************
        //                             DATABASE REINFORCEMENT ALREADY EXISTED
        //*******************************************************************
            @Override
            protected boolean databaseReinforcementAlreadyExisted(String name)
                {
                // Names are compared exactly and case-sensitively. The first match returns true,
                // and an empty database returns false.
                for(RealStrip strip : ReinforcementDatabase.getDatabase().getStrips())
                    {
                    if(strip.getName().equals(name)) return true;
                    }
                
                return false;
                }
        
        
        //*******************************************************************
        //                             PROJECT REINFORCEMENT ALREADY EXISTED
        //*******************************************************************
            @Override
            protected boolean projectReinforcementAlreadyExisted(String name)
                {
                // The same exact name check is run against the project's concrete strips, which
                // include both single strips and families.
                for(ConcreteStrip strip : getConcreteReinforcementsFromProject())
                    {
                    if(strip.getName().equals(name)) return true;
                    }
                
                return false;
                }
        
        
        //*******************************************************************
        //                                GET DATABASE REINFORCEMENT COUNT
        //*******************************************************************
            @Override
            protected int getDatabaseReinforcementCount()
                {
                return ReinforcementDatabase.getDatabase().getStripCount();
                }
        
        
        //*******************************************************************
        //                              GET NEW REINFORCEMENT INSTANCE
        //*******************************************************************
            @Override
            protected RealStrip getNewReinforcementInstance(String name)
                {
                // A new strip is placed at the point chosen for new objects, so it does not depend
                // on whatever was last selected.
                RealStrip strip = new RealStrip(ProjectUtils.getProject(),
                                                name);

                strip.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
                return strip;
                }
        
        
        //*******************************************************************
        //                              GET NEW REINFORCEMENT FAMILY INSTANCE
        //*******************************************************************
            @Override
            protected StripFamily getNewReinforcementFamilyInstance(String name)
                {
                // For a family, the name is set as a naming schema and the smart point becomes the
                // family's initial point, rather than a name and point set directly.
                StripFamily stripFamily = new StripFamily(ProjectUtils.getProject());
                stripFamily.getNameOperator().setSchema(name);
                stripFamily.getPointOperator().setInitialPoint
                    (
                    PropertyPanelUtils.getSmartPointForNewObjects()
                    );

                return stripFamily;
                }
        
        
        //*******************************************************************
        //                             REMOVE DATABASE REINFORCEMENT
        //*******************************************************************
            @Override
            protected void removeDatabaseReinforcement(int index)
                {
                ReinforcementDatabase.getDatabase().removeStrip(index);
                }
        
        
        //*******************************************************************
        //                     REMOVE DATABASE REINFORCEMENT (2)
        //*******************************************************************
            @Override
            protected void removeDatabaseReinforcement(RealStrip reinforcement)
                {
                ReinforcementDatabase.getDatabase().removeStrip(reinforcement);
                }
        
        
        //*******************************************************************
        //                                ADD DATABASE REINFORCEMENT
        //*******************************************************************
            @Override
            protected void addDatabaseReinforcement(RealStrip reinforcement)
                {
                ReinforcementDatabase.getDatabase().addStrip(reinforcement);
                }
        
        
        //*******************************************************************
        //                                        CLONE REINFORCEMENT
        //*******************************************************************
            @Override
            protected RealStrip cloneReinforcement
                    (RealStrip reinforcement,
                     Reinforceable newReinforceable,
                     boolean keepComments)
                {
                return reinforcement.cloneStrip(newReinforceable, keepComments);
                }
        
        
        //*******************************************************************
        //                                CREATE REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createFields
                    (ConcreteStrip reinforcement,
                     boolean editable,
                     Color background)
                {
                return new StripFields(reinforcement, editable, background);
                }
        
        
        //*******************************************************************
        //                                        CREATE REINFORCEMENT LABELS
        //*******************************************************************
            @Override
            protected String[] createReinforcementLabels()
                {
                // The index order of these keys is fixed: indices 8 and 10 are read back through
                // getLabels() in update. The other indices are presumably read by the base tab, so
                // the positions must not be shuffled.
                String[] tab = new String[22];
                    tab[0] = "add_new_strip";
                    tab[1] = "add_new_strip_tip";
                    tab[2] = "delete_project_strip";
                    tab[3] = "delete_project_strip_tip";
                    tab[4] = "export_2_project_strip";
                    tab[5] = "export_2_project_strip_tip";
                    tab[6] = "import_2_database_strip";
                    tab[7] = "import_2_database_strip_tip";
                    tab[8] = "bande_de_projet";
                    tab[9] = "bande_de_projet_tip";
                    tab[10] = "bande_de_base_donnee";
                    tab[11] = "bande_de_base_donnee_tip";
                    tab[12] = "delete_database_strip";
                    tab[13] = "delete_database_strip_tip";
                    tab[14] = "nouvelle_bande";
                    tab[15] = "dupliquer_bande";
                    tab[16] = "supprimer_tous_bandes";
                    tab[17] = "ajouter_bande_seule";
                    tab[18] = "ajouter_famille_bandes";
                    tab[19] = "importer_bandes_depuis";
                    tab[20] = "importer_bandes_depuis_presse_papiers";
                    tab[21] = "importer_bandes_depuis_txt";
                return tab;
                }
        
        
        //*******************************************************************
        //                                            UPDATE LIBRARY PANEL
        //*******************************************************************
            @Override
            protected void update()
                {
                // Update project reinforcements combo box
                    Sequence<ConcreteStrip> reinforcements = getConcreteReinforcementsFromProject();
                    // An empty project list clears the combo box rather than calling setNewValues
                    // with a zero-length array.
                    if(reinforcements.isEmpty())
                        {
                        getReinforcementsFromProjectComboBox().removeAllItems();
                        }
                    else
                        {
                        getReinforcementsFromProjectComboBox().setNewValues
                            (reinforcements.toArray
                                (new ConcreteStrip[reinforcements.size()]));
                        }
                
                getReinforcementsFromProjectComboBox().revalidate();
                
                // Configure for project reinforcement selection
                    configureLayoutForProjectReinforcement
                        (getReinforcementsFromProjectComboBox().getSelectedItem2());
                
                // Enable fields for first strip and update the strip fields
                    for(Component component : getReinforcementFieldsCardLayout().getComponents())
                        {
                        // The card layout can also hold the anonymous empty-field panels, so only
                        // StripFields cards are refreshed. The first-strip enabling is applied
                        // before update so that update sees the correct enabled state.
                        if(component instanceof StripFields)
                            {
                            ((StripFields) component).enableFieldsForFirstStrip
                                ((ConcreteStrip) ((StripFields) component).getReinforcement());

                            ((StripFields) component).update ();
                            }
                        }

                getReinforcementFieldsCardLayout().revalidate();
                
                // Update tabbed pane label
                    int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteStrip.class);
                    int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrip.class);
                
                    // Index 2 is assumed to be the strips tab in tabbedPane. Reordering the tabs
                    // requires changing this index.
                    tabbedPane.setTitleAt(2,
                                          "<html>" + Resource.getLabel("bandes") + 
                                          (count1 > 0
                                          ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                          : "") +
                                          "</html>");
                
                // Update project reinforcements button and label
                    getProjectReinforcementButton().setText("<html>" + Resource.getLabel(getLabels()[8]) + 
                                                            (count1 > 0
                                                            ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                                            : "") +
                                                            "</html>");
                    getProjectReinforcementLabel().setText("<html>" + Resource.getLabel(getLabels()[8]) + 
                                                           (count1 > 0
                                                           ? (count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")")
                                                           : "") +
                                                           "</html>");
                
                // Update database reinforcements button and label
                    int count = getReinforcementsFromDatabase().length;
                    // Index 10 of the label table is the database strip label key.
                    getDatabaseReinforcementButton().setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
                    getDatabaseReinforcementLabel().setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
                }
        
        
        //*******************************************************************
        //                                CREATE EMPTY PROJECT REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createEmptyProjectReinforcementFields()
                {
                // This placeholder card has a null reinforcement and an empty update, so it must
                // never be asked for controls or values.
                return new ReinforcementFields(null, true, REINFORCEMENT_PROJECT_COLOR)
                    {
                    @Override
                    protected void update()
                        {
                        }
                    
                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("une_bande");
                        }
                    };
                }
        
        
        //*******************************************************************
        //                                CREATE EMPTY DATABASE REINFORCEMENT FIELDS
        //*******************************************************************
            @Override
            protected ReinforcementFields createEmptyDatabaseReinforcementFields()
                {
                // This is the database counterpart of the empty placeholder, differing only in the
                // database background color.
                return new ReinforcementFields(null, true, REINFORCEMENT_DATABASE_COLOR)
                    {
                    @Override
                    protected void update()
                        {
                        }

                    @Override
                    public String getReinforcementString()
                        {
                        return Resource.getLabel("une_bande");
                        }
                    };
                }
        
        
        //*******************************************************************
        //                      GET REINFORCEMENT MODIFICATION TOOL CLASS
        //*******************************************************************
            @Override
            protected Class<? extends Tool<? super RealStrip>> getReinforcementModificationToolClass(ConcreteStrip reinforcement)
                {
                // Single real strips get the dedicated modification tool. Families and other
                // concrete strips fall back to the complete selection tool.
                if(reinforcement instanceof RealStrip)
                    {
                    return StripModificationTool.class;
                    }
                else
                    {
                    return CompleteSelectionTool.class;
                    }
                }

        /**
         * Editing fields for one strip or strip family. Almost every value source branches on the
         * runtime type. A RealStrip is read and written directly. A StripFamily goes through its
         * per-property operator and edits only the operator's initial value.
         */
        private class StripFields extends ReinforcementTab<ConcreteStrip, RealStrip>.ReinforcementFields {
                // Fields
                    // Fields
                        private final IntegerField familySizeField;
                        private final UndoableTextField nameField;
                        private final BlankableDoubleField xField;
                        private final BlankableDoubleField yField;
                        private final DoubleField widthField;
                        private final DoubleField lengthField;
                        private final DoubleField spacingField;
                        private final DoubleField angleField;
                        private final DoubleField spreadWidthField;
                        private final DoubleField spreadAngleField;
                        private final DoubleField trField;
                        private final DoubleField backfillVolumicWeightField;
                        private final DoubleField mu0Field;
                        private final DoubleField mu1Field;
                            
                        // Components corresponding to fields
                            private final JPanel widthSpinnerPanel;
                            private final JPanel lengthSpinnerPanel;
                            private final JPanel spacingSpinnerPanel;
                            private final JPanel spreadWidthSpinnerPanel;
                            private final JPanel spreadAngleSpinnerPanel;
                            private final JPanel trSpinnerPanel;
                            private final JPanel backfillVolWeightSpinnerPanel;
                            private final JPanel mu0SpinnerPanel;
                            private final JPanel mu1SpinnerPanel;
                            private final JPanel xLabel;
                            private final JPanel yLabel;
                            private final JPanel widthLabel;
                            private final JPanel lengthLabel;
                            private final JPanel spacingLabel;
                            private final JPanel angleLabel;
                            private final JPanel spreadWidthLabel;
                            private final JPanel spreadAngleLabel;
                            private final JPanel trLabel;
                            private final JPanel backfillVolWeightLabel;
                            private final JPanel calculationModeLabel;
                            private final JPanel weightingTypeLabel;
                            private final JPanel mu0Label;
                            private final JPanel mu1Label;
                            private final JPanel nameFieldPanel;
                            private final JPanel xSpinnerPanel;
                            private final JPanel ySpinnerPanel;
                            private final JPanel angleSpinnerPanel;
                            
                        
                        // Enums
                            private final UndoableEnumComboBox<CalculationMode> calculationModeComboBox;
                            private final UndoableEnumComboBox<WeightingType> weightingTypeComboBox;
            /**
             * Help button that opens the figure explaining the traction calculation. It is created
             * with the fields so that the constructor can wire it up and add it to the shared help
             * button panel.
             */
            private final JButton helpButton_traction = GUIFactory.createButton("",
                    Image.getIcon(new String[] { "help_menu_icon.png" }),
                    Resource.getLabel("affiche_une_figure_d_aide_sur_le_calcul_traction"));

            /**
             * Builds every field, places it in the 9 x 14 mesh and chains the keyboard navigation
             * between fields. It then applies editability and visibility. The fields are final, so
             * each one is assigned exactly once on every branch; this is why familySizeField is
             * explicitly set to null for a single strip.
             */
            public StripFields(ConcreteStrip strip, boolean editable, Color background) {
                super(strip, editable, background);

                /*
                 * Help button on the traction calculation mode (added in the common help button panel)
                 */
                helpButton_traction.addActionListener(new HelpButtonAction(MainFrame.getMainFrame(), "aide_sur_le_calcul_traction", false,
                        Image.getImage(Config.getConfig().getLanguage() == Language.FRENCH ? "renforcement_bandes_effort_talren.jpg" : "renforcement_bandes_effort_talren_en.jpg")));
                // The visibility focus listener is attached to the help button and to every field,
                // so each one reacts to focus in the same way.
                helpButton_traction.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                // The button goes into the help button panel shared with the other tabs, not into
                // this tab's mesh panel.
                helpButtonsPanel.add(helpButton_traction);

                /*
                 * Initialisation of the mesh panel
                 */
                meshPanel.setLayout(new MeshLayout(9, 14));

                /*
                 * Selecting the reinforcement when a field gains focus is only authorized while the fields are editable
                 */
                PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
                    // The editable flag is read each time a field gains focus, not captured once.
                    // So the authorizer follows the current state of the fields rather than the
                    // state at construction.
                    public boolean shouldAuthorizeSelection() {
                        return StripFields.this.editable;
                    }
                };

                //Introduction label
                JPanel introductionLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                introductionLabelPanel.setOpaque(false);
                // The heading says whether this panel shows a single strip or a family. The choice
                // uses the same RealStrip test as the value sources below.
                JLabel label = new JLabel(Resource.getLabel(getReinforcement() instanceof RealStrip ? "bande_seule" : "famille_bandes"));
                label.setFont(label.getFont().deriveFont(Font.BOLD));
                introductionLabelPanel.add(label);
                // Columns 0 to 4 of row 0. Columns 5 to 8 of that row are left for the family size
                // label and field, which exist only for families.
                meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 5, 1));

                /*
                 * The family size field will only be constructed if this is a strip family
                 */
                if (getReinforcement() instanceof StripFamily) {
                    /*
                     * Field for the family size
                     */
                    JPanel familySizeLabelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                    familySizeLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("taille_famille"),
                            Resource.getLabel("tip_taille_famille")));
                    familySizeLabelPanel.setOpaque(false);
                    familySizeLabelPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));

                    JPanel familySizeFieldPanel = new JPanel(new BorderLayout());
                    // The family size is an integer bounded from 1 to Integer.MAX_VALUE, so a
                    // family can never be edited down to zero or to a negative member count. The
                    // cast to StripFamily is valid because this branch runs only for families.
                    familySizeField = new IntegerField(new IntegerField.IntegerSource() {
                        public int getValue() {
                            return ((StripFamily) getReinforcement()).getSize();
                        }

                        public void setValue(int value) {
                            ((StripFamily) getReinforcement()).setSize(value);
                        }
                    }, 1, Integer.MAX_VALUE, Resource.getLabel("modification_taille_famille"),
                            new IntegerField.EditProvider() {
                                // Size changes go through a dedicated FamilySizeEdit instead of
                                // the default integer edit, so undo and redo of a size change are
                                // handled by that class.
                                public TalrenEdit getEdit(int oldValue, int value, IntegerField.IntegerSource source,
                                        String editPresentationName) {
                                    return new FamilySizeEdit(oldValue, value, source, editPresentationName);
                                }
                            });
                    familySizeField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                    familySizeField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
                            projectSelectionAuthorizer));
                    familySizeFieldPanel.add(familySizeField, BorderLayout.CENTER);
                    familySizeFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                    // The width of 5 is only a preferred size. The actual cell width comes from
                    // the two mesh columns that the panel spans.
                    familySizeFieldPanel.setPreferredSize(new Dimension(5, getHeight()));
                    meshPanel.add(familySizeLabelPanel, new MeshZone(5, 0, 2, 1));
                    meshPanel.add(familySizeFieldPanel, new MeshZone(7, 0, 2, 1));
                } else {
                    // A single strip has no size field. Any later use of familySizeField must stay
                    // behind the same StripFamily test, as the tab chaining below does.
                    familySizeField = null;
                }

                /*
                 * Field for the name
                 */
                JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                namePanel.add(GUIFactory.createLabel2(Resource.getLabel("name"), Resource.getLabel("name")));
                namePanel.setOpaque(false);
                nameField = new UndoableTextField(new UndoableTextComponent.TextSource() {
                    public String getText() {
                        // A single strip shows its plain name. A family shows the schema of its
                        // name operator, which is what the user edits for a family.
                        if (getReinforcement() instanceof RealStrip) {
                            return ((ConcreteStrip) getReinforcement()).getName();
                        } else {
                            return ((StripFamily) getReinforcement()).getNameOperator().getSchema();
                        }
                    }

                    // Every name change also re-evaluates the database export button. Export is
                    // disabled as soon as the typed name matches a reinforcement that already
                    // exists in the database, and enabled again otherwise.
                    public void setText(String text) {
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setName(text);
                        } else {
                            ((StripFamily) getReinforcement()).getNameOperator().setSchema(text);
                        }

                        //We update the database export button state
                        if (databaseReinforcementAlreadyExisted(text)) {
                            getExport2DatabaseButton().setEnabled(false);
                        } else {
                            getExport2DatabaseButton().setEnabled(true);
                        }
                    }
                }, Resource.getLabel("modification_nom_bande"));
                // Guarded by the same type test as the construction of familySizeField, because
                // for a single strip that field is null and this call would throw.
                if (getReinforcement() instanceof StripFamily) {
                    familySizeField.setNextComponent(nameField);
                }
                nameField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                nameField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                nameFieldPanel = new JPanel(new BorderLayout());
                nameFieldPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                nameFieldPanel.add(nameField, BorderLayout.CENTER);
                // The name field uses the panel's own size as its preferred size. Its mesh zone
                // spans six columns, 3 to 8, of row 1.
                nameFieldPanel.setPreferredSize(new Dimension(getWidth(), getHeight()));

                /*
                 * Point x coordinate field
                 */
                xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                xLabel.add(GUIFactory.createLabel2(Resource.getLabel("x_m",
                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("abcisse_bande")));
                xLabel.setOpaque(false);
                xSpinnerPanel = new JPanel(new BorderLayout());

                // A blankable source keeps an "entered" flag next to the value, so an empty field
                // can be told apart from a real coordinate of 0. For a family, the value is the
                // initial point of the point operator.
                BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getPointX();
                        } else {
                            return ((StripFamily) getReinforcement()).getPointOperator().getInitialPointX();
                        }
                    }

                    public void setValue(double value) {
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setPointX(value);
                        } else {
                            ((StripFamily) getReinforcement()).getPointOperator().setInitialPointX(value);
                        }
                    }

                    public boolean isEntered() {
                        return getReinforcement().isPointXEntered();
                    }

                    public void setEntered(boolean entered) {
                        getReinforcement().setPointXEntered(entered);
                    }
                };

                // Coordinates accept almost any value, from -1E100 to 1E100, with a step of 0.5 in
                // meters. A family gets a point field bound to its point operator on the X
                // coordinate.
                if (getReinforcement() instanceof RealStrip) {
                    xField = new BlankableDoubleField(blankableDoubleSource, -1E100,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_x_bande"));
                } else {
                    xField = new FamilyBlankablePointField(blankableDoubleSource, -1E100,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_x_bande"),
                            ((StripFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.X);
                }
                // Every field gets the same pair of focus listeners. The first handles visibility.
                // The second selects the reinforcement in the drawing, but only when the
                // authorizer allows it.
                xField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                xField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                xSpinnerPanel.add(xField, BorderLayout.CENTER);
                xSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                xSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                /*
                 * Point y coordinate field
                 */
                yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                yLabel.add(GUIFactory.createLabel2(Resource.getLabel("y_m",
                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("cote_bande")));
                yLabel.setOpaque(false);
                yLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 22));
                ySpinnerPanel = new JPanel(new BorderLayout());

                // The local variable is reused for the Y source. The X field has already received
                // the previous instance, so reassigning the variable does not affect it.
                blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getPointY();
                        } else {
                            return ((StripFamily) getReinforcement()).getPointOperator().getInitialPointY();
                        }
                    }

                    public void setValue(double value) {
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setPointY(value);
                        } else {
                            ((StripFamily) getReinforcement()).getPointOperator().setInitialPointY(value);
                        }
                    }

                    public boolean isEntered() {
                        return getReinforcement().isPointYEntered();
                    }

                    public void setEntered(boolean entered) {
                        getReinforcement().setPointYEntered(entered);
                    }
                };

                if (getReinforcement() instanceof RealStrip) {
                    yField = new BlankableDoubleField(blankableDoubleSource, -1E100,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_y_bande"));
                } else {
                    // Same as the X field, but bound to the Y coordinate of the family's point
                    // operator.
                    yField = new FamilyBlankablePointField(blankableDoubleSource, -1E100,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_y_bande"),
                            ((StripFamily) getReinforcement()).getPointOperator(),
                            FamilyComponent.PointOperatorPlugin.Coordinate.Y);
                }
                // Keyboard navigation chain: x, y, length, width, spacing, angle, spread width,
                // spread angle, tr, backfill volumic weight, weighting type. A second chain runs
                // mu0, mu1, then back to the name. Inserting a new field means relinking its
                // neighbours here.
                xField.setNextComponent(yField);
                yField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                yField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                ySpinnerPanel.add(yField, BorderLayout.CENTER);
                ySpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                ySpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                /*
                 * Length field
                 */
                lengthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                lengthLabel.add(GUIFactory.createLabel2(Resource.getLabel("longueur_m",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("longueur_bande_m_tip")));
                lengthLabel.setOpaque(false);
                lengthSpinnerPanel = new JPanel(new BorderLayout());

                // Length source. Negative input is clamped to 0, and the field's border is flashed
                // red instead of rejecting the edit.
                DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getLength();
                        } else {
                            return ((StripFamily) getReinforcement()).getLengthOperator().getInitialValue();
                        }
                    }

                    // The clamp happens before the value reaches the strip, so a stored length is
                    // never negative. The same pattern is repeated for width, spacing, spread
                    // width, spread angle, tr, backfill weight, mu0 and mu1.
                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            // Any fade still running from an earlier negative entry is stopped
                            // first. Otherwise two timers would keep rewriting the same border.
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            // The red shadow fades out every 200 ms. The opacity starts at 1.0 and
                            // drops by 0.1 per tick, so the fade lasts about ten ticks, or roughly
                            // two seconds. When the opacity is no longer above zero, the timer
                            // stops.
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (lengthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        lengthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        // Inside the listener, timer refers to the enclosing
                                        // source's field. A new negative entry stops the old timer
                                        // before replacing it, so this call stops the timer that
                                        // is currently running.
                                        timer.stop();
                                        // At the end of the fade, the normal border and tooltip
                                        // are recomputed from the current state rather than simply
                                        // reset. This keeps any other error indication that is
                                        // still valid.
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            // A Swing Timer fires first only after its delay. Without this line,
                            // the red border would appear only after the first 200 ms.
                            lengthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // The family branch changes only the operator's initial value. How the
                        // members derive their own lengths from it is left to the operator.
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setLength(value);
                        } else {
                            ((StripFamily) getReinforcement()).getLengthOperator().setInitialValue(value);
                        }
                        // Runs on every change, not only on clamped ones, so the error borders
                        // follow the new value at once.
                        updateBordersAndTooltips();
                    }

                };
                //The variability of the length is only editable if this is an actual strip, not the family
                if (getReinforcement() instanceof RealStrip) {
                    if (editable) {
                        lengthField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealStrip) strip, ParameterDescriptor.STRIP_LENGTH));
                    } else {
                        lengthField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_LENGTH);
                    }
                } else {
                    lengthField = new FamilyDoubleField(doubleSource,
                            ParameterDescriptor.STRIP_LENGTH, ((StripFamily) getReinforcement()).getLengthOperator());
                }
                // The length field comes right after y in the tab order, even though it is placed
                // on the row below.
                yField.setNextComponent(lengthField);
                lengthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                lengthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                lengthSpinnerPanel.add(lengthField, BorderLayout.CENTER);
                lengthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                lengthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                /*
                 * Width field
                 */
                widthLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                widthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_bande_m",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("largeur_bande_m_tip")));
                widthLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
                widthSpinnerPanel = new JPanel(new BorderLayout());

                // Width source. It clamps negatives the same way as length, and the field itself
                // also has a lower bound of 0.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getWidth();
                        } else {
                            return ((StripFamily) getReinforcement()).getWidthOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (widthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        widthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            widthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setWidth(value);
                        } else {
                            ((StripFamily) getReinforcement()).getWidthOperator().setInitialValue(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                // Width, spacing and spread width share the range 0 to 1E100 with a step of 0.5 in
                // meters.
                if (getReinforcement() instanceof RealStrip) {
                    widthField = new DoubleField(doubleSource, 0.0,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_bande"));
                } else {
                    widthField = new FamilyDoubleField(doubleSource, 0.0,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_bande"),
                            ((StripFamily) getReinforcement()).getWidthOperator());
                }
                lengthField.setNextComponent(widthField);
                widthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                widthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                widthSpinnerPanel.add(widthField, BorderLayout.CENTER);
                widthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                widthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                /*
                 * Horizontal spacing field
                 */
                spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spacingLabel.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m",
                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("espace_horizontale_clou")));
                spacingLabel.setOpaque(false);
                spacingSpinnerPanel = new JPanel(new BorderLayout());

                // Horizontal spacing source. It follows the same clamp-and-flash rule as length.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getHorizontalSpacing();
                        } else {
                            return ((StripFamily) getReinforcement()).getHorizontalSpacingOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spacingSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spacingSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            spacingSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setHorizontalSpacing(value);
                        } else {
                            ((StripFamily) getReinforcement()).getHorizontalSpacingOperator().setInitialValue(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                if (getReinforcement() instanceof RealStrip) {
                    spacingField = new DoubleField(doubleSource, 0.0,
                            1E100, 0.5,
                            METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"));
                } else {
                    spacingField = new FamilyDoubleField(doubleSource, 0.0, 1E100, 0.5,
                            METER_DECIMAL_FORMATTER, Resource.getLabel("modification_espace_horizontal_bande"),
                            ((StripFamily) getReinforcement()).getHorizontalSpacingOperator());
                }
                widthField.setNextComponent(spacingField);
                spacingField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spacingField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spacingSpinnerPanel.add(spacingField, BorderLayout.CENTER);
                spacingSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spacingSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                /*
                 * Angle field
                 */
                angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                angleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
                        new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_horizontale_clou")));
                angleLabel.setOpaque(false);
                angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                angleSpinnerPanel = new JPanel(new BorderLayout());

                // The angle source has no clamp and no flash. Negative angles are accepted, and
                // the field allows -1E100 to 1E100 with a step of 1.
                doubleSource = new DoubleField.DoubleSource() {
                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getAngle();
                        } else {
                            return ((StripFamily) getReinforcement()).getAngleOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setAngle(value);
                        } else {
                            ((StripFamily) getReinforcement()).getAngleOperator().setInitialValue(value);
                        }
                    }
                };
                // Angles use the angle formatter and a step of 1, unlike the lengths, which use
                // the meter formatter and a step of 0.5.
                if (getReinforcement() instanceof RealStrip) {
                    angleField = new DoubleField(doubleSource, -1E100, 1E100, 1,
                            ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_bande"));
                } else {
                    angleField = new FamilyDoubleField(doubleSource, -1E100, 1E100, 1,
                            ANGLE_DECIMAL_FORMATTER, Resource.getLabel("modification_angle_bande"),
                            ((StripFamily) getReinforcement()).getAngleOperator());
                }
                spacingField.setNextComponent(angleField);
                angleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                angleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
                angleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                angleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // Rows 1 to 4 each hold a label in columns 0 to 2 and a field in columns 3 and 4.
                // Rows 2 to 4 add a second label in columns 5 and 6 and a field in columns 7 and
                // 8. The name field alone spans columns 3 to 8.
                meshPanel.add(namePanel, new MeshZone(0, 1, 3, 1));
                meshPanel.add(nameFieldPanel, new MeshZone(3, 1, 6, 1));
                meshPanel.add(xLabel, new MeshZone(0, 2, 3, 1));
                meshPanel.add(xSpinnerPanel, new MeshZone(3, 2, 2, 1));
                meshPanel.add(yLabel, new MeshZone(5, 2, 2, 1));
                meshPanel.add(ySpinnerPanel, new MeshZone(7, 2, 2, 1));
                meshPanel.add(lengthLabel, new MeshZone(0, 3, 3, 1));
                meshPanel.add(lengthSpinnerPanel, new MeshZone(3, 3, 2, 1));
                meshPanel.add(widthLabel, new MeshZone(5, 3, 2, 1));
                meshPanel.add(widthSpinnerPanel, new MeshZone(7, 3, 2, 1));
                meshPanel.add(spacingLabel, new MeshZone(0, 4, 3, 1));
                meshPanel.add(spacingSpinnerPanel, new MeshZone(3, 4, 2, 1));
                meshPanel.add(angleLabel, new MeshZone(5, 4, 2, 1));
                meshPanel.add(angleSpinnerPanel, new MeshZone(7, 4, 2, 1));
                meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 5, 9, 1));
                
                /*
                 * Panel of the spread criterion for the strips
                 */
                /*
                 * Spread label, surrounded by two horizontal rules
                 */
                spreadLabel.add(GUIFactory.createLabel("diffusion", "diffusion_clou_tip"));

                /*
                 * Spread base width field
                 */
                spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                spreadWidthLabel.add(GUIFactory.createLabel2(Resource.getLabel("largeur_base_diffusion_m",
                        new String[] { "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
                        Resource.getLabel("largeur_base_diffusion_m_tip")));
                spreadWidthSpinnerPanel = new JPanel(new BorderLayout());

                // Spread base width source. Unlike length, it ends its fade by restoring a plain
                // background border. It does not call updateBordersAndTooltips, either after the
                // fade or after each change.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getSpreadBaseWidth();
                        } else {
                            return ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadWidthSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadWidthSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        // Restores the neutral line border directly instead of
                                        // recomputing the error state.
                                        spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }

                            });
                            spreadWidthSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setSpreadBaseWidth(value);
                        } else {
                            ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator().setInitialValue(value);
                        }
                    }
                };
                if (getReinforcement() instanceof RealStrip) {
                    spreadWidthField = new DoubleField(doubleSource, 0.0,
                            1E100, 0.5, METER_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_largeur_base_diffusion_bande"));
                } else {
                    spreadWidthField = new FamilyDoubleField(doubleSource, 0.0,
                            1E100, 0.5, METER_DECIMAL_FORMATTER, Resource.getLabel("modification_largeur_base_diffusion_bande"),
                            ((StripFamily) getReinforcement()).getSpreadBaseWidthOperator());
                }
                angleField.setNextComponent(spreadWidthField);
                spreadWidthField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadWidthField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadWidthSpinnerPanel.add(spreadWidthField, BorderLayout.CENTER);
                spreadWidthSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadWidthSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                /*
                 * Spread angle criterion
                 */
                spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                spreadAngleLabel.add(GUIFactory.createLabel2(Resource.getLabel("angle_degree",
                        new String[] { "%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
                        Resource.getLabel("angle_diffusion_unite_tip")));
                spreadAngleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
                spreadAngleSpinnerPanel = new JPanel(new BorderLayout());

                // Spread angle source. It clamps negatives to 0, because a negative spread angle
                // is not accepted, unlike the strip angle above.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getSpreadAngle();
                        } else {
                            return ((StripFamily) getReinforcement()).getSpreadAngleOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (spreadAngleSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        spreadAngleSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                                    }
                                }

                            });
                            spreadAngleSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setSpreadAngle(value);
                        } else {
                            ((StripFamily) getReinforcement()).getSpreadAngleOperator().setInitialValue(value);
                        }
                    }
                };
                if (getReinforcement() instanceof RealStrip) {
                    // The spread angle range is 0 to 1E100 with a step of 1, shown with the angle
                    // formatter.
                    spreadAngleField = new DoubleField(doubleSource, 0.0,
                            1E100, 1, ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_bande"));
                } else {
                    spreadAngleField = new FamilyDoubleField(doubleSource, 0.0,
                            1E100, 1, ANGLE_DECIMAL_FORMATTER,
                            Resource.getLabel("modification_angle_diffusion_bande"),
                            ((StripFamily) getReinforcement()).getSpreadAngleOperator());
                }
                spreadWidthField.setNextComponent(spreadAngleField);
                spreadAngleField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                spreadAngleField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                spreadAngleSpinnerPanel.add(spreadAngleField, BorderLayout.CENTER);
                spreadAngleSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(spreadLabel, new MeshZone(0, 6, 9, 1));
                meshPanel.add(spreadWidthLabel, new MeshZone(0, 7, 3, 1));
                meshPanel.add(spreadWidthSpinnerPanel, new MeshZone(3, 7, 2, 1));
                meshPanel.add(spreadAngleLabel, new MeshZone(5, 7, 2, 1));
                meshPanel.add(spreadAngleSpinnerPanel, new MeshZone(7, 7, 2, 1));
                // The second separator, in row 8, closes the spread section before the resistance
                // rows.
                meshPanel.add(new JSeparator(JSeparator.HORIZONTAL), new MeshZone(0, 8, 9, 1));

                /*
                 * Strip maximal resistance (spin button)
                 */
                trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite",
                        new String[] { "%u", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
                        Resource.getLabel("tr_unite_bande_tip")));
                trSpinnerPanel = new JPanel(new BorderLayout());
                trSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                // Source for the maximal resistance, tr. It is clamped at 0 and uses the force
                // unit in its label.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getTr();
                        } else {
                            return ((StripFamily) getReinforcement()).getTrOperator().getInitialValue();
                        }
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (trSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        trSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            trSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }
                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setTr(value);
                        } else {
                            ((StripFamily) getReinforcement()).getTrOperator().setInitialValue(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                //The variability of the resistance is only editable if this is an actual strip, not the family
                if (getReinforcement() instanceof RealStrip) {
                    if (editable) {
                        trField = new VariabilityDoubleField(doubleSource,
                                AvailableParameter.findAvailableParameter((RealStrip) strip, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE));
                    } else {
                        trField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE);
                    }
                } else {
                    trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE,
                            ((StripFamily) getReinforcement()).getTrOperator());
                }
                spreadAngleField.setNextComponent(trField);
                trField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                trField.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                trSpinnerPanel.add(trField, BorderLayout.CENTER);
                trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                meshPanel.add(trLabel, new MeshZone(0, 9, 3, 1));
                meshPanel.add(trSpinnerPanel, new MeshZone(3, 9, 2, 1));

                /*
                 * Back fill volumic weight (spin button), shared by all the strips of the project
                 */
                backfillVolWeightLabel = new JPanel(new BorderLayout());
                backfillVolWeightLabel.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                backfillVolWeightLabel.add(GUIFactory.createLabel(getVolumicWeightUnitLabel(), "poids_volumique_remblai_tip"), BorderLayout.NORTH);
                backfillVolWeightSpinnerPanel = new JPanel(new BorderLayout());
                backfillVolWeightSpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));

                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        // Only this strip is read. This assumes every strip already holds the same
                        // value, which the setter keeps true by writing to all of them.
                        return ((ConcreteStrip) getReinforcement()).getBackfillVolumicWeight();
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (backfillVolWeightSpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        backfillVolWeightSpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            backfillVolWeightSpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // Every strip in the project, whether a single strip or a family, gets the
                        // same value. A change here therefore also affects strips that are not
                        // shown in this panel.
                        for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
                            concreteStrip.setBackfillVolumicWeight(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                // A family never gets a variability field, even when editable. Variability is
                // looked up only on a RealStrip.
                if (editable && getReinforcement() instanceof RealStrip) {
                    backfillVolumicWeightField = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealStrip) strip, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT));
                } else {
                    backfillVolumicWeightField = new DoubleField(doubleSource, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT);
                }
                trField.setNextComponent(backfillVolumicWeightField);
                backfillVolumicWeightField.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                backfillVolumicWeightField.addFocusListener(new PaintableSelectorFocusListener(
                        getReinforcement(), projectSelectionAuthorizer));
                backfillVolWeightSpinnerPanel.add(backfillVolumicWeightField, BorderLayout.CENTER);
                backfillVolWeightSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));
                meshPanel.add(backfillVolWeightLabel, new MeshZone(0, 10, 3, 1));
                meshPanel.add(backfillVolWeightSpinnerPanel, new MeshZone(3, 10, 2, 1));

                weightingTypeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                weightingTypeLabel.add(GUIFactory.createLabel2(Resource.getLabel("type_poids_volumique"),
                        Resource.getLabel("type_poids_volumique_tip")));
                // The weighting type is project-wide as well: the setter writes it to every
                // ConcreteStrip of the project.
                weightingTypeComboBox = new UndoableEnumComboBox<WeightingType>(new UndoableEnumComponent.EnumSource<WeightingType>() {

                    public WeightingType getValue() {
                        return ((ConcreteStrip) getReinforcement()).getWeightingType();
                    }

                    public void setValue(WeightingType value) {
                        // A null value is still written to the strips, but the tooltip keeps its
                        // previous text because null has no string form.
                        if (value != null) {
                            weightingTypeComboBox.setToolTipText(value.toString());
                        }

                        for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
                            concreteStrip.setWeightingType(value);
                        }
                    }

                }, WeightingType.class, Resource.getLabel("modification_type_poids_volumique"));
                backfillVolumicWeightField.setNextComponent(weightingTypeComboBox);
                weightingTypeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                weightingTypeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                // The renderer wraps the default one so that each item can show a tooltip.
                weightingTypeComboBox.setRenderer(new ComboBoxToolTipRenderer<WeightingType>(weightingTypeComboBox.getRenderer()));
                // Assumes the strip's weighting type is not null when the panel is built.
                // Otherwise toString would throw here.
                weightingTypeComboBox.setToolTipText(((ConcreteStrip) getReinforcement()).getWeightingType().toString());

                JPanel weightingTypeComboBox_panel = new JPanel(new BorderLayout());
                weightingTypeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                weightingTypeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                weightingTypeComboBox_panel.add(weightingTypeComboBox, BorderLayout.CENTER);

                meshPanel.add(weightingTypeLabel, new MeshZone(0, 11, 3, 1));
                // The combo boxes span four columns, 3 to 6, instead of the two columns used by
                // numeric fields.
                meshPanel.add(weightingTypeComboBox_panel, new MeshZone(3, 11, 4, 1));
                
                /*
                 * Traction calculation criterion list
                 */
                calculationModeLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                calculationModeLabel.add(GUIFactory.createLabel2(Resource.getLabel("calcul_traction"),
                        Resource.getLabel("calcul_traction_tip")));
                // The calculation mode is per strip, unlike the weighting type. For a family it is
                // the initial value of the calculation mode operator, cast back to
                // CalculationMode.
                UndoableEnumComponent.EnumSource<CalculationMode> calculationModeEnumSource = new UndoableEnumComponent.EnumSource<CalculationMode>() {

                    public CalculationMode getValue() {
                        if (getReinforcement() instanceof RealStrip) {
                            return ((RealStrip) getReinforcement()).getCalculationMode();
                        } else {
                            return (CalculationMode) ((StripFamily) getReinforcement()).getCalculationModeOperator().getInitialValue();
                        }
                    }

                    // The tooltip mirrors the selected mode, and a null value leaves the current
                    // tooltip unchanged.
                    public void setValue(CalculationMode value) {
                        if (value != null) {
                            calculationModeComboBox.setToolTipText(value.toString());
                        }

                        if (getReinforcement() instanceof RealStrip) {
                            ((RealStrip) getReinforcement()).setCalculationMode(value);
                        } else {
                            ((StripFamily) getReinforcement()).getCalculationModeOperator().setInitialValue(value);
                        }
                    }

                };
                // A family gets a combo box bound to its calculation mode operator, so that the
                // operator takes part in the editing.
                if (getReinforcement() instanceof RealStrip) {
                    calculationModeComboBox = new UndoableEnumComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class,
                            Resource.getLabel("modification_calcul_traction_bande"));
                } else {
                    calculationModeComboBox = new FamilyComboBox<CalculationMode>(calculationModeEnumSource, CalculationMode.class,
                            Resource.getLabel("modification_calcul_traction_bande"),
                            ((StripFamily) getReinforcement()).getCalculationModeOperator());
                }
                calculationModeComboBox.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                calculationModeComboBox.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(),
                        projectSelectionAuthorizer));
                calculationModeComboBox.setRenderer(new ComboBoxToolTipRenderer<CalculationMode>(calculationModeComboBox.getRenderer()));
                // Assumes a non-null calculation mode, or a non-null operator initial value for a
                // family, at construction time.
                calculationModeComboBox.setToolTipText(getReinforcement() instanceof RealStrip ?
                        ((RealStrip) getReinforcement()).getCalculationMode().toString()
                        : ((StripFamily) getReinforcement()).getCalculationModeOperator().getInitialValue().toString());

                JPanel calculationModeComboBox_panel = new JPanel(new BorderLayout());
                calculationModeComboBox_panel.setPreferredSize(new Dimension(40, getHeight()));
                calculationModeComboBox_panel.setBorder(BorderFactory.createLineBorder(getBackground()));
                calculationModeComboBox_panel.add(calculationModeComboBox, BorderLayout.CENTER);

                meshPanel.add(calculationModeLabel, new MeshZone(0, 12, 3, 1));
                meshPanel.add(calculationModeComboBox_panel, new MeshZone(3, 12, 4, 1));

                /*
                 * Coefficient mu0 spinner
                 */
                mu0Label = new JPanel(new BorderLayout());
                mu0Label.setBorder(BorderFactory.createEmptyBorder(2, 5, 0, 0));
                mu0Label.add(GUIFactory.createLabel("mu0", "mu0_tip"), BorderLayout.NORTH);
                mu0SpinnerPanel = new JPanel(new BorderLayout());

                // mu0 is shared by all strips of the project, just like the backfill weight. It is
                // clamped at 0 and written to every ConcreteStrip.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        return ((ConcreteStrip) getReinforcement()).getMu0();
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (mu0SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu0SpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            mu0SpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
                            concreteStrip.setMu0(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                // Variability is available only for an editable single strip. Otherwise a plain
                // field is bound to the same parameter descriptor.
                if (editable && getReinforcement() instanceof RealStrip) {
                    mu0Field = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter(
                            (RealStrip) strip, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT));
                } else {
                    mu0Field = new DoubleField(doubleSource, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT);
                }
                mu0Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu0Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu0SpinnerPanel.add(mu0Field, BorderLayout.CENTER);
                mu0SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu0SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                // The mu1 label uses a fixed preferred height of 10 and a right inset of 27, so
                // that it lines up with its field in columns 7 and 8.
                mu1Label = new JPanel(new FlowLayout(FlowLayout.RIGHT));
                mu1Label.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 27));
                mu1Label.setPreferredSize(new Dimension(getWidth(), 10));
                mu1Label.add(GUIFactory.createLabel("mu1", "mu1_tip"));
                mu1SpinnerPanel = new JPanel(new BorderLayout());

                // mu1 follows exactly the project-wide rule of mu0: clamped at 0 and written to
                // every strip.
                doubleSource = new DoubleField.DoubleSource() {
                    private Timer timer;

                    public double getValue() {
                        return ((ConcreteStrip) getReinforcement()).getMu1();
                    }

                    public void setValue(double value) {
                        if (value < 0.0) {
                            value = 0.0;
                            if (timer != null && timer.isRunning()) {
                                timer.stop();
                            }
                            timer = new Timer(200, new ActionListener() {
                                private float opacity = 1.0f;

                                public void actionPerformed(ActionEvent evt) {
                                    if (mu1SpinnerPanel != null) {
                                        DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1.0f, 2, true, true, true, true);
                                        errorNotificationBorder.setShadowOpacity(opacity);
                                        mu1SpinnerPanel.setBorder(errorNotificationBorder);
                                    }
                                    if (opacity > 0.0f) {
                                        opacity -= 0.1f;
                                    } else {
                                        timer.stop();
                                        updateBordersAndTooltips();
                                    }
                                }

                            });
                            mu1SpinnerPanel.setBorder(ERROR_NOTIFICATION_BORDER);
                            timer.start();
                        }

                        // Writes to all strips, just like mu0 and the backfill weight.
                        for (ConcreteStrip concreteStrip : ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class)) {
                            concreteStrip.setMu1(value);
                        }
                        updateBordersAndTooltips();
                    }
                };
                if (editable && getReinforcement() instanceof RealStrip) {
                    mu1Field = new VariabilityDoubleField(doubleSource, AvailableParameter.findAvailableParameter((RealStrip) strip,
                            ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT));
                } else {
                    mu1Field = new DoubleField(doubleSource, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT);
                }
                mu0Field.setNextComponent(mu1Field);
                // The chain wraps from the last field back to the name field.
                mu1Field.setNextComponent(nameField);
                mu1Field.addFocusListener(VISIBILITY_FOCUS_LISTENER);
                mu1Field.addFocusListener(new PaintableSelectorFocusListener(getReinforcement(), projectSelectionAuthorizer));
                mu1SpinnerPanel.add(mu1Field, BorderLayout.CENTER);
                mu1SpinnerPanel.setBorder(BorderFactory.createLineBorder(getBackground()));
                mu1SpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

                meshPanel.add(mu0Label, new MeshZone(0, 13, 3, 1));
                meshPanel.add(mu0SpinnerPanel, new MeshZone(3, 13, 2, 1));
                meshPanel.add(mu1Label, new MeshZone(5, 13, 2, 1));
                meshPanel.add(mu1SpinnerPanel, new MeshZone(7, 13, 2, 1));
                // The name field is made read-only, not disabled. Every other field is disabled
                // when the panel is not editable.
                nameField.setEditable(editable);
                xField.setEnabled(editable);
                yField.setEnabled(editable);
                widthField.setEnabled(editable);
                lengthField.setEnabled(editable);
                spacingField.setEnabled(editable);
                angleField.setEnabled(editable);
                spreadWidthField.setEnabled(editable);
                spreadAngleField.setEnabled(editable);
                trField.setEnabled(editable);
                backfillVolumicWeightField.setEnabled(editable);
                calculationModeComboBox.setEnabled(editable);
                weightingTypeComboBox.setEnabled(editable);
                mu0Field.setEnabled(editable);
                mu1Field.setEnabled(editable);

                //We enable the relevant fields
                enableFieldsForFirstStrip((ConcreteStrip) getReinforcement());

                // A read-only strip hides position (x, y), length and angle, both labels and
                // fields. Everything else stays visible. An editable panel shows every field.
                if (!editable) {
                    /*
                     * For the uneditable strips, the position, length and angle are hidden
                     */
                    xLabel.setVisible(false);
                    xField.setVisible(false);
                    yLabel.setVisible(false);
                    yField.setVisible(false);
                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
                    lengthLabel.setVisible(false);
                    lengthField.setVisible(false);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(false);
                    angleField.setVisible(false);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);
                } else {
                    // Every visibility is set explicitly in both branches, so the result never
                    // depends on the previous state of a component.
                    xLabel.setVisible(true);
                    xField.setVisible(true);
                    yLabel.setVisible(true);
                    yField.setVisible(true);
                    widthLabel.setVisible(true);
                    widthField.setVisible(true);
                    lengthLabel.setVisible(true);
                    lengthField.setVisible(true);
                    spacingLabel.setVisible(true);
                    spacingField.setVisible(true);
                    angleLabel.setVisible(true);
                    angleField.setVisible(true);
                    spreadWidthLabel.setVisible(true);
                    spreadWidthField.setVisible(true);
                    spreadAngleLabel.setVisible(true);
                    spreadAngleField.setVisible(true);
                    trLabel.setVisible(true);
                    trField.setVisible(true);
                    backfillVolWeightLabel.setVisible(true);
                    backfillVolumicWeightField.setVisible(true);
                    calculationModeLabel.setVisible(true);
                    calculationModeComboBox.setVisible(true);
                    weightingTypeLabel.setVisible(true);
                    weightingTypeComboBox.setVisible(true);
                    mu0Label.setVisible(true);
                    mu0Field.setVisible(true);
                    mu1Label.setVisible(true);
                    mu1Field.setVisible(true);
                }

                //We finally update the panels borders (indicating a potential state of error)
                updateBordersAndTooltips();
            }

            @Override
            protected void update() {
                // Every field is reloaded from its source before the borders and tooltips are
                // recomputed, so the warnings describe the values now on screen.
                nameField.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                widthField.updateValueFromSource();
                lengthField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                trField.updateValueFromSource();
                backfillVolumicWeightField.updateValueFromSource();
                mu0Field.updateValueFromSource();
                mu1Field.updateValueFromSource();
                calculationModeComboBox.updateValueFromSource();
                weightingTypeComboBox.updateValueFromSource();
                updateBordersAndTooltips();
            }

            // Only the first strip of the project can edit mu0, mu1, backfill weight and weighting type.
            private void enableFieldsForFirstStrip(ConcreteStrip reinforcement) {
                // Only the strip at index 0 of the project's strip sequence counts as first. Any
                // other result leaves these four fields disabled, and so does a strip missing from
                // the sequence.
                if (ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class).indexOf2(reinforcement)
                        == 0) {
                    mu0Field.setEnabled(true);
                    mu1Field.setEnabled(true);
                    backfillVolumicWeightField.setEnabled(true);
                    weightingTypeComboBox.setEnabled(true);
                } else {
                    mu0Field.setEnabled(false);
                    mu1Field.setEnabled(false);
                    backfillVolumicWeightField.setEnabled(false);
                    weightingTypeComboBox.setEnabled(false);
                }
            }

            private void updateBordersAndTooltips() {
                // A fresh DefaultControlSet is filled on every update, so the control results
                // always come from the strip's current values.
                ControlSet controlSet = ((ConcreteStrip) getReinforcement()).getControls(new DefaultControlSet());
                PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet,
                        RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class,
                        ReinforcementFamilyEmptyNameError.class);
                // Both the single-strip and the strip-family variants of each control are listed,
                // because the edited strip may be either kind. Only the variants that apply will
                // be present in the set.
                PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class,
                        RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class,
                        ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class,
                        ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class,
                        ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet,
                        ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateBorder(lengthSpinnerPanel, getBackground(), controlSet,
                        RealStripNullLengthError.class, StripFamilyNullLengthError.class);
                PropertyPanelUtils.updateTooltip(lengthField, controlSet, RealStripNullLengthError.class,
                        StripFamilyNullLengthError.class);
                PropertyPanelUtils.updateBorder(angleSpinnerPanel, getBackground(), controlSet,
                        RealStripNegativeAngleWarning.class, StripFamilyNegativeAngleWarning.class);
                PropertyPanelUtils.updateTooltip(angleField, controlSet, RealStripNegativeAngleWarning.class,
                        StripFamilyNegativeAngleWarning.class);
                PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateTooltip(spacingField, controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateBorder(widthSpinnerPanel, getBackground(), controlSet,
                        RealStripNullWidthWarning.class, StripFamilyNullWidthWarning.class);
                PropertyPanelUtils.updateTooltip(widthField, controlSet, RealStripNullWidthWarning.class,
                        StripFamilyNullWidthWarning.class);
                PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet,
                        RealStripNullTrWarning.class, StripFamilyNullTrWarning.class);
                PropertyPanelUtils.updateTooltip(trField, controlSet, RealStripNullTrWarning.class,
                        StripFamilyNullTrWarning.class);
                // The mu0-below-mu1 warning is attached to both the mu0 and the mu1 field, so the
                // pair is flagged whichever one the user changes.
                PropertyPanelUtils.updateBorder(mu0SpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullMu0Warning.class, ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateTooltip(mu0Field, controlSet, ConcreteStripNullMu0Warning.class,
                        ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateBorder(mu1SpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullMu1Warning.class, ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateTooltip(mu1Field, controlSet, ConcreteStripNullMu1Warning.class,
                        ConcreteStripMu0InferiorToMu1Warning.class);
                PropertyPanelUtils.updateBorder(backfillVolWeightSpinnerPanel, getBackground(), controlSet,
                        ConcreteStripNullBackfillVolumicWeightWarning.class);
                PropertyPanelUtils.updateTooltip(backfillVolumicWeightField, controlSet,
                        ConcreteStripNullBackfillVolumicWeightWarning.class);
            }

            @Override
            public String getReinforcementString() {
                return Resource.getLabel("une_bande");
            }
        }

        // Label key matching the project's volumic weight unit, or empty when the unit is unknown.
        private String getVolumicWeightUnitLabel() {
            String unit = ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString();
            // The units are compared as exact strings. Any other spelling falls through to the
            // empty key.
            if (unit.equals("t/m3")) {
                return "poids_volumique_remblai_t";
            }
            if (unit.equals("kN/m3")) {
                return "poids_volumique_remblai_kn";
            }
            if (unit.equals("MN/m3")) {
                return "poids_volumique_remblai_mn";
            }
            return "";
        }
    }

    /**
     * Tab for struts, at index 3 of the tabbed pane.
     */
    private class StrutTab extends ReinforcementTab<ConcreteStrut, RealStrut> {
        private StrutTab() {
            super();
        }

        @Override
        protected AbstractImportWizard.ImportWorker<ConcreteStrut> getImportWorker() {
            return STRUT_IMPORT_WORKER;
        }

        @Override
        protected Sequence<ConcreteStrut> getConcreteReinforcementsFromProject() {
            return ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrut.class);
        }

        @Override
        protected Class<ConcreteStrut> getConcreteReinforcementClass() {
            return ConcreteStrut.class;
        }

        @Override
        protected int getCompiledReinforcementCountFromProject() {
            return ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrut.class);
        }

        @Override
        protected RealStrut[] getReinforcementsFromDatabase() {
            return ReinforcementDatabase.getDatabase().getStruts();
        }

        @Override
        protected boolean databaseReinforcementAlreadyExisted(String name) {
            // The name check uses String.equals, so it is exact and case-sensitive. "B1" and "b1"
            // count as different struts.
            for (RealStrut strut : ReinforcementDatabase.getDatabase().getStruts()) {
                if (strut.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected boolean projectReinforcementAlreadyExisted(String name) {
            for (ConcreteStrut strut : getConcreteReinforcementsFromProject()) {
                if (strut.getName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected int getDatabaseReinforcementCount() {
            return ReinforcementDatabase.getDatabase().getStrutCount();
        }

        @Override
        protected RealStrut getNewReinforcementInstance(String name) {
            // A new strut starts at the panel's smart point for new objects, not at the origin.
            RealStrut strut = new RealStrut(ProjectUtils.getProject(), name);
            strut.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return strut;
        }

        @Override
        protected StrutFamily getNewReinforcementFamilyInstance(String name) {
            StrutFamily strutFamily = new StrutFamily(ProjectUtils.getProject());
            // A family gets its name through the name operator's schema and its position through
            // the point operator's initial point, not through direct setters.
            strutFamily.getNameOperator().setSchema(name);
            strutFamily.getPointOperator().setInitialPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            return strutFamily;
        }

        @Override
        protected void removeDatabaseReinforcement(int index) {
            ReinforcementDatabase.getDatabase().removeStrut(index);
        }

        @Override
        protected void removeDatabaseReinforcement(RealStrut reinforcement) {
            ReinforcementDatabase.getDatabase().removeStrut(reinforcement);
        }

        @Override
        protected void addDatabaseReinforcement(RealStrut reinforcement) {
            ReinforcementDatabase.getDatabase().addStrut(reinforcement);
        }

        @Override
        protected RealStrut cloneReinforcement(RealStrut reinforcement, Reinforceable newReinforceable,
                boolean keepComments) {
            return reinforcement.cloneStrut(newReinforceable, keepComments);
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createFields(ConcreteStrut reinforcement,
                boolean editable, Color background) {
            return new StrutFields(reinforcement, editable, background);
        }

        @Override
        protected String[] createReinforcementLabels() {
            // These label keys are looked up by position. update() reads index 8 for the project
            // button and index 10 for the database button, so the order must not change. The array
            // must keep all 22 entries.
            String[] tab = new String[22];
            tab[0] = "add_new_strut";
            tab[1] = "add_new_strut_tip";
            tab[2] = "delete_project_strut";
            tab[3] = "delete_project_strut_tip";
            tab[4] = "export_2_project_strut";
            tab[5] = "export_2_project_strut_tip";
            tab[6] = "import_2_database_strut";
            tab[7] = "import_2_database_strut_tip";
            tab[8] = "buton_de_projet";
            tab[9] = "buton_de_projet_tip";
            tab[10] = "buton_de_base_donnee";
            tab[11] = "buton_de_base_donnee_tip";
            tab[12] = "delete_database_strut";
            tab[13] = "delete_database_strut_tip";
            tab[14] = "nouveau_buton";
            tab[15] = "dupliquer_buton";
            tab[16] = "supprimer_tous_butons";
            tab[17] = "ajouter_buton_seul";
            tab[18] = "ajouter_famille_butons";
            tab[19] = "importer_butons_depuis";
            tab[20] = "importer_butons_depuis_presse_papiers";
            tab[21] = "importer_butons_depuis_txt";
            return tab;
        }

        @Override
        protected void update() {
            Sequence<ConcreteStrut> reinforcements = getConcreteReinforcementsFromProject();
            // An empty project clears the combo box with removeAllItems instead of calling
            // setNewValues.
            if (reinforcements.isEmpty()) {
                getReinforcementsFromProjectComboBox().removeAllItems();
            } else {
                getReinforcementsFromProjectComboBox()
                        .setNewValues(reinforcements.toArray(new ConcreteStrut[reinforcements.size()]));
            }
            getReinforcementsFromProjectComboBox().revalidate();
            // The layout is configured after the combo box is refilled, so it follows the
            // selection that remains after the refresh.
            configureLayoutForProjectReinforcement(getReinforcementsFromProjectComboBox()
                    .getSelectedItem2());
            // Only StrutFields cards are refreshed here. The placeholder cards for an empty
            // selection have an update() that does nothing.
            for (Component component : getReinforcementFieldsCardLayout().getComponents()) {
                if (component instanceof StrutFields) {
                    ((StrutFields) component).update();
                }
            }
            getReinforcementFieldsCardLayout().revalidate();
            // Titles show the strut count, followed by the compiled count when they differ
            int count1 = ProjectUtils.getProject().getConcreteReinforcementCount(ConcreteStrut.class);
            // The compiled count counts SingleStrut instances, so one family can add several to
            // it. For example, 4 project struts that compile to 10 single struts give " (4 ⇒ 10)".
            // Matching counts of 3 and 3 give " (3)", and a count of 0 leaves the bare label.
            int count2 = ProjectUtils.getProject().getCompiledReinforcementCount(SingleStrut.class);
            // The strut tab's title is set by fixed index 3, so the struts must stay the fourth
            // tab of tabbedPane. Moving the tabs would rename a different tab.
            tabbedPane.setTitleAt(3,
                    "<html>" + Resource.getLabel("butons") + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            // The project button and the project label carry the same count suffix as the tab
            // title, so these three expressions must change together.
            getProjectReinforcementButton()
                    .setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            getProjectReinforcementLabel()
                    .setText("<html>" + Resource.getLabel(getLabels()[8]) + (count1 > 0
                    ? count1 != count2 ? " (" + count1 + " &rArr; " + count2 + ")" : " (" + count1 + ")" : "")
                    + "</html>");
            // The database count comes from the length of the struts array, not from
            // getDatabaseReinforcementCount(). A count of 0 shows the label with no suffix.
            int count = getReinforcementsFromDatabase().length;
            getDatabaseReinforcementButton()
                    .setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
            getDatabaseReinforcementLabel()
                    .setText(Resource.getLabel(getLabels()[10]) + (count > 0 ? " (" + count + ")" : ""));
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createEmptyProjectReinforcementFields() {
            // This placeholder card has no reinforcement (null) and is editable. It uses the
            // project color and only supplies the "un_buton" wording.
            return new ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields(null, true,
                    REINFORCEMENT_PROJECT_COLOR) {
                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_buton");
                }
            };
        }

        @Override
        protected ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields createEmptyDatabaseReinforcementFields() {
            // This is the database-side placeholder. It matches the project one except that it
            // uses the database color.
            return new ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields(null, true,
                    REINFORCEMENT_DATABASE_COLOR) {
                @Override
                protected void update() {}

                @Override
                public String getReinforcementString() {
                    return Resource.getLabel("un_buton");
                }
            };
        }

        @Override
        protected Class<? extends Tool<? super RealStrut>> getReinforcementModificationToolClass(ConcreteStrut reinforcement) {
            // Only real struts open the strut modification tool. Any other ConcreteStrut, such as
            // a family, falls back to the complete selection tool.
            if (reinforcement instanceof RealStrut) {
                return StrutModificationTool.class;
            }
            return CompleteSelectionTool.class;
        }

        /**
         * Fields of the strut tab. Each checked field sits in its own panel so that a border can
         * mark it while the tooltip is set on the field itself.
         */
        private class StrutFields extends ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields {

			/**
			 * An IntegerField used for the strut family size.
			 */
			private final IntegerField familySizeField;

			/**
			 * The strut name.
			 */
			private final UndoableTextField nameField;

			/**
			 * The x point field.
			 */
			private final BlankableDoubleField xField;

			/**
			 * The y point field.
			 */
			private final BlankableDoubleField yField;

			/**
			 * The horizontal spacing field.
			 */
			private final DoubleField spacingField;

			/**
			 * The angle field.
			 */
			private final DoubleField angleField;

			/**
			 * The reinforcement spread base width.
			 */
			private final DoubleField spreadWidthField;

			/**
			 * The reinforcement spread angle.
			 */
			private final DoubleField spreadAngleField;

			/**
			 * The reinforcement value.
			 */
			private final DoubleField trField;

			/**
			 * The spacing spinner panel.
			 */
			private final JPanel spacingSpinnerPanel;

			/**
			 * The spread width spinner panel.
			 */
			private final JPanel spreadWidthSpinnerPanel;

			/**
			 * The spread angle spinner panel.
			 */
			private final JPanel spreadAngleSpinnerPanel;

			/**
			 * The tr spinner panel.
			 */
			private final JPanel trSpinnerPanel;

			/**
			 * The x point label panel.
			 */
			private final JPanel xLabel;

			/**
			 * The y point label panel.
			 */
			private final JPanel yLabel;

			/**
			 * The reinforcement spacing label panel.
			 */
			private final JPanel spacingLabel;

			/**
			 * The angle label panel.
			 */
			private final JPanel angleLabel;

			/**
			 * The spread width label panel.
			 */
			private final JPanel spreadWidthLabel;

			/**
			 * The spread angle label panel.
			 */
			private final JPanel spreadAngleLabel;

			/**
			 * The tr label panel.
			 */
			private final JPanel trLabel;

			/**
			 * Panel for the name field to have a border.
			 */
			private final JPanel nameFieldPanel;

			/**
			 * Panel for the x field to have a border.
			 */
			private final JPanel xSpinnerPanel;

			/**
			 * Panel for the y field to have a border.
			 */
			private final JPanel ySpinnerPanel;

			/**
			 * Creates the fields and the labels to be used by the strut.
			 * 
			 * @param strut the strut represented by this panel.
			 * @param editable indicates whether the fields are editable or not.
			 * @param background the background color.
			 */
			public StrutFields(ConcreteStrut strut,
					boolean editable, Color background) {
				super(strut, editable, background);

				// The grid is nine cells wide and nine high. Rows 0 to 8 below are each used once:
				// header, name, point, spacing and angle, separator, spread title, spread fields,
				// separator, tr.
				meshPanel.setLayout(new MeshLayout(9, 9));

				// Reads editable when focus arrives, not when this panel is built, so focusing a
				// field selects the strut only while the panel is editable.
				PaintableSelectorFocusListener.SelectionAuthorizer projectSelectionAuthorizer = new PaintableSelectorFocusListener.SelectionAuthorizer() {
					@Override
					public boolean shouldAuthorizeSelection() {
						return StrutFields.this.editable;
					}
				};

				// Introduction label
				JPanel introductionLabelPanel = new JPanel(new FlowLayout(0));
				introductionLabelPanel.setOpaque(false);
				// The header text depends on whether a single strut or a strut family is shown.
				// The same two-way test on getReinforcement() drives every source below.
				JLabel label = new JLabel(Resource
						.getLabel(
								(getReinforcement() instanceof RealStrut) ? "buton_seul"
										: "famille_butons"));
				label.setFont(label.getFont().deriveFont(Font.BOLD));
				introductionLabelPanel.add(label);

				meshPanel.add(introductionLabelPanel, new MeshZone(0, 0, 5, 1));
				
				// Family size, only for a strut family
				if (getReinforcement() instanceof StrutFamily) {
					JPanel familySizeLabelPanel = new JPanel(new FlowLayout(
							FlowLayout.RIGHT));
					familySizeLabelPanel.add(GUIFactory.createLabel2(Resource
							.getLabel("taille_famille"), Resource.getLabel("tip_taille_famille")));
					familySizeLabelPanel.setOpaque(false);
					familySizeLabelPanel.setBorder(BorderFactory
							.createEmptyBorder(0, 0, 0, 22));

					JPanel familySizeFieldPanel = new JPanel(new BorderLayout());

					// The size is limited to 1 through Integer.MAX_VALUE, so a family never drops
					// to zero members. Changes are recorded as a FamilySizeEdit rather than the
					// field's default edit.
					familySizeField = new IntegerField(
							new IntegerField.IntegerSource() {
								@Override
								public int getValue() {
									return ((StrutFamily) getReinforcement())
											.getSize();
								}

								@Override
								public void setValue(int value) {
									((StrutFamily) getReinforcement())
											.setSize(value);
								}
							}, 1, Integer.MAX_VALUE, Resource
									.getLabel("modification_taille_famille"), new IntegerField.EditProvider() {
								@Override
								public TalrenEdit getEdit(int oldValue,
										int value, IntegerField.IntegerSource source,
										String editPresentationName) {
									return new FamilySizeEdit(oldValue, value,
											source, editPresentationName);
								}
							});
					familySizeField
							.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
					familySizeField.addFocusListener(new PaintableSelectorFocusListener(
							getReinforcement(), projectSelectionAuthorizer));
					familySizeFieldPanel.add(familySizeField,
							BorderLayout.CENTER);
					familySizeFieldPanel.setBorder(BorderFactory
							.createLineBorder(getBackground()));
					familySizeFieldPanel.setPreferredSize(new Dimension(5,
							getHeight()));

					meshPanel.add(familySizeLabelPanel, new MeshZone(5, 0, 2, 1));
					meshPanel.add(familySizeFieldPanel, new MeshZone(7, 0, 2, 1));
				} else {
					// The field is final, so it has to be assigned on every path. A real strut
					// leaves it null, and every later use must be guarded by the same StrutFamily
					// test.
					familySizeField = null;
				}

				JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				namePanel.add(GUIFactory.createLabel2(Resource
						.getLabel("name"), Resource.getLabel("name")));
				namePanel.setOpaque(false);

				// For a real strut the text is its name. For a family it is the naming schema, not
				// a single name.
				nameField = new UndoableTextField(
						new UndoableTextComponent.TextSource() {
							public String getText() {
								if (getReinforcement() instanceof RealStrut) {
									return ((ConcreteStrut) getReinforcement())
											.getName();
								}
								return ((StrutFamily) getReinforcement())
										.getNameOperator().getSchema();
							}

							@Override
							public void setText(String text) {
								if (getReinforcement() instanceof RealStrut) {
									((RealStrut) getReinforcement())
											.setName(text);
								} else {
									((StrutFamily) getReinforcement())
											.getNameOperator().setSchema(text);
								}

								// Runs after every name change, so the export button is never
								// enabled for a name that databaseReinforcementAlreadyExisted
								// reports as present.
								if (databaseReinforcementAlreadyExisted(text)) {
									getExport2DatabaseButton().setEnabled(false);
								} else {
									getExport2DatabaseButton().setEnabled(true);
								}
							}
						}, Resource.getLabel("modification_nom_buton"));
				// This guard is needed because familySizeField is null for a real strut. For a
				// family, Tab starts at the size field and moves on to the name.
				if (getReinforcement() instanceof StrutFamily) {
					// Registering familySizeField to forward Tab keystroke to
					// nameField.
					familySizeField.setNextComponent(nameField);
				}
				nameField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				nameField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				nameFieldPanel = new JPanel(new BorderLayout());
				nameFieldPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				nameFieldPanel.add(nameField, BorderLayout.CENTER);
				nameFieldPanel.setPreferredSize(new Dimension(getWidth(),
						getHeight()));
				// Each label resolves its unit placeholder from the current project's unit system
				// once, at construction. A unit change does not relabel a panel that is already
				// built.
				xLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				xLabel.add(GUIFactory.createLabel2(Resource
						.getLabel("x_m",
								new String[]{
									"%m",ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
								}), Resource.getLabel("abcisse_buton")));
				xLabel.setOpaque(false);

				xSpinnerPanel = new JPanel(new BorderLayout());

				// Both strut kinds share the entered flag through ConcreteStrut. Only the value
				// itself is routed either to the strut or to the family's point operator.
				BlankableDoubleField.BlankableDoubleSource blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement()).getPointX();
						}
						return ((StrutFamily) getReinforcement())
								.getPointOperator().getInitialPointX();
					}

					@Override
					public void setValue(double value) {
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement()).setPointX(value);
						} else {
							((StrutFamily) getReinforcement())
									.getPointOperator().setInitialPointX(value);
						}
					}

					@Override
					public boolean isEntered() {
						return ((ConcreteStrut) getReinforcement())
								.isPointXEntered();
					}

					@Override
					public void setEntered(boolean entered) {
						((ConcreteStrut) getReinforcement())
								.setPointXEntered(entered);
					}
				};
				// The family variant is also given the point operator and the coordinate it edits.
				// The x and y fields differ only in that coordinate and in their sources.
				if (getReinforcement() instanceof RealStrut) {
					xField = new BlankableDoubleField(blankableDoubleSource,
							-1.0e100, 1.0e100, 0.5,
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_x_buton"));
				} else {
					xField = new FamilyBlankablePointField(
							blankableDoubleSource, -1.0e100, 1.0e100, 0.5,
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_x_buton"),
							((StrutFamily) getReinforcement())
									.getPointOperator(),
							FamilyComponent.PointOperatorPlugin.Coordinate.X);
				}
				xField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				xField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				xSpinnerPanel.add(xField, BorderLayout.CENTER);
				xSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				xSpinnerPanel.setPreferredSize(new Dimension(5,
						getHeight()));

				yLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				yLabel.add(GUIFactory.createLabel2(
						Resource.getLabel("y_m",
								new String[]{
									"%m",ProjectUtils.getProject()
										.getUnitSystem()
										.getLengthUnitString()
								}), Resource.getLabel("cote_buton")));
				yLabel.setOpaque(false);
				yLabel.setBorder(BorderFactory
						.createEmptyBorder(0, 0, 0, 22));

				ySpinnerPanel = new JPanel(new BorderLayout());

				// This reuses the local variable for the y source. The x field has already
				// captured its own instance, so reassigning here does not affect it.
				blankableDoubleSource = new BlankableDoubleField.BlankableDoubleSource() {
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement()).getPointY();
						}
						return ((StrutFamily) getReinforcement())
								.getPointOperator().getInitialPointY();
					}

					@Override
					public void setValue(double value) {
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement()).setPointY(value);
						} else {
							((StrutFamily) getReinforcement())
									.getPointOperator().setInitialPointY(value);
						}
					}

					@Override
					public boolean isEntered() {
						return ((ConcreteStrut) getReinforcement())
								.isPointYEntered();
					}

					@Override
					public void setEntered(boolean entered) {
						((ConcreteStrut) getReinforcement())
								.setPointYEntered(entered);
					}
				};
				if (getReinforcement() instanceof RealStrut) {
					yField = new BlankableDoubleField(blankableDoubleSource,
							-1.0e100, 1.0e100, 0.5,
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_y_buton"));
				} else {
					yField = new FamilyBlankablePointField(
							blankableDoubleSource, -1.0e100, 1.0e100, 0.5,
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_y_buton"),
							((StrutFamily) getReinforcement())
									.getPointOperator(),
							FamilyComponent.PointOperatorPlugin.Coordinate.Y);
				}
				// The Tab chain is built step by step as each field is created: x, y, spacing,
				// angle, spread width, spread angle, tr, then back to the name.
				xField.setNextComponent(yField);
				yField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				yField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				ySpinnerPanel.add(yField, BorderLayout.CENTER);
				ySpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				ySpinnerPanel.setPreferredSize(new Dimension(5,
						getHeight()));

				spacingLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				spacingLabel
						.add(GUIFactory.createLabel2(Resource.getLabel("spacing_m",
								new String[]{
									"%m",ProjectUtils.getProject().getUnitSystem().getLengthUnitString()
								}), Resource.getLabel("espace_horizontale_clou")));
				spacingLabel.setOpaque(false);

				spacingSpinnerPanel = new JPanel(new BorderLayout());

				// Holds the fade timer across calls, so that a second rejected value can stop the
				// fade that is still running.
				DoubleField.DoubleSource doubleSource = new DoubleField.DoubleSource() {

					private Timer timer;

					@Override
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement())
									.getHorizontalSpacing();
						}
						return ((StrutFamily) getReinforcement())
								.getHorizontalSpacingOperator()
								.getInitialValue();
					}

					@Override
					public void setValue(double value) {
						// A negative spacing is not refused. It is stored as 0 and the user is
						// shown a fading red border instead.
						if (value < 0) {
							value = 0;
							// Stops any earlier fade first. Without this, two timers would repaint
							// the same border, and the older one would restore it mid-fade.
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							// Fading red border notifying the rejected negative value
							timer = new Timer(200,
									new ActionListener() {
										// Every 200 ms the shadow opacity drops by 0.1 from 1.0.
										// The fade therefore lasts about ten ticks, roughly two
										// seconds, and then the normal borders are restored.
										private float opacity = 1.0f;

										public void actionPerformed(
												ActionEvent evt) {
											// The timer fires on the event thread after
											// construction, so the panel field is normally set by
											// then.
											if (spacingSpinnerPanel != null) {
												DropShadowBorder errorNotificationBorder = new DropShadowBorder(
														Color.RED, 2, 1.0f, 2,
														true, true, true, true);
												errorNotificationBorder
														.setShadowOpacity(opacity);
												spacingSpinnerPanel
														.setBorder(errorNotificationBorder);
											}
											if (opacity > 0) {
												opacity -= 0.1f;
											} else {
												timer.stop();
												updateBordersAndTooltips();
											}
										}
									});
							// Shows the error border at once, before the first tick of the timer.
							spacingSpinnerPanel
									.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement())
									.setHorizontalSpacing(value);
						} else {
							((StrutFamily) getReinforcement())
									.getHorizontalSpacingOperator()
									.setInitialValue(value);
						}
						// Runs after every accepted value, not only after a clamped one, so
						// borders and tooltips follow the stored spacing.
						updateBordersAndTooltips();
					}
				};
				if (getReinforcement() instanceof RealStrut) {
					// The minimum of 0 matches the clamp in the source. The step is 0.5.
					spacingField = new DoubleField(doubleSource, 0, 1.0e100, 0.5,
							PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_espace_horizontal_buton"));
				} else {
					spacingField = new FamilyDoubleField(doubleSource, 0, 1.0e100,
							0.5, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_espace_horizontal_buton"),
							((StrutFamily) getReinforcement())
									.getHorizontalSpacingOperator());
				}
				yField.setNextComponent(spacingField);
				spacingField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spacingField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				spacingSpinnerPanel.add(spacingField,
						BorderLayout.CENTER);
				spacingSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				spacingSpinnerPanel.setPreferredSize(new Dimension(5,
						getHeight()));

				angleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				angleLabel.add(GUIFactory.createLabel2(
						Resource.getLabel("angle_degree",
								new String[]{
									"%d", ProjectUtils.getProject()
										.getUnitSystem().getAngleUnitString()
								}), Resource.getLabel("angle_horizontale_clou")));
				angleLabel.setOpaque(false);
				angleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
						4));

				JPanel angleSpinnerPanel = new JPanel(new BorderLayout());

				// Unlike spacing, the angle is not clamped and has no lower bound. A negative
				// angle is stored as entered.
				doubleSource = new DoubleField.DoubleSource() {

					@Override
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement()).getAngle();
						}
						return ((StrutFamily) getReinforcement())
								.getAngleOperator().getInitialValue();
					}

					@Override
					public void setValue(double value) {
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement()).setAngle(value);
						} else {
							((StrutFamily) getReinforcement()).getAngleOperator()
									.setInitialValue(value);
						}
					}
				};
				if (getReinforcement() instanceof RealStrut) {
					// Angles step by 1 and use the angle formatter rather than the meter
					// formatter.
					angleField = new DoubleField(doubleSource, -1.0e100,
							1.0e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_buton"));
				} else {
					angleField = new FamilyDoubleField(doubleSource, -1.0e100,
							1.0e100, 1, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource
									.getLabel("modification_angle_buton"),
							((StrutFamily) getReinforcement()).getAngleOperator());
				}
				spacingField.setNextComponent(angleField);
				angleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				angleField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				angleSpinnerPanel.add(angleField, BorderLayout.CENTER);
				angleSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				angleSpinnerPanel.setPreferredSize(new Dimension(5,
						getHeight()));

				meshPanel.add(namePanel, new MeshZone(0, 1, 3, 1));
				meshPanel.add(nameFieldPanel, new MeshZone(3, 1, 6, 1));

				meshPanel.add(xLabel, new MeshZone(0, 2, 3, 1));
				meshPanel.add(xSpinnerPanel, new MeshZone(3, 2, 2, 1));

				meshPanel.add(yLabel, new MeshZone(5, 2, 2, 1));
				meshPanel.add(ySpinnerPanel, new MeshZone(7, 2, 2, 1));

				meshPanel.add(spacingLabel, new MeshZone(0, 3, 3, 1));
				meshPanel.add(spacingSpinnerPanel, new MeshZone(3, 3, 2, 1));

				meshPanel.add(angleLabel, new MeshZone(5, 3, 2, 1));
				meshPanel.add(angleSpinnerPanel, new MeshZone(7, 3, 2, 1));

				meshPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshZone(0, 4, 9, 1));

				// spreadLabel is provided by the parent class. Only its text is set here, and it
				// is placed across the full width of row 5.
				spreadLabel.add(
						GUIFactory.createLabel("diffusion","diffusion_clou_tip"));

				spreadWidthLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				spreadWidthLabel
						.add(GUIFactory.createLabel2(
								Resource.getLabel("largeur_base_diffusion_m",
										new String[]{
											"%m",ProjectUtils.getProject()
												.getUnitSystem()
												.getLengthUnitString()
										}), Resource.getLabel("largeur_base_diffusion_m_tip")));
				spreadWidthSpinnerPanel = new JPanel(new BorderLayout());

				// Same clamp-to-zero rule and fade as spacing. When the fade ends, this handler
				// resets its own line border directly.
				doubleSource = new DoubleField.DoubleSource() {

					private Timer timer;

					@Override
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement())
									.getSpreadBaseWidth();
						}
						return ((StrutFamily) getReinforcement())
								.getSpreadBaseWidthOperator().getInitialValue();
					}

					@Override
					public void setValue(double value) {
						// A negative base width is stored as 0.
						if (value < 0) {
							value = 0;
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							timer = new Timer(200,
									new ActionListener() {
										private float opacity = 1.0f;

										public void actionPerformed(
												ActionEvent evt) {
											if (spreadWidthSpinnerPanel != null) {
												DropShadowBorder errorNotificationBorder = new DropShadowBorder(
														Color.RED, 2, 1.0f, 2,
														true, true, true, true);
												errorNotificationBorder
														.setShadowOpacity(opacity);
												spreadWidthSpinnerPanel
														.setBorder(errorNotificationBorder);
											}
											if (opacity > 0) {
												opacity -= 0.1f;
											} else {
												timer.stop();
												spreadWidthSpinnerPanel.setBorder(BorderFactory
														.createLineBorder(getBackground()));
											}
										}
									});
							spreadWidthSpinnerPanel
									.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement())
									.setSpreadBaseWidth(value);
						} else {
							((StrutFamily) getReinforcement())
									.getSpreadBaseWidthOperator()
									.setInitialValue(value);
						}
					}
				};
				if (getReinforcement() instanceof RealStrut) {
					spreadWidthField = new DoubleField(doubleSource, 0, 1.0e100,
							0.5, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_largeur_base_diffusion_buton"));
				} else {
					spreadWidthField = new FamilyDoubleField(doubleSource, 0,
							1.0e100, 0.5, PropertyPanel.METER_DECIMAL_FORMATTER, Resource
									.getLabel("modification_largeur_base_diffusion_buton"),
							((StrutFamily) getReinforcement())
									.getSpreadBaseWidthOperator());
				}
				angleField.setNextComponent(spreadWidthField);
				spreadWidthField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spreadWidthField
						.addFocusListener(new PaintableSelectorFocusListener(
								getReinforcement(),
								projectSelectionAuthorizer));
				spreadWidthSpinnerPanel.add(spreadWidthField,
						BorderLayout.CENTER);
				spreadWidthSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				spreadWidthSpinnerPanel
						.setPreferredSize(new Dimension(5, getHeight()));

				spreadAngleLabel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
				spreadAngleLabel
						.add(GUIFactory.createLabel2(
								Resource.getLabel("angle_degree",
										new String[]{
											"%d", ProjectUtils.getProject()
												.getUnitSystem()
												.getAngleUnitString()
										}), Resource.getLabel("angle_diffusion_unite_tip")));
				spreadAngleLabel.setBorder(BorderFactory
						.createEmptyBorder(0, 0, 0, 4));

				spreadAngleSpinnerPanel = new JPanel(new BorderLayout());

				// Same rule for the spread angle: a negative value is stored as 0, with the red
				// fade on its panel.
				doubleSource = new DoubleField.DoubleSource() {

					private Timer timer;

					@Override
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement())
									.getSpreadAngle();
						}
						return ((StrutFamily) getReinforcement())
								.getSpreadAngleOperator().getInitialValue();
					}

					@Override
					public void setValue(double value) {
						if (value < 0) {
							value = 0;
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							timer = new Timer(200,
									new ActionListener() {
										private float opacity = 1.0f;

										public void actionPerformed(
												ActionEvent evt) {
											if (spreadAngleSpinnerPanel != null) {
												DropShadowBorder errorNotificationBorder = new DropShadowBorder(
														Color.RED, 2, 1.0f, 2,
														true, true, true, true);
												errorNotificationBorder
														.setShadowOpacity(opacity);
												spreadAngleSpinnerPanel
														.setBorder(errorNotificationBorder);
											}
											if (opacity > 0) {
												opacity -= 0.1f;
											} else {
												timer.stop();
												spreadAngleSpinnerPanel.setBorder(BorderFactory
														.createLineBorder(getBackground()));
											}
										}
									});
							spreadAngleSpinnerPanel
									.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
							timer.start();

						}
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement())
									.setSpreadAngle(value);
						} else {
							((StrutFamily) getReinforcement())
									.getSpreadAngleOperator().setInitialValue(
											value);
						}
					}
				};
				if (getReinforcement() instanceof RealStrut) {
					// The spread angle has a minimum of 0 and steps by 1.0. This differs from the
					// free range of the strut angle.
					spreadAngleField = new DoubleField(doubleSource, 0, 1.0e100,
							1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER,
							Resource.getLabel("modification_angle_diffusion_buton"));
				} else {
					spreadAngleField = new FamilyDoubleField(doubleSource, 0,
							1.0e100, 1.0, PropertyPanel.ANGLE_DECIMAL_FORMATTER, Resource
									.getLabel("modification_angle_diffusion_buton"),
							((StrutFamily) getReinforcement())
									.getSpreadAngleOperator());
				}
				spreadWidthField.setNextComponent(spreadAngleField);
				spreadAngleField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				spreadAngleField
						.addFocusListener(new PaintableSelectorFocusListener(
								getReinforcement(),
								projectSelectionAuthorizer));
				spreadAngleSpinnerPanel.add(spreadAngleField,
						BorderLayout.CENTER);
				spreadAngleSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));
				spreadAngleSpinnerPanel.setPreferredSize(new Dimension(5,
						getHeight()));

				meshPanel.add(spreadLabel, new MeshZone(0, 5, 9, 1));

				meshPanel.add(spreadWidthLabel, new MeshZone(0, 6, 3, 1));
				meshPanel.add(spreadWidthSpinnerPanel, new MeshZone(3, 6, 2, 1));

				meshPanel.add(spreadAngleLabel, new MeshZone(5, 6, 2, 1));
				meshPanel.add(spreadAngleSpinnerPanel, new MeshZone(7, 6, 2, 1));

				meshPanel.add(new JSeparator(JSeparator.HORIZONTAL),
						new MeshZone(0, 7, 9, 1));

				trLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				trLabel.add(GUIFactory.createLabel2(Resource.getLabel("tr_unite",
						new String[]{
							"%u", ProjectUtils.getProject().getUnitSystem()
									.getForceUnitString()
						}), Resource.getLabel("tr_unite_buton_tip")));

				trSpinnerPanel = new JPanel(new BorderLayout());
				trSpinnerPanel.setBorder(BorderFactory
						.createLineBorder(getBackground()));

				// Same clamp and fade as spacing. It also refreshes borders and tooltips after
				// every value and at the end of the fade.
				doubleSource = new DoubleField.DoubleSource() {

					private Timer timer;

					@Override
					public double getValue() {
						if (getReinforcement() instanceof RealStrut) {
							return ((RealStrut) getReinforcement()).getTr();
						}
						return ((StrutFamily) getReinforcement()).getTrOperator()
								.getInitialValue();
					}

					@Override
					public void setValue(double value) {
						if (value < 0) {
							value = 0;
							if (timer != null && timer.isRunning()) {
								timer.stop();
							}
							timer = new Timer(200,
									new ActionListener() {
										private float opacity = 1.0f;

										public void actionPerformed(
												ActionEvent evt) {
											if (trSpinnerPanel != null) {
												DropShadowBorder errorNotificationBorder = new DropShadowBorder(
														Color.RED, 2, 1.0f, 2,
														true, true, true, true);
												errorNotificationBorder
														.setShadowOpacity(opacity);
												trSpinnerPanel
														.setBorder(errorNotificationBorder);
											}
											if (opacity > 0) {
												opacity -= 0.1f;
											} else {
												timer.stop();
												updateBordersAndTooltips();
											}
										}
									});
							trSpinnerPanel.setBorder(AbstractPropertyPanel.ERROR_NOTIFICATION_BORDER);
							timer.start();
						}
						if (getReinforcement() instanceof RealStrut) {
							((RealStrut) getReinforcement()).setTr(value);
						} else {
							((StrutFamily) getReinforcement()).getTrOperator()
									.setInitialValue(value);
						}
						updateBordersAndTooltips();
					}
				};
				// An editable real strut gets a field bound to its available variability
				// parameter. A read-only real strut gets a plain field. A family always uses the
				// family field on its tr operator.
				if (getReinforcement() instanceof RealStrut) {
					if (editable) {
						trField = new VariabilityDoubleField(
								doubleSource, AvailableParameter
										.findAvailableParameter((RealStrut) strut,
												ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
					} else {
						trField = new DoubleField(
								doubleSource, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE);
					}
				} else {
					trField = new FamilyDoubleField(doubleSource, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE,
							((StrutFamily) getReinforcement())
									.getTrOperator());
				}
				
				// Registering last tab component to next to complete tab list
				// chain.
				spreadAngleField.setNextComponent(trField);
				// Now we link last component and nameField to complete the
				// chain.
				trField.setNextComponent(this.nameField);
				trField.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
				trField.addFocusListener(new PaintableSelectorFocusListener(
						getReinforcement(), projectSelectionAuthorizer));
				// The tr panel's line border is set before the field is added, unlike the other
				// panels. The result is the same.
				trSpinnerPanel.add(trField, BorderLayout.CENTER);
				trSpinnerPanel.setPreferredSize(new Dimension(5, getHeight()));

				meshPanel.add(trLabel, new MeshZone(0, 8, 3, 1));
				meshPanel.add(trSpinnerPanel, new MeshZone(3, 8, 2, 1));

				// The name is made read-only rather than disabled. The numeric fields are
				// disabled.
				this.nameField.setEditable(editable);
				this.xField.setEnabled(editable);
				this.yField.setEnabled(editable);
				this.spacingField.setEnabled(editable);
				this.angleField.setEnabled(editable);
				this.spreadWidthField.setEnabled(editable);
				this.spreadAngleField.setEnabled(editable);
				this.trField.setEnabled(editable);
				// A read-only panel keeps only the name, angle and tr rows visible, plus the
				// family size for families. Point, spacing and spread rows are hidden.
				if (!editable) {
					xLabel.setVisible(false);
					xField.setVisible(false);
					yLabel.setVisible(false);
					yField.setVisible(false);
					spacingLabel.setVisible(false);
					spacingField.setVisible(false);
					angleLabel.setVisible(true);
					angleField.setVisible(true);
					spreadWidthLabel.setVisible(false);
					spreadWidthField.setVisible(false);
					spreadAngleLabel.setVisible(false);
					spreadAngleField.setVisible(false);
					trLabel.setVisible(true);
					trField.setVisible(true);
				} else {
					xLabel.setVisible(true);
					xField.setVisible(true);
					yLabel.setVisible(true);
					yField.setVisible(true);
					spacingLabel.setVisible(true);
					spacingField.setVisible(true);
					angleLabel.setVisible(true);
					angleField.setVisible(true);
					spreadWidthLabel.setVisible(true);
					spreadWidthField.setVisible(true);
					spreadAngleLabel.setVisible(true);
					spreadAngleField.setVisible(true);
					trLabel.setVisible(true);
					trField.setVisible(true);
				}
				// Called once every field exists, so the initial borders and tooltips reflect the
				// stored values, including any zero spacing or tr.
				updateBordersAndTooltips();
			}

            /**
             * Reloads every field from the selected strut and then refreshes the control markings.
             * A new field needs its own update call here.
             */
            @Override
            protected void update() {
                nameField.updateTextFromSource();
                xField.updateValueFromSource();
                yField.updateValueFromSource();
                spacingField.updateValueFromSource();
                angleField.updateValueFromSource();
                spreadWidthField.updateValueFromSource();
                spreadAngleField.updateValueFromSource();
                trField.updateValueFromSource();
                // Runs after every field has reloaded its value, so the controls are evaluated
                // against the values now shown.
                updateBordersAndTooltips();
            }

            /**
             * Marks the fields whose values fail the strut's controls.
             */
            private void updateBordersAndTooltips() {
                // Controls are computed fresh on each update into a new DefaultControlSet, so
                // borders and tooltips reflect only the current state of the selected strut.
                ControlSet controlSet = getReinforcement().getControls(new DefaultControlSet());
                PropertyPanelUtils.updateBorder(nameFieldPanel, getBackground(), controlSet,
                        RealReinforcementEmptyNameError.class, ReinforcementFamilyEmptyNameError.class);
                PropertyPanelUtils.updateTooltip(nameField, controlSet, RealReinforcementEmptyNameError.class,
                        ReinforcementFamilyEmptyNameError.class);
                // Marks the x field for both range bounds and for a missing value. Each rule has a
                // real-reinforcement variant and a family variant, so whichever kind is selected,
                // its error is matched.
                PropertyPanelUtils.updateBorder(xSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementPointXOutsideXMinError.class, ReinforcementFamilyPointXOutsideXMinError.class,
                        RealReinforcementPointXOutsideXMaxError.class, ReinforcementFamilyPointXOutsideXMaxError.class,
                        ConcreteReinforcementEmptyPointXError.class);
                PropertyPanelUtils.updateTooltip(xField, controlSet, RealReinforcementPointXOutsideXMinError.class,
                        ReinforcementFamilyPointXOutsideXMinError.class, RealReinforcementPointXOutsideXMaxError.class,
                        ReinforcementFamilyPointXOutsideXMaxError.class, ConcreteReinforcementEmptyPointXError.class);
                // The y field is checked only for a missing value and has no range controls.
                PropertyPanelUtils.updateBorder(ySpinnerPanel, getBackground(), controlSet,
                        ConcreteReinforcementEmptyPointYError.class);
                PropertyPanelUtils.updateTooltip(yField, controlSet, ConcreteReinforcementEmptyPointYError.class);
                // Null horizontal spacing is reported as a warning rather than an error, under
                // both the real and the family class.
                PropertyPanelUtils.updateBorder(spacingSpinnerPanel, getBackground(), controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                PropertyPanelUtils.updateTooltip(spacingField, controlSet,
                        RealReinforcementNullHorizontalSpacingWarning.class,
                        ReinforcementFamilyNullHorizontalSpacingWarning.class);
                // The tr field is marked only by the strut-specific null-tr warnings, not by the
                // generic reinforcement controls.
                PropertyPanelUtils.updateBorder(trSpinnerPanel, getBackground(), controlSet,
                        RealStrutNullTrWarning.class, StrutFamilyNullTrWarning.class);
                PropertyPanelUtils.updateTooltip(trField, controlSet, RealStrutNullTrWarning.class,
                        StrutFamilyNullTrWarning.class);
            }

            @Override
            public String getReinforcementString() {
                // Resource label used when this tab names a strut.
                return Resource.getLabel("un_buton");
            }
        }
    }

    /**
     * Selects, when a tab is shown, the reinforcement chosen in its combo box and the matching
     * modification tool, or clears the selection when the tab has no real reinforcement.
     */
    private class TabbedPaneChangeListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // Tab indices are fixed: 0 is nails, 1 is anchors, 2 is strips, and any other index is
            // struts. Adding, removing or reordering tabs means changing these branches and the
            // getComponentAt casts, which would otherwise throw ClassCastException.
            if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 0) {
                Sequence<ConcreteNail> nails = ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class);
                // The tool and selection are set only when the project holds real nails. When the
                // first nail is a NailFamily, or there are none, the else branch falls back to the
                // selection tool and clears the selected element.
                if (!nails.isEmpty() && !(nails.getFirst() instanceof NailFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // Sets CompleteSelectionTool first and only then the paintable, so the
                        // final switch to NailModificationTool finds an element already selected.
                        // The combo box index is used directly as an index into the project's
                        // nails, which holds only while the combo box lists them in the same
                        // order.
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) nails.get(((NailTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(0))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 1) {
                Sequence<ConcreteAnchor> anchors = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteAnchor.class);
                // Same rule as for nails: only a project whose first anchor is not an AnchorFamily
                // gets an anchor selected and the anchor modification tool.
                if (!anchors.isEmpty() && !(anchors.getFirst() instanceof AnchorFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) anchors.get(((AnchorTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(1))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else if (ReinforcementPropertyPanel.this.tabbedPane.getSelectedIndex() == 2) {
                Sequence<ConcreteStrip> strips = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteStrip.class);
                // Same rule as for nails, with StripFamily marking the case with no real strips to
                // select.
                if (!strips.isEmpty() && !(strips.getFirst() instanceof StripFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) strips.get(((StripTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(2))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            } else {
                Sequence<ConcreteStrut> struts = ProjectUtils.getProject()
                        .getConcreteReinforcements(ConcreteStrut.class);
                // Same rule as for nails, with StrutFamily marking the case with no real struts to
                // select.
                if (!struts.isEmpty() && !(struts.getFirst() instanceof StrutFamily)) {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    try {
                        // Index 3 is cast to StrutTab. Any selected index other than 0, 1 or 2
                        // reaches this branch, so it relies on exactly four tabs.
                        MainFrame.getMainFrame().getGraphicalPanel()
                                .setSelectedPaintable((Paintable) struts.get(((StrutTab) ReinforcementPropertyPanel.this.tabbedPane.getComponentAt(3))
                                .getReinforcementsFromProjectComboBox().getSelectedIndex()));
                    } catch (IndexOutOfBoundsException ignored) {
                        // nothing selected in the combo box
                    }
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
                } else {
                    MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        }
    }
}
