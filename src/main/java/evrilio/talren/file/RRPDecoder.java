/*
 * Reads a result file of failure surfaces as XML, turns each recognised child element into a
 * circular, polyline or spiral failure surface, and stores it in a container it shares with a TRD
 * decoder. It then picks the critical surface and compiles the isovalue data. decode drives every
 * step in order: clear the container, parse the XML, let the TRD decoder load construction points,
 * build the surfaces, read the critical index through a CRI decoder, optionally set the isovalue
 * and F bounds, and compile. stop may be called while decoding runs; decode checks the flag
 * between steps and returns early. getPercentage blends decode's own stage marks with the progress
 * of the TRD decoder and of the compilation monitor.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import evrilio.common.Common;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.FailureSurfaceBuilder;
import evrilio.talren.business.result.FailureSurfaceContainer;
import evrilio.talren.business.result.StandardResultManager;
import evrilio.talren.gui.GraphicalPanel;

/**
 * Read the .rrp file.
 */
public class RRPDecoder {

  /**
   * Container receiving the decoded failure surfaces.
   */
  private final FailureSurfaceContainer failureSurfaceContainer;

  /**
   * Indicator stating whether or not the bounds of the isovalue analysis space must be calculated at the end of the decoding.
   */
  private final boolean calculateBounds;

  /**
   * Indicator passed to the decoder of the .cri file.
   */
  private final boolean potentiallyCorrectCRIFile;

  /**
   * Indicator stating if the decoding was stopped from the outside.
   */
  private boolean stopped;

  /**
   * Progress of the process of decoding.
   */
  private double percentage;

  /**
   * Decoder of the .trd file.
   */
  private final TRDDecoder trdDecoder;

  /**
   * Value of the minimum safety coefficient.
   */
  private double fMin;

  /**
   * Decoder of the .cri file.
   */
  private CRIDecoder criDecoder;

  /**
   * Progress monitor for the process of compiling the isovalue analysis spaces.
   */
  private final ProgressMonitor compilationProgressMonitor;

  /**
   * Constructor.
   * @param calculateBounds Indicator stating whether or not the bounds of the isovalue analysis space must be calculated at the end of the decoding.
   * @param failureSurfaceContainer Container receiving the decoded failure surfaces.
   * @param potentiallyCorrectCRIFile Indicator passed to the decoder of the .cri file.
   */
  public RRPDecoder(boolean calculateBounds, FailureSurfaceContainer failureSurfaceContainer
      , boolean potentiallyCorrectCRIFile) {
    this.calculateBounds = calculateBounds;
    this.potentiallyCorrectCRIFile = potentiallyCorrectCRIFile;
    this.failureSurfaceContainer = failureSurfaceContainer;

    this.stopped = false;
    this.percentage = 0d;
    // The TRD decoder gets the same container, so the construction points it serves later belong
    // to the surfaces this decoder adds there.
    this.trdDecoder = new TRDDecoder(failureSurfaceContainer);
    this.fMin = 0d;
    // Stays null until decode reaches the CRI step, so getCRIDecoder returns null if the stream
    // was absent, parsing failed or decoding stopped before that step.
    this.criDecoder = null;

    // A single monitor lives for the whole object; stop marks it stopped, and decode hands it to
    // the isovalue compilation so getPercentage can read its progress.
    this.compilationProgressMonitor = new ProgressMonitor();
  }

  /**
   * Get the percentage of the decoding process.
   * @return The percentage of the decoding process
   */
  public double getPercentage() {
    // While the TRD decoder is strictly between 0 and 100, its progress is mapped onto the 10 to
    // 40 span that decode moves through around trdDecoder.decode; for example, 50 on the TRD
    // decoder reports 10 + 0.3 * 50 = 25.
    if (trdDecoder.getPercentage() > 0d && trdDecoder.getPercentage() < 100d) {
      return 10d + (0.3d * trdDecoder.getPercentage());
    }
    // Otherwise the stage mark is added to half the compilation progress and capped at 100. At
    // mark 50 with compilation at 60, this gives 50 + 30 = 80; once decode sets 100, the cap keeps
    // the result at 100 whatever the monitor reports.
    return Math.min(100d, percentage + ((1d / 2d) * compilationProgressMonitor.getPercentage()));
  }

