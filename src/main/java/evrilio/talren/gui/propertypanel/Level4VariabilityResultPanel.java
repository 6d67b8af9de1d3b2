/*
 * Shows a situation's level 4 variability result as an HTML text pane. Below the text it can show
 * a bar chart of relative sensitivities for a sensitivity study, or a
 * failure-probability-versus-time chart for a response surface study, plus either a button that
 * derives a response surface study or a reliability-class selector. The constructor builds every
 * widget and ends by calling updatePanel. updatePanel regenerates the text through the static
 * getTextForSituation, rebuilds both chart datasets from the children of the result element, and
 * attaches a chart once the result qualifies for it. The inner plot and axis classes read the
 * owning situation's reliability class whenever they are built or drawn, so the situation field
 * must be assigned before they are created.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.chart.axis.TickType;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.VariabilityResultManager;
import evrilio.talren.business.variability.VariabilityDialog;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.Level4CalculationTaskGroup;
import evrilio.talren.gui.undo.SituationAdditionEdit;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Panel displaying variability calculation result for level 4.<br>
 * Result is a text pane, completed by graphs depending on the study type.
 */
public class Level4VariabilityResultPanel extends AbstractBoxSelectionActionAssociatedPanel
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Situation which own the result.
     */
    private final Situation situation;

    /**
     * Content element of the result.
     */
    private final SmartElement content;

    /** Textual description of the result (philosophy : no "JLabel" used to display text). */
    private final JTextPane textPane;
    /** The scrollpane that contains the result (a textpane). */
    private final JScrollPane textPaneScrollPane;

    /**
     * Bottom area of the panel: a chart goes in its CENTER, and the create-study row or the
     * reliability-class combobox goes in its SOUTH.
     */
    private final JPanel southPanel;
    /**
     * Plot of the sensitivity bar chart, kept so that updatePanel can swap in a fresh dataset
     * without recreating the chart.
     */
    private final CategoryPlot categoryPlot1;
    private final ChartPanel chartPanel1;
    /**
     * True once chartPanel1 has been put into southPanel, so that updatePanel does not add it a
     * second time.
     */
    private boolean graphicsAdded1;

    /**
     * Probability-versus-time plot, kept so that updatePanel can replace its dataset, domain axis
     * label and series styles.
     */
    private final FailureProbabilityPlot failureProbabilityPlot;
    private final ChartPanel chartPanel2;
    /**
     * Plays the same role as graphicsAdded1, for chartPanel2.
     */
    private boolean graphicsAdded2;

    /**
     * Edits the situation's reliability class; it is shown only for response surface studies.
     */
    private final UndoableComboBox<VariabilityResultManager.ReliabilityClass> reliabilityClassComboBox;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     * @param situation situation contains the result
     */
    public Level4VariabilityResultPanel(final Situation situation)
    {
        // The create-study button appears only for a sensitivity study, and only when
        // VariabilityDialog.RSM_FILE exists. The combobox appears only for a response surface
        // study, so at most one of the two is attached.
        this(situation, situation.getVariabilityResultManager().getContent(),
             // if the propose button must be displayed
             situation.getVariabilityManager().getStudyType()==StudyType.SENSIBILITY_STUDY
             && VariabilityDialog.RSM_FILE.exists(),
             // if the reliability class must be displayed
             situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY);
    }

    /**
     * Constructor.
     * @param situation situation contains the result
     * @param content content element of the result
     */
    public Level4VariabilityResultPanel(final Situation situation, final SmartElement content)
    {
        // Shows a given result element with neither the create-study row nor the reliability-class
        // combobox.
        this(situation, content, false, false);
    }

    /**
     * Private constructor.
     * @param situation situation contains the result
     * @param content content element of the result
     * @param withSpecialButton if the propose special button must be added
     * @param withReliabilityClassComboBox if the reliability class combobox must be added
     */
    private Level4VariabilityResultPanel(final Situation situation,
                                         final SmartElement content,
                                         final boolean withSpecialButton,
                                         final boolean withReliabilityClassComboBox)
    {
        ///////////////////////////////////////////////
        // BASIC INITIALIZATION PART
        ///////////////////////////////////////////////

        this.situation = situation;
        // content may be null. Every later step then falls back to an empty chart and to a text
        // limited to the study description.
        this.content = content;
        this.setLayout(new BorderLayout());

        ///////////////////////////////////////////////
        // CONTENT INITIALIZATION PART
        ///////////////////////////////////////////////

        // initialize the text pane
        this.textPane = new JTextPane();
        // The HTML content type lets updatePanel set the markup built by getTextForSituation.
        this.textPane.setContentType("text/html");
        this.textPane.setEditable(false);
        this.textPane.setBackground(MainFrame.LIGHT_BACKGROUND_COLOR);
        final DefaultCaret caret = (DefaultCaret)this.textPane.getCaret();
        // With NEVER_UPDATE the caret does not follow document changes, so replacing the text in
        // updatePanel does not scroll the pane to the caret.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        this.textPaneScrollPane = new JScrollPane(this.textPane);
        this.add(this.textPaneScrollPane, BorderLayout.CENTER);

        // initialize the special buttons
        this.southPanel = new JPanel(new BorderLayout());
        this.add(this.southPanel, BorderLayout.SOUTH);
        // The handler creates a copy of the situation as a response surface study that keeps only
        // the parameters whose sensitivity reaches a threshold the user enters.
        final JButton specialButton = new JButton(Resource.getLabel("creer"));
        specialButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent ae)
            {
                // This situation is left unchanged except for its stored threshold; all other
                // changes go to the clone.
                final Situation oldSituation = Level4VariabilityResultPanel.this.situation;

                // ask for the minimum percentage to keep parameters in the RSM study
                final String result = (String)JOptionPane.showInputDialog(MainFrame.getMainFrame(),
                                                                          Resource.getLabel("pourcentage_minimum_garder_parametres"),
                                                                          Resource.getLabel("pourcentage_minimum_titre"),
                                                                          JOptionPane.QUESTION_MESSAGE,
                                                                          null, null, 
                                                                          oldSituation.getVariabilityResultManager().getThreshold());
                // Cancelling the dialog returns null, and the handler then stops without touching
                // anything.
                if (result==null) return;
                final double value = GraphicalPanel.smartParseDouble(result);
                // The threshold is stored so that it is offered as the default value the next time
                // the dialog opens.
                oldSituation.getVariabilityResultManager().setThreshold(value);

                // Position of the source situation in its examinable; the new situation is
                // inserted right after it.
                final int situationIndex = oldSituation.getExaminable().getSituations().indexOf2(oldSituation);
                final Situation newSituation = oldSituation.cloneSituation(oldSituation.getExaminable());
                // The clone becomes a response surface study with no variable parameters. The loop
                // below re-adds only those that pass the threshold.
                newSituation.getVariabilityManager().setStudyType(StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY);
                newSituation.getVariabilityManager().removeVariableParameters();
                // Index i addresses both the situation's parameters and the result's
                // variableParameter children, so both lists must be in the same order.
                for (int i=0; i<oldSituation.getVariabilityManager().getVariableParameterCount(); i++)
                {
                    // Any exception while reading alpha or cloning a parameter is caught, and that
                    // parameter is left out of the new study.
                    try
                    {
                        // alpha is stored as a fraction and the threshold is a percentage, hence
                        // the factor 100. Stored alpha 0.125 becomes 12.5: it is kept with a
                        // threshold of 10, kept with a threshold of exactly 12.5, and dropped with
                        // 15.
                        final double alpha = 100.*((Double)Level4VariabilityResultPanel.this.content.getChildren2("variableParameter").get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE,"alpha"));
                        if (alpha>=value)
                        {
                            newSituation.getVariabilityManager().addVariableParameter(oldSituation.getVariabilityManager().getVariableParameter(i).cloneVariableParameter());
                        }
                    }
                    catch (Exception e)
                    {
                        // nothing to do
                    }
                }
                // doo() performs the insertion at situationIndex+1 and returns the edit. The edit
                // is then registered with the undo manager so that the creation can be undone.
                MainFrame.getMainFrame().getUndoManager().addEdit(new SituationAdditionEdit(newSituation, situationIndex+1, newSituation.getExaminable()).doo());
                MainFrame.getMainFrame().updateAll();
                // Selecting the new situation after the global refresh brings it straight into
                // view.
                MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(newSituation);
            }
        });

        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        buttonPanel.add(new JLabel(Resource.getLabel("creer_etude_rsm")), BorderLayout.CENTER);
        buttonPanel.add(specialButton, BorderLayout.EAST);
        // The row is always built but is only attached when the caller asked for it.
        if (withSpecialButton) this.southPanel.add(buttonPanel, BorderLayout.SOUTH);

        // initialize the reliability class combobox
        this.reliabilityClassComboBox =
            new UndoableComboBox<VariabilityResultManager.ReliabilityClass>(new UndoableComboBox.ObjectSource<VariabilityResultManager.ReliabilityClass>()
                {
                    // The source binds the combobox to the situation's result manager. After
                    // storing a new class, setValue also asks the main frame to refresh every
                    // view.
                    public VariabilityResultManager.ReliabilityClass getValue()
                    {
                        return Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass();
                    }
                    public void setValue(final VariabilityResultManager.ReliabilityClass value)
                    {
                        Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().setReliabilityClass(value);
                        MainFrame.getMainFrame().updateAll();
                    }
                },
                VariabilityResultManager.ReliabilityClass.values(),
                Resource.getLabel("modification_classe_fiabilite"));
        // Like the button row, the combobox always exists, so updatePanel can call
        // updateValueFromSource on it even when it is not shown.
        if (withReliabilityClassComboBox) this.southPanel.add(this.reliabilityClassComboBox, BorderLayout.SOUTH);

        // initialize the first graph
        final DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
        // Bars are built only for a sensitivity study whose result holds exactly one
        // variableParameter child per situation parameter. Otherwise a single zero value with
        // empty keys keeps the dataset non-empty.
        if (content!=null)
        {
            final Sequence<SmartElement> children = content.getChildren2("variableParameter");
            final Sequence<VariableParameter> variableParameters = situation.getVariabilityManager().getVariableParameters();
            if (situation.getVariabilityManager().getStudyType()==StudyType.SENSIBILITY_STUDY
                && children.size()==variableParameters.size())
            {
                for (int i=0; i<variableParameters.size(); i++)
                {
                    // Each parameter is its own row key under one empty column key, so every bar
                    // gets its own colour and a legend entry. A stored alpha of 0.35 plots as 35.
                    dataset1.setValue(100.*((Double)children.get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE,"alpha")).doubleValue(), variableParameters.get(i).toString(), "");
                }
            }
            else dataset1.setValue(0.,"","");
        }
        else dataset1.setValue(0.,"","");
        // This is a bar chart with the default legend; the legend is what identifies the
        // parameters, since the domain axis is hidden below.
        final JFreeChart chart1 = ChartFactory.createBarChart(null, Resource.getLabel("parametres"), Resource.getLabel("sensibilite_relative"),
                                                              dataset1);
        chart1.setBackgroundPaint(Color.WHITE);
        this.categoryPlot1 = chart1.getCategoryPlot();
        this.categoryPlot1.setBackgroundPaint(Color.WHITE);
        this.categoryPlot1.setRangeGridlinePaint(Color.GRAY);
        // The domain axis carries only the single empty category key, so it is hidden.
        this.categoryPlot1.getDomainAxis().setVisible(false);
        // use a flat bar painter (otherwise the bars are drawn with a gradient)
        ((BarRenderer)this.categoryPlot1.getRenderer()).setBarPainter(new StandardBarPainter());
        this.chartPanel1 = new ChartPanel(chart1);
        // Both chart panels share the 500 by 250 preferred size, so switching study type keeps the
        // same layout.
        this.chartPanel1.setPreferredSize(new Dimension(500,250));

        // The test matches the dataset test above: the chart is only attached when it has real
        // bars.
        if (content!=null)
        {
            final Sequence<SmartElement> children = content.getChildren2("variableParameter");
            final Sequence<VariableParameter> variableParameters = situation.getVariabilityManager().getVariableParameters();
            if (situation.getVariabilityManager().getStudyType()==StudyType.SENSIBILITY_STUDY
                && children.size()==variableParameters.size())
            {
                this.southPanel.add(this.chartPanel1, BorderLayout.CENTER);
                this.graphicsAdded1 = true;
            }
            else this.graphicsAdded1 = false;
        }
        else this.graphicsAdded1 = false;

        // initialize the second graph
        final DefaultXYDataset dataset2 = new DefaultXYDataset();
        // Without a result element, the XY dataset stays empty.
        if (content!=null)
        {
            // hack to initialize the axes
            dataset2.addSeries("rien", new double[][] { { 1.e-8, 1.00 }, { 0.1, 100. } });
            // Each rsmIteration that holds pf becomes a vertical segment at x = pf, running from y
            // = 0.1 to 100 years, which covers the whole time axis.
            if (situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY)
            {
                for (SmartElement rsmIterationElement: content.getChildren2("rsmIteration"))
                {
                    if (rsmIterationElement.attributeExists2("pf"))
                    {
                        double pf = ((Double)rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"pf")).doubleValue();
                        // Values below the axis minimum of 1E-8, zero included, are raised to it
                        // so the segment stays on the logarithmic axis. For example, 3E-10 is
                        // drawn at 1E-8.
                        if (pf<1.e-8) pf = 1.e-8;
                        // number is read as a Double, so keys look like "Pf1.0". DefaultXYDataset
                        // replaces a series that has the same key, so two iterations with equal
                        // numbers leave only the later one.
                        dataset2.addSeries("Pf"+rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"number"),
                                           new double[][]{ { pf, pf }, { 0.1, 100. } });
                    }
                }
            }
        }
        // The plot's axes are inner classes that read this.situation, which was assigned at the
        // top of this constructor.
        this.failureProbabilityPlot = new FailureProbabilityPlot(dataset2);
        // Series 0 is the axis-spanning series added first. It is given a white-based colour so it
        // does not stand out on the white background.
        this.failureProbabilityPlot.getRenderer().setSeriesPaint(0, Tools.getAlphaizedColor(Color.WHITE));
        // Later series fade toward older iterations. alpha starts at 255 and is divided by 1.7
        // once for each later series, truncating each time. With three iterations (four series)
        // the alphas are 88, 150 and 255, so the newest segment is fully opaque.
        for (int i=1; i<dataset2.getSeriesCount(); i++)
        {
            this.failureProbabilityPlot.getRenderer().setSeriesStroke(i, new BasicStroke(1.5f));
            int alpha = 255;
            for (int j=0; j<(dataset2.getSeriesCount()-i-1); j++) alpha = (int)(alpha/1.7);
            this.failureProbabilityPlot.getRenderer().setSeriesPaint(i, Tools.getAlphaizedColor(Color.BLUE, alpha));
        }
        // The plot supplies its own axes, renderer and shaded background. The legend is removed so
        // the series keys are not listed.
        final JFreeChart chart2 = new JFreeChart(null, this.failureProbabilityPlot);

        chart2.removeLegend();
        chart2.setBackgroundPaint(Color.WHITE);

        // reset the axes to their default ranges instead of auto-ranging them
        this.chartPanel2 = new ChartPanel(chart2){
            // ChartPanel calls this method when the user asks to restore the view, for instance
            // through a zoom-out drag or the auto-range menu entries. Because auto-range is off on
            // both axes, the override resets them to their default ranges: 1E-8 to 1 and 1 to 100
            // years.
            public void restoreAutoBounds()
            {
                final Plot plot = this.getChart().getPlot();
                
                if (plot == null)
                {
                    return;
                }
                // Notification is off while both ranges change and is restored afterwards, so
                // listeners are never told about a state where only one axis has been reset.
                boolean savedNotify = plot.isNotify();
                plot.setNotify(false);
                this.getChart().getXYPlot().getDomainAxis().setRange(this.getChart().getXYPlot().getDomainAxis().getDefaultAutoRange());
                this.getChart().getXYPlot().getRangeAxis().setRange(this.getChart().getXYPlot().getRangeAxis().getDefaultAutoRange());
                plot.setNotify(savedNotify);
            }
        };
        // The chart size matches chartPanel1.
        this.chartPanel2.setPreferredSize(new Dimension(500,250));

        // The chart is attached only for a response surface study with at least one rsmIteration.
        // The two charts never both qualify, because they need different study types.
        if (content!=null)
        {
            if (situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY
                && content.childExists2("rsmIteration"))
            {
                this.southPanel.add(this.chartPanel2, BorderLayout.CENTER);
                this.graphicsAdded2 = true;
            }
            else this.graphicsAdded2 = false;
        }
        else this.graphicsAdded2 = false;

        ///////////////////////////////////////////////
        // POST-INITIALIZATION PART
        ///////////////////////////////////////////////

        this.updatePanel();
    }

    /**
     * Update calculation text and graphics.
     */
    public void updatePanel()
    {
        ///////////////////////////////////////////////
        // STRING PART
        ///////////////////////////////////////////////

        this.textPane.setText("<html>"+getTextForSituation(this.situation, this.content, this.getFont(), this.situation.getVariabilityResultManager().getResultDate())+"</html>");

        // The text is rebuilt from scratch on each call, using the panel font and the stored
        // result date. Revalidating lets the scroll pane adapt to the new text length.
        this.textPaneScrollPane.revalidate();

        ///////////////////////////////////////////////
        // FIRST GRAPH PART
        ///////////////////////////////////////////////

        final DefaultCategoryDataset dataset1 = new DefaultCategoryDataset();
        // The rules are the same as in the constructor, applied to the current state of the
        // situation and its parameters.
        if (this.content!=null)
        {
            final Sequence<SmartElement> children = this.content.getChildren2("variableParameter");
            final Sequence<VariableParameter> variableParameters = this.situation.getVariabilityManager().getVariableParameters();
            if (this.situation.getVariabilityManager().getStudyType()==StudyType.SENSIBILITY_STUDY
                && children.size()==variableParameters.size())
            {
                for (int i=0; i<variableParameters.size(); i++)
                {
                    dataset1.setValue(100.*((Double)children.get(i).getAttributeValue2(XMLExportablePrototype.DOUBLE,"alpha")).doubleValue(), variableParameters.get(i).toString(), "");
                }
            }
            else dataset1.setValue(0.,"","");
        }
        else dataset1.setValue(0.,"","");
        // The new dataset is swapped into the existing plot, so the renderer and axis settings
        // made in the constructor stay in place.
        this.categoryPlot1.setDataset(dataset1);

        // add graphics if relevant
        if (this.content!=null)
        {
            final Sequence<SmartElement> children = this.content.getChildren2("variableParameter");
            final Sequence<VariableParameter> variableParameters = this.situation.getVariabilityManager().getVariableParameters();
            // The chart is added only if it is not already present and the result now qualifies. A
            // panel built before the figures matched the parameters therefore gains its chart
            // here.
            if (!this.graphicsAdded1 && this.situation.getVariabilityManager().getStudyType()==StudyType.SENSIBILITY_STUDY
                && children.size()==variableParameters.size())
            {
                this.southPanel.add(this.chartPanel1, BorderLayout.CENTER);
                this.graphicsAdded1 = true;
            }
        }

        ///////////////////////////////////////////////
        // SECOND GRAPH PART
        ///////////////////////////////////////////////

        final DefaultXYDataset dataset2 = new DefaultXYDataset();
        // The rebuild follows the constructor: an axis-spanning series first, then one vertical Pf
        // segment per iteration that has pf.
        if (this.content!=null)
        {
            // hack to initialize the axes
            dataset2.addSeries("rien", new double[][] { { 1.e-8, 1.00 }, { 0.1, 100. } });
            if (this.situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY)
            {
                for (SmartElement rsmIterationElement: this.content.getChildren2("rsmIteration"))
                {
                    if (rsmIterationElement.attributeExists2("pf"))
                    {
                        double pf = ((Double)rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"pf")).doubleValue();
                        if (pf<1.e-8) pf = 1.e-8;
                        dataset2.addSeries("Pf"+rsmIterationElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"number"),
                                           new double[][]{ { pf, pf }, { 0.1, 100. } });
                    }
                }
            }
        }
        // Replacing the dataset drops the previous Pf series, so the styling loop below reassigns
        // paints by the new series indices.
        this.failureProbabilityPlot.setDataset(dataset2);

        // The label is set here as well as in the axis constructor because the reliability class
        // can change after the panel is built.
        this.failureProbabilityPlot.getDomainAxis().setLabel(Resource.getLabel("probabilite_defaillance")
                                                             +" ("+Resource.getLabel("classe_fiabilite")+" "+this.situation.getVariabilityResultManager().getReliabilityClass().toString()+")");
        this.failureProbabilityPlot.getRenderer().setSeriesPaint(0, Tools.getAlphaizedColor(Color.WHITE));
        // The fading scheme matches the constructor, but with a 2.0 stroke. Since the constructor
        // ends by calling this method, these are the styles actually shown.
        for (int i=1; i<dataset2.getSeriesCount(); i++)
        {
            this.failureProbabilityPlot.getRenderer().setSeriesStroke(i, new BasicStroke(2.0f));
            int alpha = 255;
            for (int j=0; j<(dataset2.getSeriesCount()-i-1); j++) alpha = (int)(alpha/1.7);
            this.failureProbabilityPlot.getRenderer().setSeriesPaint(i, Tools.getAlphaizedColor(Color.BLUE, alpha));
        }

        // add graphics if relevant
        if (this.content!=null)
        {
            if (!this.graphicsAdded2 && this.situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY
                && this.content.childExists2("rsmIteration"))
            {
                this.southPanel.add(this.chartPanel2, BorderLayout.CENTER);
                this.graphicsAdded2 = true;
            }
            else this.graphicsAdded2 = false;
        }
        else this.graphicsAdded2 = false;

        ///////////////////////////////////////////////
        // REFRESH ALL
        ///////////////////////////////////////////////

        this.reliabilityClassComboBox.updateValueFromSource();
        // After the combobox has re-read its value, a layout pass and a repaint pick up any chart
        // just added to southPanel.
        this.revalidate();
        this.repaint();
    }

    /**
     * Get the text corresponding to a given situation and its associated content element.
     * @param situation situation
     * @param content content element
     * @param font the font to use
     * @param calculationDate calculation date of the result (not displayed)
     * @return the text corresponding to the situation
     */
    public static String getTextForSituation(final Situation situation, final SmartElement content, final Font font, final Date calculationDate)
    {
        ///////////////////////////////////////////////
        // INITIALIZATION PART
        ///////////////////////////////////////////////

        final String br = "<br/>";
        // Non-breaking space entities provide the indentation, because HTML collapses ordinary
        // spaces.
        final String hyphenSpace = "-&nbsp;";
        final String bigTabulation = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

        ///////////////////////////////////////////////
        // STRING PART
        ///////////////////////////////////////////////

        final StringBuilder buffer = new StringBuilder();

        // Parameters come from the situation, not from content. Result children are matched to
        // them by index throughout the text.
        final Sequence<VariableParameter> variableParameters = situation.getVariabilityManager().getVariableParameters();

        // study
        buffer.append("<style type=\"text/css\">table.sample {font-family:" + font + ";font-size:11pt;}");
        buffer.append("table.sample th {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;}");
        buffer.append("table.sample td {border-width: 1px;padding: 3px;border-style: solid;border-color: gray;border-collapse: collapse;}</style>");

        // The first block gives the study type, then the sensitivity subtype for a sensitivity
        // study, then each parameter. Each parameter shows its initial mean and standard deviation
        // in its own field format and unit, plus its law type for a response surface study.
        buffer.append("<font size=3 face=\"" + font + "\">");
        buffer.append("<b><u>");
        buffer.append(Resource.getLabel("etude") + " :");
        buffer.append("</u></b>");
        buffer.append("<p style=\"margin-left:10px;\">");
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("type_etude") + " :");
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(situation.getVariabilityManager().getStudyType().toString());
        buffer.append(br);
        if (situation.getVariabilityManager().getStudyType() == StudyType.SENSIBILITY_STUDY)
        {
            buffer.append(hyphenSpace);
            buffer.append(Resource.getLabel("type_etude_sensibilite") + " :");
            buffer.append(br);
            buffer.append(bigTabulation);
            buffer.append(situation.getVariabilityManager().getSensibilityStudyType().toString());
            buffer.append(br);
        }
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("parametres_etudies") + " :");
        buffer.append(br);
        for (int i = 0; i < variableParameters.size(); i++)
        {
            buffer.append(bigTabulation);
            buffer.append("&bull;&nbsp;" + variableParameters.get(i).toString());
            // μ and σ carry the 1-based parameter index, the same index used by
            // getIterationString, getFMinString and the polynomial.
            buffer.append(" (" + "&mu;<sub>" + (i+1) + "</sub>=");
            buffer.append(Tools.formatValue(variableParameters.get(i).getInitialMean(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider()));
            buffer.append(", " + "&sigma;<sub>" + (i+1) + "</sub>=");
            buffer.append(Tools.formatValue(variableParameters.get(i).getInitialStandardDeviation(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter()) + "&nbsp;" + variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider()));
            if (situation.getVariabilityManager().getStudyType()==StudyType.RESPONSE_SURFACE_METHODOLOGY_STUDY)
            {
                final String s = variableParameters.get(i).getLawType().toString();
                // Only the first character is lowercased, using Locale.ROOT, so the result does
                // not depend on the default locale. The law name sits mid-sentence after a comma.
                buffer.append(", " + s.substring(0,1).toLowerCase(Locale.ROOT) + s.substring(1));
            }
            buffer.append(")");
            buffer.append(br);
        }
        buffer.append("</p>");
        buffer.append("</font>");
        buffer.append(br);

        // Without a result element, only the study description is returned.
        if (content==null) return buffer.toString();
        if (situation.getVariabilityManager().getStudyType() == StudyType.SENSIBILITY_STUDY)
        {
            buffer.append("<font size=3 face=\"" + font + "\">");
            buffer.append("<b><u>");
            buffer.append(Resource.getLabel("resultats") + " :");
            buffer.append("</u></b>");
            buffer.append("<p style=\"margin-left:10px;\">");

            // The position i in the children drives the labels. Children without fMin are skipped
            // without renumbering, so each displayed label still matches that run's position.
            Sequence<SmartElement> children = content.getChildren2("iteration");
            for (int i=0; i<children.size(); i++)
            {
                final SmartElement child = children.get(i);
                if (!child.attributeExists2("fMin")) continue;
                buffer.append(hyphenSpace);
                buffer.append(Resource.getLabel("coefficient_securite_avec")+" "+getIterationString(i,variableParameters.size())+" :");
                buffer.append(br);
                buffer.append(bigTabulation);
                buffer.append(getFMinString(i,variableParameters.size())+" = ");
                buffer.append(Tools.formatValue(((Double)child.getAttributeValue2(XMLExportablePrototype.DOUBLE,"fMin")).doubleValue(), GUIFactory.DECIMAL_FORMATTER_0000));
                buffer.append(br);
            }

            // Relative sensitivities are shown as percentages: a stored alpha of 0.1234 is scaled
            // to 12.34 before formatting and followed by %. The loop needs at least as many
            // situation parameters as variableParameter children.
            children = content.getChildren2("variableParameter");
            for (int i=0; i<children.size(); i++)
            {
                final SmartElement child = children.get(i);
                buffer.append(hyphenSpace);
                buffer.append(Resource.getLabel("sensibilite_relative_calculee_pour")+" "+variableParameters.get(i).toString()+" :");
                buffer.append(br);
                buffer.append(bigTabulation);
                buffer.append("&alpha;<sub>"+(i+1)+"</sub> = ");
                buffer.append(Tools.formatValue(100.*((Double)child.getAttributeValue2(XMLExportablePrototype.DOUBLE,"alpha")).doubleValue(), GUIFactory.DECIMAL_FORMATTER_00)+"%");
                buffer.append(br);
            }
            buffer.append("</p>");
            buffer.append("</font>");
            buffer.append(br);
        }
        else
        {
            // Any study type other than sensitivity gets one section per rsmIteration element,
            // numbered from 1 in the heading.
            final Sequence<SmartElement> rsmIterationElements = content.getChildren2("rsmIteration");

            for (int j=0; j<rsmIterationElements.size(); j++)
            {
                buffer.append("<font size=3 face=\"" + font + "\">");
                buffer.append("<b><u>");
                buffer.append(Resource.getLabel("iteration_numero_n",new String[]{"%n",""+(j+1)} )+" :");
                buffer.append("</u></b>");
                buffer.append("<p style=\"margin-left:10px;\">");

                // Each rsmIteration holds its own iteration children, which are labelled with the
                // same run numbering as in the sensitivity branch.
                Sequence<SmartElement> children = rsmIterationElements.get(j).getChildren2("iteration");
                for (int i=0; i<children.size(); i++)
                {
                    final SmartElement child = children.get(i);
                    if (!child.attributeExists2("fMin")) continue;
                    buffer.append(hyphenSpace);
                    buffer.append(Resource.getLabel("coefficient_securite_avec")+" "+getIterationString(i,variableParameters.size())+" :");
                    buffer.append(br);
                    buffer.append(bigTabulation);
                    buffer.append(getFMinString(i,variableParameters.size())+" = ");
                    buffer.append(Tools.formatValue(((Double)child.getAttributeValue2(XMLExportablePrototype.DOUBLE,"fMin")).doubleValue(), GUIFactory.DECIMAL_FORMATTER_0000));
                    buffer.append(br);
                }

                // the polynom is not always present
                final SmartElement polynomElement = rsmIterationElements.get(j).getChild2("polynom");
                // G is written as a constant plus one linear and one squared term per parameter,
                // reading attributes a0, a1..an and b1..bn. With two parameters it reads
                // G(x1,x2)=a0+a1·x1+a2·x2+b1·x1²+b2·x2².
                if (polynomElement!=null)
                {
                    buffer.append(hyphenSpace);
                    buffer.append(Resource.getLabel("polynome_reponse_g")+" :");
                    buffer.append(br);
                    buffer.append(bigTabulation);
                    buffer.append("G(");
                    for (int i=0; i<variableParameters.size(); i++)
                    {
                        buffer.append("x<sub>"+(i+1)+"</sub>");
                        // Commas go only between arguments, not after the last one.
                        if (i<variableParameters.size()-1) buffer.append(",");
                    }
                    buffer.append(")=");
                    buffer.append(Tools.formatValue(((Double)polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"a0")).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00));
                    buffer.append("+");
                    for (int i=0; i<variableParameters.size(); i++)
                    {
                        buffer.append(Tools.formatValue(((Double)polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"a"+(i+1))).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00));
                        buffer.append("&middot;x<sub>"+(i+1)+"</sub>");
                        buffer.append("+");
                    }
                    for (int i=0; i<variableParameters.size(); i++)
                    {
                        buffer.append(Tools.formatValue(((Double)polynomElement.getAttributeValue2(XMLExportablePrototype.DOUBLE,"b"+(i+1))).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_00E00));
                        buffer.append("&middot;x<sub>"+(i+1)+"</sub><sup>2</sup>");
                        // No plus sign follows the last squared term, so the formula ends cleanly.
                        if (i<variableParameters.size()-1) buffer.append("+");
                    }
                    buffer.append(br);
                }

                // The design point values are written in each parameter's field format and unit,
                // matched to parameters by index.
                children = rsmIterationElements.get(j).getChildren2("variableParameter");
                for (int i=0; i<children.size(); i++)
                {
                    final SmartElement child = children.get(i);
                    buffer.append(hyphenSpace);
                    buffer.append(Resource.getLabel("valeur_point_conception_pour")+" "+variableParameters.get(i).toString()+" :");
                    buffer.append(br);
                    buffer.append(bigTabulation);
                    buffer.append("x<sub>"+(i+1)+"</sub> = ");
                    buffer.append(Tools.formatValue(((Double)child.getAttributeValue2(XMLExportablePrototype.DOUBLE,"newValue")).doubleValue(), variableParameters.get(i).getDescriptor().getFieldHelper().getFieldFormatter())+"&nbsp;"+variableParameters.get(i).getDescriptor2().getUnit(variableParameters.get(i).getVariabilityProvider()));
                    buffer.append(br);
                }

                // Pf uses a scientific formatter and β a decimal formatter.
                if (rsmIterationElements.get(j).attributeExists2("pf"))
                {
                buffer.append(hyphenSpace);
                buffer.append(Resource.getLabel("indice_fiabilite")+" :");
                buffer.append(br);
                buffer.append(bigTabulation);
                buffer.append("&beta; = ");
                buffer.append(Tools.formatValue(((Double)rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.DOUBLE,"beta")).doubleValue(), GUIFactory.DECIMAL_FORMATTER_0000));
                buffer.append(br);

                buffer.append(hyphenSpace);
                buffer.append(Resource.getLabel("probabilite_defaillance")+" :");
                buffer.append(br);
                buffer.append(bigTabulation);
                buffer.append("P<sub>f</sub> = ");
                // Like the chart above, iterations that lack Pf get no Pf line; β is written
                // together with Pf, so it is left out too.
                buffer.append(Tools.formatValue(((Double)rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.DOUBLE,"pf")).doubleValue(), GUIFactory.SCIENTIFIC_FORMATTER_0000E00));
                buffer.append(br);
                }

                // The convergence line is optional. When convergence is reached, j+1 gives the
                // number of response surface iterations up to and including this one.
                if (rsmIterationElements.get(j).attributeExists2("converged"))
                {
                    buffer.append(hyphenSpace);
                    if (((Boolean)rsmIterationElements.get(j).getAttributeValue2(XMLExportablePrototype.BOOLEAN,"converged")).booleanValue())
                    {
                        buffer.append(Resource.getLabel("convergence_atteinte_n_iterations",new String[]{"%n",""+(j+1)}));
                    }
                    else buffer.append(Resource.getLabel("convergence_non_atteinte"));
                    buffer.append(br);
                }

                buffer.append("</p>");
                buffer.append("</font>");
                buffer.append(br);
            }
        }

        return buffer.toString();
    }

    /**
     * Builds the parameter setting of sensitivity run iterationIndex. In run 0 every x is at its
     * mean. In run k of 1 or more, parameter (k-1)/2 is moved by minus σ when k is odd and plus σ
     * when k is even. With two parameters, k=1 gives x1=μ1-σ1, x2=μ2, and k=4 gives x1=μ1,
     * x2=μ2+σ2.
     */
    private static String getIterationString(final int iterationIndex, final int variableParameterCount)
    {
        if (iterationIndex==0)
        {
            String s = "";
            for (int i=0; i<variableParameterCount; i++)
            {
                s += "x<sub>"+(i+1)+"</sub>=&mu;<sub>"+(i+1)+"</sub>";
                if (i<variableParameterCount-1) s += ", ";
            }
            return s;
        }
        else
        {
            // Integer division pairs runs 1-2, 3-4 and so on with parameters 0, 1 and so on.
            final int concernedParameter = (iterationIndex-1)/2;
            final boolean minusSigma = (iterationIndex%2==1);
            String s = "";
            for (int i=0; i<variableParameterCount; i++)
            {
                if (i==concernedParameter)
                {
                    if (minusSigma) s += "x<sub>"+(i+1)+"</sub>=&mu;<sub>"+(i+1)+"</sub>-&sigma;<sub>"+(i+1)+"</sub>";
                    else s += "x<sub>"+(i+1)+"</sub>=&mu;<sub>"+(i+1)+"</sub>+&sigma;<sub>"+(i+1)+"</sub>";
                }
                else
                {
                    s += "x<sub>"+(i+1)+"</sub>=&mu;<sub>"+(i+1)+"</sub>";
                }
                if (i<variableParameterCount-1) s += ", ";
            }
            return s;
        }
    }

    /**
     * Uses the same run numbering as getIterationString, with a 1-based parameter index and a
     * sign: run 0 gives Fmin,0, run 3 gives Fmin,2- and run 4 gives Fmin,2+.
     */
    private static String getFMinString(final int iterationIndex, final int variableParameterCount)
    {
        if (iterationIndex==0) return "F<sub>min,0</sub>";
        else
        {
            final int concernedParameter = (iterationIndex-1)/2+1;
            final boolean minusSigma = (iterationIndex%2==1);
            
            if (minusSigma) return "F<sub>min,"+concernedParameter+"-</sub>";
            else return "F<sub>min,"+concernedParameter+"+</sub>";
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // TOOLS
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Failure probability plot.
     */
    private class FailureProbabilityPlot extends XYPlot
    {
        /**
         * FailureProbabilityAxis is the domain axis (failure probability) and TimeAxis is the
         * range axis (years). The renderer draws lines without shapes, and both axes get black
         * major and grey minor gridlines.
         */
        private FailureProbabilityPlot(final DefaultXYDataset dataset)
        {
            super(dataset, new FailureProbabilityAxis(), new TimeAxis(), new XYLineAndShapeRenderer(true, false));
            this.setBackgroundPaint(Color.WHITE);
            this.setDomainGridlinePaint(Color.BLACK);
            this.setDomainMinorGridlinePaint(Color.GRAY);
            this.setDomainMinorGridlinesVisible(true);
            this.setRangeGridlinePaint(Color.BLACK);
            this.setRangeMinorGridlinePaint(Color.GRAY);
            this.setRangeMinorGridlinesVisible(true);
        }

        /**
         * The shaded zones are painted as part of the background, so gridlines and Pf segments are
         * drawn over them.
         */
        public void drawBackground(final Graphics2D g2, final Rectangle2D area)
        {
            super.drawBackground(g2, area);

            // ELU zone
            double x; double y;
            // The first zone is a band bounded by the curve for the class's ELU beta limit and the
            // curve for its ELS beta limit, traced from 1 to 100 years.
            DoublePolygon eluPolygon = new DoublePolygon();
            // The bound 2.00001 absorbs rounding in the repeated += 0.05, so the point near 100
            // years is not lost. Each of the two loops yields 41 points.
            for (double i=0; i<=2.00001; i+=0.05)
            {
                final double time = Math.pow(10., i);
                // Each point maps a time between 1 and 100 years to the normal cumulative
                // probability at minus the beta that calculateBetaForYear returns for the class
                // limit and that time.
                x = this.getDomainAxis().valueToJava2D(Level4CalculationTaskGroup.NORMAL_DISTRIBUTION.cumulativeProbability(-Level4CalculationTaskGroup.calculateBetaForYear(Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass().getELUBetaLimit(), time)), area, this.getDomainAxisEdge());
                y = this.getRangeAxis().valueToJava2D(time, area, this.getRangeAxisEdge());
                eluPolygon.addPoint(x,y);
            }
            // The return path runs along the ELS-limit curve from 100 years back to 1 year. The
            // lower bound of -1e-5 keeps the point at i near 0, which closes the band.
            for (double i=2.0; i>=-1.e-5; i-=0.05)
            {
                final double time = Math.pow(10., i);
                x = this.getDomainAxis().valueToJava2D(Level4CalculationTaskGroup.NORMAL_DISTRIBUTION.cumulativeProbability(-Level4CalculationTaskGroup.calculateBetaForYear(Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass().getELSBetaLimit(), time)), area, this.getDomainAxisEdge());
                y = this.getRangeAxis().valueToJava2D(time, area, this.getRangeAxisEdge());
                eluPolygon.addPoint(x,y);
            }
            g2.setColor(new Color(255,0,0,40));
            g2.fill(eluPolygon);

            // ELS zone
            DoublePolygon elsPolygon = new DoublePolygon();
            // A coarser 0.1 step gives 21 points on the ELS curve. The corners at probability 1
            // for 100 and for 1 year then close the region against the right end of the axis.
            for (double i=0; i<=2.00001; i+=0.1)
            {
                final double time = Math.pow(10., i);
                x = this.getDomainAxis().valueToJava2D(Level4CalculationTaskGroup.NORMAL_DISTRIBUTION.cumulativeProbability(-Level4CalculationTaskGroup.calculateBetaForYear(Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass().getELSBetaLimit(), time)), area, this.getDomainAxisEdge());
                y = this.getRangeAxis().valueToJava2D(time, area, this.getRangeAxisEdge());
                elsPolygon.addPoint(x,y);
            }
            x = this.getDomainAxis().valueToJava2D(1., area, this.getDomainAxisEdge());
            y = this.getRangeAxis().valueToJava2D(100., area, this.getRangeAxisEdge());
            elsPolygon.addPoint(x,y);
            x = this.getDomainAxis().valueToJava2D(1., area, this.getDomainAxisEdge());
            y = this.getRangeAxis().valueToJava2D(1., area, this.getRangeAxisEdge());
            elsPolygon.addPoint(x,y);
            g2.setColor(new Color(255,128,0,40));
            g2.fill(elsPolygon);

            // Labels
            final Font tempFont = g2.getFont();
            // The current font is saved and restored after the labels are drawn, so the bold
            // italic font does not carry over to later drawing with this Graphics2D.
            g2.setFont(g2.getFont().deriveFont(Font.BOLD | Font.ITALIC, 14f));
            // The labels are placed at fixed data coordinates (probabilities 0.003 and 0.2, time
            // 70 years), so they move with the data when the view is zoomed.
            x = this.getDomainAxis().valueToJava2D(0.003, area, this.getDomainAxisEdge());
            y = this.getRangeAxis().valueToJava2D(70., area, this.getRangeAxisEdge());
            g2.setColor(new Color(128,0,0,192));
            g2.drawString("ELU", (float)x, (float)y);

            x = this.getDomainAxis().valueToJava2D(0.2, area, this.getDomainAxisEdge());
            y = this.getRangeAxis().valueToJava2D(70., area, this.getRangeAxisEdge());
            g2.setColor(new Color(128,64,0,192));
            g2.drawString("ELS", (float)x, (float)y);
            g2.setFont(tempFont);
        }
    }

    /**
     * Failure probability axis.
     */
    private class FailureProbabilityAxis extends LogarithmicAxis
    {
        /**
         * The label includes the reliability class at construction time. The range is fixed at
         * 1E-8 to 1, with auto-range off and the same default auto range, so restoreAutoBounds
         * returns to it.
         */
        private FailureProbabilityAxis()
        {
            super(Resource.getLabel("probabilite_defaillance")+" ("+Resource.getLabel("classe_fiabilite")+" "+Level4VariabilityResultPanel.this.situation.getVariabilityResultManager().getReliabilityClass().toString()+")");
            this.setExpTickLabelsFlag(true);
            this.setRange(new Range(1.E-8, 1.));
            this.setDefaultAutoRange(new Range(1.E-8, 1.));
            this.setAutoRange(false, false);
            this.setLabelFont(this.getLabelFont().deriveFont(Font.BOLD));
        }

        /**
         * Replaces the computed ticks with a fixed list: a labelled major tick at each decade from
         * 1E-8 to 1, and unlabelled minor ticks at 2 to 9 times each decade, 73 ticks in all. This
         * list is used when the axis lies horizontally, as it does as the domain axis.
         */
        protected List2 refreshTicksHorizontal(final Graphics2D g2, final Rectangle2D dataArea, final RectangleEdge edge)
        {
            final List2 ticks = new SmartList();
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-8, "1E-8", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-8, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-7, "1E-7", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-7, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-6, "1E-6", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-6, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-5, "1E-5", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-5, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-4, "1E-4", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-4, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-3, "1E-3", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-3, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-2, "1E-2", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-2, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1.0e-1, "1E-1", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            for (int i=2; i<=9; i++) ticks.add(new NumberTick(TickType.MINOR, i*1.0e-1, "", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            ticks.add(new NumberTick(TickType.MAJOR, 1, "1", TextAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0));
            return ticks;
        }
    }

    /**
     * Time axis.
     */
    private class TimeAxis extends LogarithmicAxis
    {
        /**
         * The time axis is logarithmic from 1 to 100 years, with the same non-auto-range setup as
         * the probability axis.
         */
        private TimeAxis()
        {
            super(Resource.getLabel("temps_annees"));
            this.setRange(new Range(1., 100.));
            this.setDefaultAutoRange(new Range(1., 100.));
            this.setAutoRange(false, false);
            this.setLabelFont(this.getLabelFont().deriveFont(Font.BOLD));
        }

        /**
         * Fixed ticks: majors at 1, 10 and 100, and minors at every unit up to 9 and every ten up
         * to 90, labelled only at 2, 5, 20 and 50. Anchoring at the right places the labels to the
         * left of the vertical axis.
         */
        protected List2 refreshTicksVertical(final Graphics2D g2, final Rectangle2D dataArea, final RectangleEdge edge)
        {
            final List2 ticks = new SmartList();
            ticks.add(new NumberTick(TickType.MAJOR, 1., "1", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 2., "2", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 3., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 4., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 5., "5", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 6., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 7., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 8., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 9., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MAJOR, 10., "10", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 20., "20", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 30., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 40., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 50., "50", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 60., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 70., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 80., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MINOR, 90., "", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            ticks.add(new NumberTick(TickType.MAJOR, 100., "100", TextAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0));
            return ticks;
        }
    }
}
