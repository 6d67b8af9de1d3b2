package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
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
import evrilio.talren.business.soilaction.ConcreteStrut;
import evrilio.talren.business.soilaction.RealStrut;
import evrilio.talren.business.soilaction.StrutFamily;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.undo.FamilySizeEdit;
import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.component.BlankableDoubleField;
import evrilio.talren.gui.undo.component.DoubleField;
import evrilio.talren.gui.undo.component.FamilyBlankablePointField;
import evrilio.talren.gui.undo.component.FamilyComponent;
import evrilio.talren.gui.undo.component.FamilyDoubleField;
import evrilio.talren.gui.undo.component.IntegerField;
import evrilio.talren.gui.undo.component.UndoableTextComponent;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.undo.component.VariabilityDoubleField;

/**
 *         This class represents a ReinforcementPropertyPanel.
 */
public class ReinforcementPropertyPanel
		extends AbstractPropertyPanel {

	/**
	 * Tab showing a real strut or a strut family.
	 */
	private class StrutTab
			extends ReinforcementTab<ConcreteStrut, RealStrut> {

		/**
		 * This class represents the StrutFields panel.
		 *
		 */
		private class StrutFields
				extends ReinforcementTab<ConcreteStrut, RealStrut>.ReinforcementFields {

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
		}
	}
}
