package evrilio.talren.gui.propertypanel;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.AnchorUtils;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteReinforcement;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealAnchor;
import evrilio.talren.business.soilaction.RealNail;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.soilaction.StripUtils;
import evrilio.talren.business.soilaction.StrutUtils;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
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

public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    private final JTabbedPane tabbedPane;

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
}
