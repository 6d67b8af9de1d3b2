package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.propertypanel.PropertyPanel.ANGLE_DECIMAL_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.METER_DECIMAL_FORMATTER;
import static evrilio.talren.gui.propertypanel.PropertyPanel.VISIBILITY_FOCUS_LISTENER;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;
import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.MeshLayout.MeshZone;
import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.CalculationMode;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.StripFamily;
import evrilio.talren.business.soilaction.WeightingType;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.file.Config;
import evrilio.talren.file.Language;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComboBox;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 * Property panel displaying the properties of a {@link ConcreteReinforcement}
 * 
 * @see ConcreteReinforcement
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {

    /**
     * Tab of the reinforcement property panel for strips. It handles both a single strip
     * (RealStrip) and a strip family (StripFamily) through the common ConcreteStrip type.
     */
    private class StripTab extends ReinforcementTab<ConcreteStrip, RealStrip> {

        /**
         * Editing fields for one strip or strip family. Almost every value source branches on the
         * runtime type. A RealStrip is read and written directly. A StripFamily goes through its
         * per-property operator and edits only the operator's initial value.
         */
        private class StripFields extends ReinforcementTab<ConcreteStrip, RealStrip>.ReinforcementFields {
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
            private final UndoableEnumComboBox<CalculationMode> calculationModeComboBox;
            private final UndoableEnumComboBox<WeightingType> weightingTypeComboBox;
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
        }
    }
}
