/*
 * Builds an assistant panel that estimates a soil layer's qs from a pl value using power-law
 * curves qs = a·pl^b, one per soil type in QsCurve. The user picks a curve in the combo box and a
 * pl in the spinner. Each change keeps pl within that curve's range, redraws all eight curves plus
 * a marker at the chosen point, and refreshes a grey label with qs converted to the project's unit
 * system. OK writes the converted qs into the supplied qsField and puts a SoilLayerPropertyPanel
 * for the same layer back in the main frame. The listeners built in the constructor share the
 * combo box, spinner, chart and label, and selectCurve depends on the series order set by
 * createQsCurves.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.border.DropShadowBorder;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.ChartInfo;
import evrilio.talren.gui.ChartInfoBuilder;
import evrilio.talren.gui.Curve;
import evrilio.talren.gui.CurvePanel;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.component.AbstractDoubleField;

public class QsNailPropertyPanel extends AbstractPropertyPanel {
	/**
	 * Layer being edited; it is passed to the SoilLayerPropertyPanel shown when the assistant
	 * closes.
	 */
	private final SoilLayer soilLayer;
	/**
	 * Field that receives the computed qs when OK is pressed; the assistant only writes to it
	 * through setTextAndCommit.
	 */
	private final AbstractDoubleField qsField;
	/**
	 * Single chart configuration reused by every setChart call, so each rebuild keeps the same
	 * layout and point selector.
	 */
	private final ChartInfo chartInfo;
	private final GUIFactory.PJComboBox<QsCurve> soilType;
	private final GUIFactory.PJSpinner plTempValue;
	private final CurvePanel curvePanel;
	private final GUIFactory.PJLabel qsValueLabel;

	public SoilLayer getSoilLayer() {
		return soilLayer;
	}

	public AbstractDoubleField getQsField() {
		return qsField;
	}

	/**
	 * Builds the widget tree first and attaches listeners last, so that no listener fires while
	 * the widgets are still being set up. The initial state is curve A1 at its minimum pl.
	 */
	public QsNailPropertyPanel(SoilLayer soilLayer, AbstractDoubleField qsField) {
		this.soilLayer = soilLayer;
		this.qsField = qsField;
		
		soilType = GUIFactory.createComboBox(QsCurve.class);
		// The spinner only limits pl to between 0 and 1e100 in steps of 0.1; the change listener
		// applies each curve's own range.
		plTempValue = GUIFactory.createSpinnerNum(QsCurve.A1.getPlMin(), 0d, 1e100d, 0.1, 1, GUIFactory.DECIMAL_FORMATTER_0);
		JPanel assistantPropPanel = new BackButtonAndTitlePanel(
			GUIFactory.createLabel("qs_assistant_titre", "qs_assistant"),
			new SoilLayerPropertyPanel(getSoilLayer())
		);
		
		// Worked example for A1 at pl = 0.4: 0.07941 × 0.4^0.5217 ≈ 0.07941 × 0.620 ≈ 0.0492 MPa.
		double defaultQsValue = getQsFormula(QsCurve.A1.getA(), QsCurve.A1.getB(), QsCurve.A1.getPlMin());
		String qs_non_html_code = Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
		// Drops the 6-character "<html>" prefix and the closing tag so the label text can be
		// wrapped again in "<small>". The resource text must contain "</html>"; otherwise
		// lastIndexOf returns -1 and substring throws.
		qs_non_html_code = qs_non_html_code.substring(6, qs_non_html_code.lastIndexOf("</html>"));
		qs_non_html_code += "= ";
		qs_non_html_code += defaultQsValue;
		
		qsValueLabel = GUIFactory.createLabel2("<html><small>" + qs_non_html_code + "</small></html>", Resource.getLabel("qs_clou_unite_tip"));
		qsValueLabel.setForeground(Color.GRAY);
		// Replaces the raw MPa text set just above with the value converted and formatted for the
		// project's unit system.
		updateQsValueLabel(qsValueLabel, defaultQsValue);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		chartInfo = ChartInfoBuilder.builder()
			.setChartLayout(ChartInfo.ChartLayout.CHART_WITH_TOP_MARGIN)
			.setPointSelector(CurvePanel.ALL_POINTS_SELECTOR)
			.build();
		// The first chart shows curve A1 with its marker at A1's minimum pl, which matches the
		// spinner's starting value.
		curvePanel = new CurvePanel(Resource.getLabel("qs_assistant_titre"), "pl(MPa)", "qs(MPa)", createQsCurves(QsCurve.A1, QsCurve.A1.getPlMin()), chartInfo);
		curvePanel.setChartTitle(null);
		// Strokes and paints are applied to the series that already exist, so this call must come
		// after the chart is built; each setChart in the listeners is likewise followed by
		// selectCurve.
		selectCurve(curvePanel, QsCurve.A1);
		
		final JButton okButton = new JButton("OK");
		JPanel okButtonPanel = new JPanel(new BorderLayout());
		okButtonPanel.add(okButton, BorderLayout.EAST);
		
		// -> Adds a 'border' around the 'soilType' combo-box to 'align it' with the Pl spinner (below):
		JPanel soilTypePanel = new JPanel(new BorderLayout());
		soilTypePanel.setBorder(BorderFactory.createLineBorder(getBackground()));
		soilTypePanel.add(soilType, BorderLayout.CENTER);
		
		JPanel plTempValuePanel = new JPanel(new BorderLayout());
		// The 1-pixel empty border plus the background-coloured line is the spinner's normal
		// border; the error timer restores this same combination, so keep the two in sync.
		plTempValuePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(getBackground())));
		plTempValuePanel.add(plTempValue, BorderLayout.CENTER);
		
		JPanel qsTempValueOKPanel = new JPanel(new BorderLayout());
		qsTempValueOKPanel.add(plTempValuePanel, BorderLayout.CENTER);
		qsTempValueOKPanel.add(okButtonPanel, BorderLayout.EAST);
		
		final GUIFactory.PJLabel plLabel = GUIFactory.createLabel2("pl (MPa)", Resource.getLabel("pl_courant_tip"));
		plLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 5));
		qsTempValueOKPanel.add(plLabel, BorderLayout.WEST);
		
		JPanel qsValuePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		qsValuePanel.add(qsValueLabel, BorderLayout.EAST);
		
		JPanel qsModificationPanel = new JPanel(new BorderLayout());
		qsModificationPanel.add(qsTempValueOKPanel, BorderLayout.NORTH);
		qsModificationPanel.add(qsValuePanel, BorderLayout.CENTER);
		
		qsModificationPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Resource.getLabel("qs_modification_titre_panel"), TitledBorder.LEFT, TitledBorder.CENTER));
		
		JPanel soilTypeQsPanel = new JPanel(new BorderLayout());
		soilTypeQsPanel.add(soilTypePanel, BorderLayout.NORTH);
		soilTypeQsPanel.add(qsModificationPanel, BorderLayout.CENTER);
		
		tablePanel.add(soilTypeQsPanel, BorderLayout.NORTH);
		tablePanel.add(curvePanel, BorderLayout.CENTER);
		
		JScrollPane scrollPane = new JScrollPane(tablePanel);
		scrollPane.setBorder(new EmptyBorder(1, 1, 1, 1));
		assistantPropPanel.add(scrollPane, BorderLayout.CENTER);
		
		assistantPropPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
		add(assistantPropPanel);

		// -> Actions listeners and other listeners:
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				QsCurve currentCurve = soilType.getSelectedItem2();
				// Recomputes qs from the selected curve and the spinner's current value instead of
				// reading the label, then converts it with the same unit scaling that the label
				// uses.
				double qs = convertQsValue(getQsFormula(currentCurve.getA(), currentCurve.getB(), GraphicalPanel.smartParseDouble(plTempValue.getValue().toString())));
				getQsField().setTextAndCommit("" + qs);
				// Replacing the property panel closes the assistant and shows the soil layer's
				// normal properties again.
				MainFrame.getMainFrame().setPropertyPanel(new SoilLayerPropertyPanel(getSoilLayer()));
			}
		});
		
		soilType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				QsCurve currentCurve = soilType.getSelectedItem2();
				double plMin = currentCurve.getPlMin();
				// Switching curve resets pl to the new curve's minimum, so the marker and the
				// label always start at the lower end of its range.
				curvePanel.setChart("", "pl(MPa)", "qs(MPa)", createQsCurves(currentCurve, plMin), chartInfo);
				
				selectCurve(curvePanel, currentCurve);
				curvePanel.setChartTitle(null);
				// Setting the spinner can also fire its change listener, which redraws for the
				// same in-range value.
				plTempValue.setValue(plMin);
				updateQsValueLabel(qsValueLabel, getQsFormula(currentCurve.getA(), currentCurve.getB(), plMin));
			}
		});
		
		plTempValue.addChangeListener(new ChangeListener() {
			// Holds the running fade animation so that a new out-of-range entry can stop it before
			// starting another.
			private Timer timer;

			public void stateChanged(ChangeEvent e) {
				double value = GraphicalPanel.smartParseDouble(plTempValue.getValue().toString());
				
				QsCurve currentCurve = soilType.getSelectedItem2();
				double plMin = currentCurve.getPlMin();
				double plMax = currentCurve.getPlMax();
				
				// Values outside the selected curve's range are clamped to the nearer bound. For
				// example, 5.0 on S1 (0.5–3) becomes 3.0, and the spinner border flashes red.
				if (value < plMin || value > plMax) {
					value = (value < plMin) ? plMin : plMax;
					
					// Stopping the previous timer keeps two fades from overwriting each other's
					// border.
					if (timer != null && timer.isRunning()) {
						timer.stop();
					}
					// Every 200 ms the red drop shadow is redrawn with opacity lowered by 0.1 from
					// 1.0. Once opacity is no longer positive, the timer stops and the normal
					// border returns.
					timer = new Timer(200, new ActionListener() {
						private float opacity = 1.0f;

						public void actionPerformed(ActionEvent evt) {
							if (plTempValuePanel != null) {
								DropShadowBorder errorNotificationBorder = new DropShadowBorder(Color.RED, 2, 1f, 2, true, true, true, true);
								errorNotificationBorder.setShadowOpacity(opacity);
								plTempValuePanel.setBorder(errorNotificationBorder);
							}
							if (opacity > 0f) {
								opacity -= 0.1f;
							} else {
								timer.stop();
								plTempValuePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(getBackground())));
							}
						}
					});
					plTempValuePanel.setBorder(ERROR_NOTIFICATION_BORDER);
					timer.start();
				}
				// Writes the clamped value back so the spinner never shows a pl outside the
				// curve's range.
				plTempValue.setValue(value);
				
				curvePanel.setChart("", "pl(MPa)", "qs(MPa)", createQsCurves(currentCurve, value), chartInfo);
				
				selectCurve(curvePanel, currentCurve);
				curvePanel.setChartTitle(null);
				updateQsValueLabel(qsValueLabel, getQsFormula(currentCurve.getA(), currentCurve.getB(), value));
			}
		});
	}

	/**
	 * Used both at construction and by the listeners, so the label always shows qs in the
	 * project's unit system with that system's formatter.
	 */
	private void updateQsValueLabel(GUIFactory.PJLabel qsLabel, double qsValue) {
		qsValue = convertQsValue(qsValue);
		
		String qs_non_html_code = Resource.getLabel(SoilLayerPropertyPanel.getQsLabel());
		qs_non_html_code = qs_non_html_code.substring(6, qs_non_html_code.lastIndexOf("</html>"));
		qs_non_html_code += "= ";
		qs_non_html_code += Tools.formatValue(qsValue, PropertyPanelUtils.getSystemUnitDependantFormatter());
		
		qsLabel.setText("<html><small>" + qs_non_html_code + "</small></html>");
	}

	/**
	 * Series 0 is the marker and series 1 to 8 are the soil curves in enum order. selectCurve's
	 * stroke and paint arrays depend on these indices, so reordering here means updating every
	 * case there.
	 */
	private Curve[] createQsCurves(QsCurve currentCurve, double currentPlValue) {
		Curve[] curves = new Curve[9];

		// A) others curves:
		curves[1] = createCurve(QsCurve.A1);
		curves[2] = createCurve(QsCurve.G1);
		curves[3] = createCurve(QsCurve.M1);
		curves[4] = createCurve(QsCurve.R1);
		curves[5] = createCurve(QsCurve.S1);
		curves[6] = createCurve(QsCurve.S3);
		curves[7] = createCurve(QsCurve.G2);
		curves[8] = createCurve(QsCurve.G3);
		
		// 0) modifier Qs curve:
		curves[0] = createQsModifierCurve(currentCurve, currentPlValue);
		
		return curves;
	}

	@Override
	public void update() {
	}
	
	/**
	 * The curve's localized name is used as the series name, and therefore as the legend entry.
	 */
	private Curve createCurve(QsCurve curve) {
		return new Curve(curve.getName(), getPoints(curve), "pl", "qs");
	}

	/**
	 * Builds an L-shaped path from (pl, 0) up to (pl, qs) and then left to (0, qs), marking the
	 * chosen point and its qs on the axis. Example: A1 at pl = 0.4 gives (0.4, 0), (0.4, 0.0492),
	 * (0, 0.0492).
	 */
	private Curve createQsModifierCurve(QsCurve curve, double currentPlValue) {
		List2<Point2D> points = new SmartList<Point2D>();
		points.add(new Point2D.Double(currentPlValue, 0));
		points.add(new Point2D.Double(currentPlValue, getQsFormula(curve.getA(), curve.getB(), currentPlValue)));
		points.add(new Point2D.Double(0, getQsFormula(curve.getA(), curve.getB(), currentPlValue)));
		
		return new Curve(Resource.getLabel("qs_modification_titre"), points, "", "");
	}
	
	/**
	 * Series 0 (the marker) is always dashed and red. The selected curve's series gets a 3-pixel
	 * stroke and an opaque colour, while the other curves stay at 1 pixel with colours whose alpha
	 * is 100.
	 */
	private void selectCurve(CurvePanel curvePanel, QsCurve curve) {
		switch (curve) {
			case A1: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(3f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, Color.RED, TRANSPARENT_ORANGE,
					TRANSPARENT_BLUE, TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA,
					TRANSPARENT_YELLOW, TRANSPARENT_DARK_GRAY, TRANSPARENT_GREEN
				);
				break;
			}
			case G1: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(3f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, Color.ORANGE,
					TRANSPARENT_BLUE, TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA,
					TRANSPARENT_YELLOW, TRANSPARENT_DARK_GRAY, TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case M1: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(3f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE,
					Color.BLUE, TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA,
					TRANSPARENT_YELLOW, TRANSPARENT_DARK_GRAY, TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case R1: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(3f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE, TRANSPARENT_BLUE,
					Color.LIGHT_GRAY, TRANSPARENT_MAGENTA, TRANSPARENT_YELLOW, TRANSPARENT_DARK_GRAY,
					TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case S1: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(3f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE, TRANSPARENT_BLUE,
					TRANSPARENT_LIGHT_GRAY, Color.MAGENTA, TRANSPARENT_YELLOW, TRANSPARENT_DARK_GRAY,
					TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case S3: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(3f), new BasicStroke(1f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE, TRANSPARENT_BLUE,
					TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA, NON_TRANSPARENT_YELLOW,
					TRANSPARENT_DARK_GRAY, TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case G2: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(3f), new BasicStroke(1f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE, TRANSPARENT_BLUE,
					TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA, TRANSPARENT_YELLOW,
					Color.DARK_GRAY, TRANSPARENT_GREEN, Color.RED
				);
				break;
			}
			case G3: {
				curvePanel.setSeriesStrokes(DASHED, new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(1f),
					new BasicStroke(1f), new BasicStroke(1f), new BasicStroke(3f)
				);
				curvePanel.setSeriesPaints(
					Color.RED, TRANSPARENT_RED, TRANSPARENT_ORANGE, TRANSPARENT_BLUE,
					TRANSPARENT_LIGHT_GRAY, TRANSPARENT_MAGENTA, TRANSPARENT_YELLOW,
					TRANSPARENT_DARK_GRAY, Color.GREEN, Color.RED
				);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Samples the curve from plMin in steps of getDeltaPl. The approximate-equality test keeps the
	 * plMax point even when repeated addition of 0.1 lands slightly above it; for A1, 0.4 to 2.6
	 * gives 23 points.
	 */
	private static Point2D[] getPoints(QsCurve curve) {
		List2<Point2D> points = new SmartList<Point2D>();
		for (double pl = curve.getPlMin(); pl < curve.getPlMax() || Tools.areApproximatelyEqual(pl, curve.getPlMax()); pl += curve.getDeltaPl()) {
			points.add(new Point2D.Double(pl, getQsFormula(curve.getA(), curve.getB(), pl)));
		}
		return points.toArray(new Point2D[points.size()]);
	}

	/**
	 * Power law qs = a·pl^b in MPa, used for the curves, the marker and the value written on OK.
	 */
	private static double getQsFormula(double a, double b, double pl) {
		return a * Math.pow(pl, b);
	}

	private static double getPlFormula(double a, double b, double qs) {
		return Math.pow(qs / a, 1d / b);
	}

	/**
	 * Scales the MPa result by 1000 for the KN unit system and by 100 for T; any other unit system
	 * leaves it unchanged. Example: 0.0492 MPa becomes 49.2 under KN and 4.92 under T.
	 */
	private double convertQsValue(double qsValue) {
		switch (ProjectUtils.getProject().getUnitSystem()) {
			case KN:
				qsValue *= 1000d;
				break;
			case T:
				qsValue *= 100d;
				break;
		}
		return qsValue;
	}

	@Override
	public boolean isCorrect() {
		return true;
	}

	/**
	 * Each constant supplies its power-law coefficients a and b, its pl range in MPa and a
	 * localized name. toString returns that name, which is what the combo box displays.
	 */
	public enum QsCurve {
		A1 {
			@Override
			public double getA() {
				return 0.07941;
			}

			@Override
			public double getB() {
				return 0.5217;
			}

			@Override
			public double getPlMin() {
				return 0.4d;
			}

			@Override
			public double getPlMax() {
				return 2.6d;
			}

			@Override
			public String getName() {
				return Resource.getLabel("limon_injection_gravitaire");
			}
		},
		G1 {
			@Override
			public double getA() {
				return 0.09667;
			}

			@Override
			public double getB() {
				return 0.6836;
			}

			@Override
			public String getName() {
				return Resource.getLabel("grave_injection_gravitaire");
			}

			@Override
			public double getPlMax() {
				return 3.2d;
			}

			@Override
			public double getPlMin() {
				return 0.5d;
			}
		},
		M1 {
			@Override
			public double getA() {
				return 0.103;
			}

			@Override
			public double getB() {
				return 0.6067;
			}

			@Override
			public String getName() {
				return Resource.getLabel("marno_injection_gravitaire");
			}

			@Override
			public double getPlMax() {
				return 4d;
			}

			@Override
			public double getPlMin() {
				return 0.8d;
			}
		},
		R1 {
			@Override
			public double getA() {
				return 0.1284;
			}

			@Override
			public double getB() {
				return 0.8297;
			}

			@Override
			public String getName() {
				return Resource.getLabel("rocher_injection_gravitaire");
			}

			@Override
			public double getPlMax() {
				return 5d;
			}

			@Override
			public double getPlMin() {
				return 1.5d;
			}
		},
		S1 {
			@Override
			public double getA() {
				return 0.07682;
			}

			@Override
			public double getB() {
				return 0.5132;
			}

			@Override
			public String getName() {
				return Resource.getLabel("sable_injection_gravitaire");
			}

			@Override
			public double getPlMax() {
				return 3d;
			}

			@Override
			public double getPlMin() {
				return 0.5d;
			}
		},
		S3 {
			@Override
			public double getA() {
				return 0.06218;
			}

			@Override
			public double getB() {
				return 0.5511;
			}

			@Override
			public String getName() {
				return Resource.getLabel("sable_battage");
			}

			@Override
			public double getPlMax() {
				return 3d;
			}

			@Override
			public double getPlMin() {
				return 0.5d;
			}
		},
		G2 {
			@Override
			public double getA() {
				return 0.2219;
			}

			@Override
			public double getB() {
				return 0.8741;
			}

			@Override
			public String getName() {
				return Resource.getLabel("grave_injection_basse_pression");
			}

			@Override
			public double getPlMax() {
				return 3.5d;
			}

			@Override
			public double getPlMin() {
				return 0.5d;
			}
		},
		G3 {
			@Override
			public double getA() {
				return 0.02569;
			}

			@Override
			public double getB() {
				return 0.7266;
			}

			@Override
			public String getName() {
				return Resource.getLabel("grave_battage");
			}

			@Override
			public double getPlMax() {
				return 4d;
			}

			@Override
			public double getPlMin() {
				return 0.5d;
			}
		};

		public abstract double getA();

		public abstract double getB();

		public abstract double getPlMin();

		public abstract double getPlMax();

		/**
		 * Sampling step shared by all curves; a smaller step gives getPoints more points.
		 */
		public double getDeltaPl() {
			return 0.1;
		}

		public abstract String getName();

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * An alpha of 100 out of 255 fades the curves that are not selected. Each selected curve uses
	 * the opaque version of the same hue, and NON_TRANSPARENT_YELLOW plays that role for S3.
	 */
	private static final Color TRANSPARENT_RED = new Color(255, 0, 0, 100);
	private static final Color TRANSPARENT_ORANGE = new Color(255, 200, 0, 100);
	private static final Color TRANSPARENT_BLUE = new Color(0, 0, 255, 100);
	private static final Color TRANSPARENT_LIGHT_GRAY = new Color(192, 192, 192, 100);
	private static final Color TRANSPARENT_MAGENTA = new Color(255, 0, 255, 100);
    private static final Color TRANSPARENT_YELLOW = new Color(234, 245, 37, 100);
    private static final Color NON_TRANSPARENT_YELLOW = new Color(234, 245, 37, 255);
	private static final Color TRANSPARENT_DARK_GRAY = new Color(64, 64, 64, 100);
	private static final Color TRANSPARENT_GREEN = new Color(0, 255, 0, 100);
    
    // The array represents the pattern in which alternate sections
    // of the line are opaque and transparent.
    // The dashPhase argument indicates an offset into the dash array.
    public static final BasicStroke DASHED = new BasicStroke(2.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {3.0f}, 0.0f);
}
