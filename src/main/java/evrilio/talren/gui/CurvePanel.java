/*
 * Builds a JFreeChart XY line chart from an array of Curve objects and shows it in a ChartPanel at
 * the centre of a BorderLayout. Each curve becomes one series in array order, so series index i
 * always stands for curves[i]. The marker renderer, setSeriesStrokes and setSeriesPaints all rely
 * on that index. ChartInfo supplies a point selector per series, axis ranges and margins. setChart
 * rebuilds the whole chart with a new renderer, so strokes, paints and a title set earlier are
 * lost and must be applied again afterwards.
 */
package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import evrilio.common.Selector;

/**
 * Graphique de courbes (JFreeChart) : une série par courbe, des marques sur les points que le
 * sélecteur de la courbe retient, les plages et marges que donne le ChartInfo.
 */
public class CurvePanel extends JPanel {

    /**
     * Sélecteur qui marque tous les points.
     */
    public static final Selector<Point2D> ALL_POINTS_SELECTOR = new Selector<Point2D>() {
        // Returns true for every point, so a series whose ChartInfo selector is this one gets a
        // marker on each point.
        public boolean shouldSelect(Point2D point) {
            return true;
        }
    };

    /**
     * Marge relative ajoutée du côté où le ChartInfo en demande une.
     */
    private static final double MARGIN = 0.05;

    /**
     * The ChartPanel is created once and kept; setChart only swaps the chart it displays.
     */
    private final ChartPanel chartPanel;
    private JFreeChart chart;

    public CurvePanel(String title, String xLabel, String yLabel, Curve curve, ChartInfo chartInfo) {
        this(title, xLabel, yLabel, new Curve[] {curve}, chartInfo);
    }

    public CurvePanel(String title, String xLabel, String yLabel, Curve[] curves, ChartInfo chartInfo) {
        super(new BorderLayout());
        chart = createChart(title, xLabel, yLabel, curves, chartInfo);
        chartPanel = new ChartPanel(chart);
        add(chartPanel, BorderLayout.CENTER);
    }

    public JFreeChart getChart() {
        return chart;
    }

    /**
     * Remplace le graphique ; les libellés des axes sont ceux de la première courbe.
     */
    public void setChart(String title, Curve[] curves, ChartInfo chartInfo) {
        // An empty array gives empty axis labels instead of failing on curves[0].
        String xLabel = curves.length > 0 ? curves[0].getXLabel() : "";
        String yLabel = curves.length > 0 ? curves[0].getYLabel() : "";
        setChart(title, xLabel, yLabel, curves, chartInfo);
    }

    public void setChart(String title, String xLabel, String yLabel, Curve[] curves, ChartInfo chartInfo) {
        chart = createChart(title, xLabel, yLabel, curves, chartInfo);
        chartPanel.setChart(chart);
    }

    /**
     * @param title le titre, ou null pour n'en montrer aucun
     */
    public void setChartTitle(String title) {
        chart.setTitle(title);
    }

    /**
     * Traits des séries, dans l'ordre des courbes.
     */
    public void setSeriesStrokes(Stroke... strokes) {
        // The cast holds because createChart always installs an XYLineAndShapeRenderer. Stroke i
        // applies to the series built from curves[i].
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
        for (int i = 0; i < strokes.length; i++) {
            renderer.setSeriesStroke(i, strokes[i]);
        }
    }

    /**
     * Couleurs des séries, dans l'ordre des courbes.
     */
    public void setSeriesPaints(Paint... paints) {
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) chart.getXYPlot().getRenderer();
        for (int i = 0; i < paints.length; i++) {
            renderer.setSeriesPaint(i, paints[i]);
        }
    }

    private static JFreeChart createChart(String title, String xLabel, String yLabel, final Curve[] curves, final ChartInfo chartInfo) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (int i = 0; i < curves.length; i++) {
            // Les points gardent leur ordre ; deux courbes de même nom restent deux séries
            XYSeries series = new XYSeries(curves[i].getName() + (isNameUsed(curves, i) ? " (" + (i + 1) + ")" : ""), false, true);
            for (Point2D point : curves[i].getPoints()) {
                series.add(point.getX(), point.getY());
            }
            dataset.addSeries(series);
        }
        // The three flags turn on the legend and tooltips and turn off URLs.
        JFreeChart chart = ChartFactory.createXYLineChart(title, xLabel, yLabel, dataset, PlotOrientation.VERTICAL, true, true, false);
        XYPlot plot = chart.getXYPlot();
        plot.setBackgroundPaint(Color.WHITE);
        plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
        plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
        plot.setRenderer(new XYLineAndShapeRenderer(true, true) {
            @Override
            public boolean getItemShapeVisible(int series, int item) {
                // With no ChartInfo, no point gets a marker, but the lines are still drawn.
                if (chartInfo == null || series >= curves.length) {
                    return false;
                }
                Selector<? super Point2D> selector = chartInfo.getPointSelector(series);
                // A series with a null selector shows no markers.
                return selector != null && selector.shouldSelect(curves[series].getPoints().get(item));
            }
        });

        if (chartInfo != null) {
            // Setting a range turns off auto-range for that axis, so the margins set below only
            // have an effect on an axis given no fixed range.
            if (chartInfo.getXRange() != null) {
                plot.getDomainAxis().setRange(chartInfo.getXRange());
            }
            if (chartInfo.getYRange() != null) {
                plot.getRangeAxis().setRange(chartInfo.getYRange());
            }
            if (chartInfo.getChartLayout() != null) {
                // Whether the y axis is inverted is read first because the layout is asked for its
                // top and bottom margins in terms of that inversion before they are mapped to
                // upper and lower.
                boolean yInverted = plot.getRangeAxis().isInverted();
                plot.getDomainAxis().setLowerMargin(chartInfo.getChartLayout().hasLeftMargin() ? MARGIN : 0);
                plot.getDomainAxis().setUpperMargin(chartInfo.getChartLayout().hasRightMargin() ? MARGIN : 0);
                plot.getRangeAxis().setUpperMargin(chartInfo.getChartLayout().hasTopMargin(yInverted) ? MARGIN : 0);
                plot.getRangeAxis().setLowerMargin(chartInfo.getChartLayout().hasBottomMargin(yInverted) ? MARGIN : 0);
            }
        }
        return chart;
    }

    private static boolean isNameUsed(Curve[] curves, int index) {
        for (int i = 0; i < index; i++) {
            // String.valueOf turns a null name into "null", so two curves with null names count as
            // sharing a name and do not throw.
            if (String.valueOf(curves[i].getName()).equals(String.valueOf(curves[index].getName()))) {
                return true;
            }
        }
        return false;
    }
}