  /**
   * Stop.
   */
  public void stop() {
    // Only raises flags; decode notices them at its next check and returns, leaving in the
    // container the surfaces added so far.
    this.stopped = true;
    this.compilationProgressMonitor.setStopped();
    if (trdDecoder != null) {
      trdDecoder.stop();
    }
  }

  /**
   * Decode the .rrp file of a calculation.
   * @param whiteboard Container of data used in the compilation process.
   * @throws DecoderException Launched if there was a problem during the decoding of the .rrp file. 
   */
  public void decode(Whiteboard whiteboard) throws DecoderException {
    // Clearing first means that an early return or failure leaves only the surfaces added in this
    // call, never those of an earlier decode.
    failureSurfaceContainer.removeFailureSurfaces();
    this.percentage = 1d;
    if (stopped) {
      return;
    }

    // A null stream skips the whole try block: no exception is raised, the percentage stays at 1,
    // and neither fMin nor the CRI decoder is set.
    InputStream inputStream = failureSurfaceContainer.getResultFileInputStream(StandardResultManager.StandardResultFileExtension.RRP);
    try {
      if (inputStream != null) {
        // The document is built by a builder that does not load external entities; the stream is
        // closed at once, and the finally block closes it again.
        Element rootElement = createBuilder().build(inputStream).getRootElement();
        inputStream.close();
        this.percentage = 10d;
        if (stopped) {
          return;
        }

        // Every direct child of the root is a candidate surface; its element name decides the
        // kind, and an element matching none of the three patterns is skipped.
        List2<Element> elements = new SmartList<Element>(rootElement.getChildren());
        // The TRD decoder is given the element count and must finish before the loop, which asks
        // it for each surface's construction points.
        trdDecoder.decode(elements.size());
        this.percentage = 40d;
        if (stopped) {
          return;
        }

        // matches() is used below, so a whole name such as "RC-12" is required; "XRC-12" or
        // "RC-12A" are not circular surfaces.
        Pattern pRC = Pattern.compile("RC-(\\d+)");
        if (stopped) {
          return;
        }

        // Polyline names carry no hyphen ("RQ3"). The captured digits are never read, because the
        // surface number comes from the NUMSURF attribute.
        Pattern pRQ = Pattern.compile("RQ(\\d+)");
        if (stopped) {
          return;
        }

        Pattern pSPI = Pattern.compile("SPI-(\\d+)");
        if (stopped) {
          return;
        }

        Matcher matcher = null;
        String currentElement;
        FailureSurfaceBuilder builder = null;
        int surfaceNumber;
        int nbPointSurf;
        int nspeq;
        double x0;
        double y0;
        double r;
        double xInt1;
        double yInt1;
        double xInt2;
        double yInt2;
        double xpr;
        double ypr;
        double fSol;
        double fSurch;
        double mmot;
        double fTotal;
        double lambda;
        double mu;
        double angCentre;
        int meth;
        boolean intersection;

        for (Element surfaceElement : elements) {
          currentElement = surfaceElement.getName();
          matcher = pRC.matcher(currentElement);
          if (stopped) {
            return;
          }
          // A fresh builder is created for every element, so no value set for one surface carries
          // over to the next.
          builder = FailureSurfaceBuilder.builder().setFailureSurfaceContainer(failureSurfaceContainer);
          if (matcher.matches()) {
            // Circular surface
            if (stopped) {
              return;
            }
            // The number comes from the element name; "RC-12" gives 12, while "RC-0" gives 0,
            // which is then raised to 1.
            surfaceNumber = GraphicalPanel.smartParseInteger(matcher.group(1));
            if (surfaceNumber == 0) {
              surfaceNumber = 1;
            }
            builder.setSurfaceNumber(surfaceNumber);
            // A NaN parse result here, and for each coordinate and factor below, is replaced by 0,
            // so the surface is still built with neutral values.
            x0 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("X0"));
            if (Double.isNaN(x0)) {
              x0 = 0d;
            }
            y0 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("Y0"));
            if (Double.isNaN(y0)) {
              y0 = 0d;
            }
            builder.setCenter(new ImmutablePoint(x0, y0));
            r = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("R"));
            if (Double.isNaN(r)) {
              r = 0d;
            }
            builder.setRadius(r);
            xInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT1"));
            if (Double.isNaN(xInt1)) {
              xInt1 = 0d;
            }
            yInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT1"));
            if (Double.isNaN(yInt1)) {
              yInt1 = 0d;
            }
            builder.setInputConstructionPoint(new ImmutablePoint(xInt1, yInt1));
            xInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT2"));
            if (Double.isNaN(xInt2)) {
              xInt2 = 0d;
            }
            yInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT2"));
            if (Double.isNaN(yInt2)) {
              yInt2 = 0d;
            }
            builder.setOutputConstructionPoint(new ImmutablePoint(xInt2, yInt2));
            mmot = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("MMOT"));
            if (Double.isNaN(mmot)) {
              mmot = 0d;
            }
            builder.setDrivingMoment(mmot);
            fSol = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SOL"));
            if (Double.isNaN(fSol)) {
              fSol = 0d;
            }
            builder.setSoilF(fSol);
            fSurch = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SURCH"));
            if (Double.isNaN(fSurch)) {
              fSurch = 0d;
            }
            builder.setLoadF(fSurch);
            fTotal = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-TOTAL"));
            if (Double.isNaN(fTotal)) {
              fTotal = 0d;
            }
            builder.setTotalF(fTotal);
            meth = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("METH"));
            if (meth == 0) {
              meth = 0;
            }
            // The integer METH code is mapped to a CalculationMethod, with BISHOP passed as the
            // default for circular surfaces.
            builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.BISHOP));
            // JDOM returns null for a missing attribute, so an element without INT throws a
            // NullPointerException that decode wraps in a DecoderException. Boolean.valueOf gives
            // true only for "true" in any letter case; any other text gives false.
            intersection = Boolean.valueOf(surfaceElement.getAttributeValue("INT").trim());
            builder.setIntersection(intersection);
            lambda = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("LAMBDA"));
            if (Double.isNaN(lambda)) {
              lambda = 0d;
            }
            builder.setLambda(lambda);
            mu = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("MU"));
            if (Double.isNaN(mu)) {
              mu = 0d;
            }
            builder.setMu(mu);
            nspeq = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("NSPEQ"));
            if (nspeq == 0) {
              nspeq = 0;
            }
            // The NSPEQ value is stored as the root count; a parse result of 0 is kept as 0.
            builder.setRootCount(nspeq);
            if (stopped) {
              return;
            }
            // The construction points are looked up by surface number, so two elements with the
            // same number receive the same point set.
            builder.setConstructionPoints(trdDecoder.getConstructionPointsForSurface(surfaceNumber));
            if (stopped) {
              return;
            }
            failureSurfaceContainer.addFailureSurface(builder.buildCircle());
            if (stopped) {
              return;
            }
          } else if ((matcher = pRQ.matcher(currentElement)).matches()) {
            // Polyline surface
            if (stopped) {
              return;
            }
            // Unlike the circular and spiral branches, the polyline number is read from the
            // NUMSURF attribute; a result of 0 again becomes 1.
            surfaceNumber = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("NUMSURF"));
            if (surfaceNumber == 0) {
              surfaceNumber = 1;
            }
            builder.setSurfaceNumber(surfaceNumber);
            nbPointSurf =
                GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("NBPOINTSURF"));
            if (nbPointSurf == 0) {
              nbPointSurf = 0;
            }
            // NBPOINTSURF is stored as the surface point count; polylines carry no centre, radius,
            // driving moment or intersection flag.
            builder.setSurfacePointCount(nbPointSurf);
            xInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT1"));
            if (Double.isNaN(xInt1)) {
              xInt1 = 0d;
            }
            yInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT1"));
            if (Double.isNaN(yInt1)) {
              yInt1 = 0d;
            }
            builder.setInputConstructionPoint(new ImmutablePoint(xInt1, yInt1));
            xInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT2"));
            if (Double.isNaN(xInt2)) {
              xInt2 = 0d;
            }
            yInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT2"));
            if (Double.isNaN(yInt2)) {
              yInt2 = 0d;
            }
            builder.setOutputConstructionPoint(new ImmutablePoint(xInt2, yInt2));
            fSol = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SOL"));
            if (Double.isNaN(fSol)) {
              fSol = 0d;
            }
            builder.setSoilF(fSol);
            fSurch = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SURCH"));
            if (Double.isNaN(fSurch)) {
              fSurch = 0d;
            }
            builder.setLoadF(fSurch);
            fTotal = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-TOTAL"));
            if (Double.isNaN(fTotal)) {
              fTotal = 0d;
            }
            builder.setTotalF(fTotal);
            meth = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("METH"));
            if (meth == 0) {
              meth = 0;
            }
            // Polylines also use BISHOP as the fallback calculation method.
            builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.BISHOP));
            lambda = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("LAMBDA"));
            if (Double.isNaN(lambda)) {
              lambda = 0d;
            }
            builder.setLambda(lambda);
            mu = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("MU"));
            if (Double.isNaN(mu)) {
              mu = 0d;
            }
            builder.setMu(mu);
            nspeq = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("NSPEQ"));
            if (nspeq == 0) {
              nspeq = 0;
            }
            builder.setRootCount(nspeq);
            if (stopped) {
              return;
            }
            builder.setConstructionPoints(trdDecoder.getConstructionPointsForSurface(surfaceNumber));
            if (stopped) {
              return;
            }
            failureSurfaceContainer.addFailureSurface(builder.buildPolyline());
            if (stopped) {
              return;
            }
          } else if ((matcher = pSPI.matcher(currentElement)).matches()) {
            // Spiral surface
            if (stopped) {
              return;
            }
            // Spiral numbers come from the element name, as for circles; "SPI-7" gives 7.
            surfaceNumber = GraphicalPanel.smartParseInteger(matcher.group(1));
            if (surfaceNumber == 0) {
              surfaceNumber = 1;
            }
            builder.setSurfaceNumber(surfaceNumber);
            xInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT1"));
            if (Double.isNaN(xInt1)) {
              xInt1 = 0d;
            }
            yInt1 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT1"));
            if (Double.isNaN(yInt1)) {
              yInt1 = 0d;
            }
            builder.setInputConstructionPoint(new ImmutablePoint(xInt1, yInt1));
            xInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XINT2"));
            if (Double.isNaN(xInt2)) {
              xInt2 = 0d;
            }
            yInt2 = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YINT2"));
            if (Double.isNaN(yInt2)) {
              yInt2 = 0d;
            }
            builder.setOutputConstructionPoint(new ImmutablePoint(xInt2, yInt2));
            xpr = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("XPR"));
            if (Double.isNaN(xpr)) {
              xpr = 0d;
            }
            ypr = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("YPR"));
            if (Double.isNaN(ypr)) {
              ypr = 0d;
            }
            // The XPR and YPR attributes form the spiral's pole, each defaulting to 0 when NaN.
            builder.setPole(new ImmutablePoint(xpr, ypr));
            mmot = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("MMOT"));
            if (Double.isNaN(mmot)) {
              mmot = 0d;
            }
            builder.setDrivingMoment(mmot);
            fSol = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SOL"));
            if (Double.isNaN(fSol)) {
              fSol = 0d;
            }
            builder.setSoilF(fSol);
            fSurch = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-SURCH"));
            if (Double.isNaN(fSurch)) {
              fSurch = 0d;
            }
            builder.setLoadF(fSurch);
            fTotal = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("F-TOTAL"));
            if (Double.isNaN(fTotal)) {
              fTotal = 0d;
            }
            builder.setTotalF(fTotal);
            meth = GraphicalPanel.smartParseInteger(surfaceElement.getAttributeValue("METH"));
            if (meth == 0) {
              meth = 0;
            }
            // Spiral surfaces use YIELD_DESIGN instead of BISHOP as the fallback method.
            builder.setCalculationMethod(Tools.findEnumValueWithCode(CalculationMethod.class, meth, CalculationMethod.YIELD_DESIGN));
            angCentre = GraphicalPanel.smartParseDouble(surfaceElement.getAttributeValue("ANGCENTRE"));
            if (Double.isNaN(angCentre)) {
              angCentre = 0d;
            }
            // ANGCENTRE is stored as the centre angle; spirals have no lambda, mu or root count.
            builder.setCenterAngle(angCentre);
            if (stopped) {
              return;
            }
            builder.setConstructionPoints(trdDecoder.getConstructionPointsForSurface(surfaceNumber));
            if (stopped) {
              return;
            }
            failureSurfaceContainer.addFailureSurface(builder.buildSpiral());
            if (stopped) {
              return;
            }
          }
        }
        // Mark 50 is the base to which getPercentage adds half the compilation progress.
        this.percentage = 50d;
        if (stopped) {
          return;
        }

        // Read the CRI file
        this.criDecoder = new CRIDecoder(potentiallyCorrectCRIFile, failureSurfaceContainer);
        if (stopped) {
          return;
        }
        // The CRI index is treated as one-based among the decoded surfaces: index 3 selects
        // getFailureSurface(2). An index of 0 or less installs the null surface, so getTotalF
        // below still has an object to read.
        if (criDecoder.getCriticalSurfaceIndex() > 0) {
          failureSurfaceContainer.setCriticalFailureSurface(failureSurfaceContainer.getFailureSurface(criDecoder.getCriticalSurfaceIndex() - 1));
        } else {
          failureSurfaceContainer.setCriticalFailureSurface(FailureSurfaceBuilder.NULL_FAILURE_SURFACE);
        }
        // fMin is the total factor of whichever critical surface was installed, including the null
        // surface when no index was given.
        fMin = failureSurfaceContainer.getCriticalFailureSurface().getTotalF();
        if (calculateBounds) {
          failureSurfaceContainer.setIsovalueFMin(fMin);
          // fMax starts at 0, so if every centre minimum is negative or there are no centres, the
          // isovalue maximum becomes 0.
          double fMax = 0d;
          for (Center center : failureSurfaceContainer.getFMinForCenters().getCenters()) {
            if (center.getFMin() > fMax) {
              fMax = center.getFMin();
            }
          }
          if (Config.getConfig().isForceAFifth()) {
            // With the option on, only the lowest fifth of the range is shown; for fMin 1.2 and a
            // largest centre minimum of 3.2, the maximum is 1.2 + 2.0 / 5 = 1.6.
            failureSurfaceContainer.setIsovalueFMax(fMin + ((fMax - fMin) / 5d));
          } else {
            failureSurfaceContainer.setIsovalueFMax(fMax);
          }
          // The lower F bound matches the isovalue minimum, while the upper bound below is taken
          // over all surfaces, not over the centre minima.
          failureSurfaceContainer.setInferiorBoundFValue(fMin);
          // Reset so that the second scan uses the largest total factor of any surface, again with
          // 0 as the floor.
          fMax = 0d;
          for (FailureSurface failureSurface : failureSurfaceContainer.getFailureSurfaces()) {
            if (failureSurface.getTotalF() > fMax) {
              fMax = failureSurface.getTotalF();
            }
          }
          failureSurfaceContainer.setSuperiorBoundFValue(fMax);
        }
        // Compilation runs whether or not bounds were computed here; its progress reaches
        // getPercentage through the shared monitor.
        failureSurfaceContainer.compileIsovalue(compilationProgressMonitor, whiteboard);
        this.percentage = 100d;
        if (stopped) {
          return;
        }
      }
    } catch (Exception exception) {
      // Any failure during parsing, building or compiling is logged. A DecoderException is
      // rethrown unchanged, and any other exception is wrapped, so callers only ever see
      // DecoderException.
      Common.getLogger().warn("RRPDecoder try/catch principal " + exception.toString());
      if (exception instanceof DecoderException) {
        throw (DecoderException)exception;
      }
      throw new DecoderException(exception);
    } finally {
      // Closing in finally also covers early returns on stop and exceptions thrown before the
      // close in the try block; an IOException while closing is dropped so it cannot hide the
      // decode result.
      try {
        if (inputStream != null) {
          inputStream.close();
        }
      } catch (IOException e) {
        // Ignored
      }
    }
  }

  /**
   * Create the XML builder used to read the .rrp file, without loading external entities.
   * @return The XML builder
   */
  private static SAXBuilder createBuilder() {
    // External general and parameter entities are switched off, and the resolver answers every
    // lookup with an in-memory reader instead of opening the system id.
    SAXBuilder saxBuilder = new SAXBuilder();
    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    saxBuilder.setEntityResolver(new EntityResolver() {
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    return saxBuilder;
  }

  /**
   * Retrieve the minimum safety coefficient.
   * @return The minimum safety coefficient
   */
  public double getFMin() {
    // Stays 0 until decode has selected the critical surface; a stopped or failed decode leaves it
    // unchanged.
    return fMin;
  }

  /**
   * Retrieve the decoder of the .cri file.
   * @return The decoder of the .cri file.
   */
  public CRIDecoder getCRIDecoder() {
    // Returns the decoder created during the last decode that reached the CRI step, or null
    // otherwise.
    return criDecoder;
  }
}
