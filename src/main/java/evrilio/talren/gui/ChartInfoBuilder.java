/*
 * Assembles a ChartInfo through chained setters, each of which writes straight into one
 * DefaultChartInfo held by the builder and returns the builder. Instances come only from the
 * static builder method, since the constructor is private. build hands back that same object
 * rather than a copy, so setter calls made after build still change what was returned. Any value
 * never set keeps the default given on DefaultChartInfo.
 */
package evrilio.talren.gui;

import java.awt.geom.Point2D;

import org.jfree.data.Range;

import evrilio.common.Selector;

public class ChartInfoBuilder {
   private final DefaultChartInfo chartInfo = new DefaultChartInfo();
   
   private ChartInfoBuilder() { }
   
   public ChartInfoBuilder setXRange(Range xRange) {
      chartInfo.setXRange(xRange);
      return this;
   }

   public ChartInfoBuilder setXRange(double xMin, double xMax) {
      chartInfo.setXRange(new Range(xMin, xMax));
      return this;
   }

   public ChartInfoBuilder setYRange(Range yRange) {
      chartInfo.setYRange(yRange);
      return this;
   }

   public ChartInfoBuilder setYRange(double yMin, double yMax) {
      chartInfo.setYRange(new Range(yMin, yMax));
      return this;
   }

   /**
    * Reads both ranges from the provider once, at this call; the provider itself is not kept.
    */
   public ChartInfoBuilder setRanges(ChartInfo.RangeProvider rangeProvider) {
      chartInfo.setXRange(rangeProvider.getXRange());
      chartInfo.setYRange(rangeProvider.getYRange());
      return this;
   }

   /**
    * Note that setting the key row count for layout implies to set a single
    * column layout.
    */
   public ChartInfoBuilder setKeyRowCountForLayout(int keyRowCountForLayout) {
      // The column count is forced to 1 after the row count is stored, so a later
      // setKeyColumnCountForLayout call overrides it while an earlier one is lost.
      chartInfo.setKeyRowCountForLayout(keyRowCountForLayout);
      
      // Implies a single-column layout
      chartInfo.setKeyColumnCountForLayout(1);
      return this;
   }

   public ChartInfoBuilder setKeyColumnCountForLayout(int keyColumnCountForLayout) {
      chartInfo.setKeyColumnCountForLayout(keyColumnCountForLayout);
      return this;
   }

   public ChartInfoBuilder setChartLayout(ChartInfo.ChartLayout chartLayout) {
      chartInfo.setChartLayout(chartLayout);
      return this;
   }

   public ChartInfoBuilder setPointSelector(Selector<? super Point2D> pointSelector) {
      // Stores a one-element array; because getPointSelector falls back to the last entry, this
      // selector answers every index.
      chartInfo.setPointSelectors(new Selector[] { pointSelector });
      return this;
   }

   /**
    * The varargs array is stored as given; with no arguments it is empty, and getPointSelector
    * then has no entry to return.
    */
   public ChartInfoBuilder setPointSelectors(Selector<? super Point2D> ...pointSelectors) {
      chartInfo.setPointSelectors(pointSelectors);
      return this;
   }

   /**
    * Returns the builder's own instance, so one builder yields one shared ChartInfo however often
    * build is called.
    */
   public ChartInfo build() {
      return chartInfo;
   }
   
   public static ChartInfoBuilder builder() {
      return new ChartInfoBuilder();
   }
   
   /**
    * A default implementation of <code>ChartInfo</code>.
    * 
    * Ranges default to null, point selectors to an empty array, the layout
    * to a framed chart and the key row and column counts to -1.
    */
   private static class DefaultChartInfo implements ChartInfo {
      private Range xRange = null;
      private Range yRange = null;
      private Selector<? super Point2D>[] pointSelectors = new Selector[0];
      private ChartLayout chartLayout = ChartLayout.FRAMED_CHART;
      private int keyRowCountForLayout = -1;
      private int keyColumnCountForLayout = -1;
      
      @Override
      public Range getXRange() {
         return xRange;
      }
      private void setXRange(Range xRange) {
         this.xRange = xRange;
      }
      
      @Override
      public Range getYRange() {
         return yRange;
      }
      private void setYRange(Range yRange) {
         this.yRange = yRange;
      }
      
      @Override
      public ChartLayout getChartLayout() {
         return chartLayout;
      }
      private void setChartLayout(ChartLayout chartLayout) {
         this.chartLayout = chartLayout;
      }
      
      @Override
      public int getKeyRowCountForLayout() {
         return keyRowCountForLayout;
      }
      private void setKeyRowCountForLayout(int keyRowCountForLayout) {
         this.keyRowCountForLayout = keyRowCountForLayout;
      }

      @Override
      public int getKeyColumnCountForLayout() {
         return keyColumnCountForLayout;
      }
      private void setKeyColumnCountForLayout(int keyColumnCountForLayout) {
         this.keyColumnCountForLayout = keyColumnCountForLayout;
      }
      
      @Override
      public Selector<? super Point2D> getPointSelector(int index) {
         // Any index outside the array, negative or too large, falls to the last selector: with
         // selectors {a, b}, index 1 gives b and index 5 or -1 also gives b. When the array is
         // empty the fallback index is -1, so the catch block throws again.
         try {
            return pointSelectors[index];
         }
         catch (IndexOutOfBoundsException e) {
            // Indexes past the end reuse the last selector
            return pointSelectors[pointSelectors.length - 1];
         }
      }
      private void setPointSelectors(Selector<? super Point2D>[] pointSelectors) {
         this.pointSelectors = pointSelectors;
      }
   }
}
