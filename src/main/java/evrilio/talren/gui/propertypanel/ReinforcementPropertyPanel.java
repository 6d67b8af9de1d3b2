package evrilio.talren.gui.propertypanel;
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

/**
 * Panel recapitulating the important input data in a concrete reinforcement
 *
 */
@SuppressWarnings("serial")
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private final JTabbedPane tabbedPane;

    private static final int BUTTONS_FLOW_LAYOUT_HGAP = 1;
    private static final int BUTTONS_FLOW_LAYOUT_VGAP = 5;
    private static final Color REINFORCEMENT_PROJECT_COLOR = OBJECT_PROJECT_COLOR;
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
}
