package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.swingx.border.DropShadowBorder;
import evrilio.common.GUIFactory;
import evrilio.common.MeshLayout;
import evrilio.common.Resource;
import evrilio.talren.business.AnchorWizardable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.soilaction.AnchorCalculationRule;
import evrilio.talren.business.soilaction.AnchorFamily;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealAnchor;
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
import evrilio.talren.gui.wizard.EurocodeAnchorWizard;

public class ReinforcementPropertyPanel extends AbstractPropertyPanel
{
	/**
	 * Tab that edits either a single anchor (RealAnchor) or an anchor family (AnchorFamily). Each
	 * field reads from and writes to whichever of the two is shown.
	 */
	private class AnchorTab extends ReinforcementTab<ConcreteAnchor, RealAnchor>
	{
		/**
		 * Builds every anchor field in a mesh grid. Zones below use columns 0 to 8 and rows 0 to
		 * 13. The Tab order runs name, x, y, grouted length, free length, spacing, angle, spread
		 * width, spread angle, calculation rule. A second chain runs rqs, tr, then back to name.
		 */
		private class AnchorFields extends ReinforcementTab<ConcreteAnchor, RealAnchor>.ReinforcementFields
		{
			// common spinners
			private final IntegerField			familySizeField;
			private final UndoableTextField		nameField;
			private final BlankableDoubleField	xField;
			private final BlankableDoubleField				yField;
			private final DoubleField			ungroutedLengthField;
			private final DoubleField			groutedLengthField;
			private final DoubleField			spacingField;
			private final DoubleField			angleField;
			private final DoubleField			spreadWidthField;
			private final DoubleField			spreadAngleField;
			private final DoubleField			rqsField;
			private final DoubleField			trField;
			private final JButton				trWizardButton;
			private final UndoableEnumComboBox<QsOrigin>				qsComboBox;
			private final UndoableEnumComboBox<AnchorCalculationRule>	calculationRuleComboBox;
			private final JCheckBox				rqs_checkbox;
			
			// common panels
			private final JPanel				ungroutedLengthSpinnerPanel;
			private final JPanel				groutedLengthSpinnerPanel;
			private final JPanel				spacingSpinnerPanel;
			private final JPanel				angleSpinnerPanel;
			private final JPanel				spreadWidthSpinnerPanel;
			private final JPanel				spreadAngleSpinnerPanel;
			private final JPanel				rqsSpinnerPanel;
			private final JPanel				trSpinnerPanel;

			private final JPanel				xLabel;
			private final JPanel				yLabel;
			private final JPanel				ungroutedLengthLabel;
			private final JPanel				groutedLengthLabel;
			private final JPanel				spacingLabel;
			private final JPanel				angleLabel;
			private final JPanel				spreadWidthLabel;
			private final JPanel				spreadAngleLabel;
			private final JPanel				qsTirantLabel;
			private final JPanel				calculationRuleLabel;
			private final JPanel				rqsLabel;
			private final JPanel				trLabel;
			private final JPanel				nameFieldPanel;
			private final JPanel				xSpinnerPanel;
			private final JPanel				ySpinnerPanel;

			// help buttons
			private final JButton				helpButton_shearRuleProrata;
			private final JButton				helpButton_shearRuleAllOrNothing;
			
			
			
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
		}
	}
}
