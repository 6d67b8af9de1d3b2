/*
 * Writes one calculation situation of the current project to a plain text input file, section by
 * section in a fixed order: header texts, calculation options, the failure-surface search, points
 * and segments, slope envelope, soil layers, hydraulics, seismic coefficients, loads,
 * reinforcements and safety factors. All the work happens in the constructor, which opens the
 * file, builds a KernelCompilator and reads the compiled geometry, loads and groundwater points
 * from it. Values go through the private write overloads and newLine, which share the writer and
 * the lineEmpty flag. Messages gathered meanwhile are read back through getMessages.
 */
package evrilio.talren.file;

import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnisotropyValue;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CircularSearchType;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.ConcavityDirection;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScanType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerConditionType;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.generic.GenericExternalGroundwaterPoint;
import evrilio.talren.business.generic.GenericGroundwaterBottomPoint;
import evrilio.talren.business.generic.GenericGroundwaterPoint;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericRelativePoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.generic.soilaction.GenericDistributedLoad;
import evrilio.talren.business.generic.soilaction.GenericLinearLoad;
import evrilio.talren.business.generic.soilaction.GenericMoment;
import evrilio.talren.business.genetic.GeneticCircularPolyline;
import evrilio.talren.business.kernel.ExternalGroundwaterDeterminator;
import evrilio.talren.business.kernel.KernelCompilator;
import evrilio.talren.business.soilaction.CompoundReinforcement;
import evrilio.talren.business.soilaction.ConcreteAnchor;
import evrilio.talren.business.soilaction.ConcreteNail;
import evrilio.talren.business.soilaction.ConcreteStrip;
import evrilio.talren.business.soilaction.NailCalculationRule;
import evrilio.talren.business.soilaction.QsOrigin;
import evrilio.talren.business.soilaction.RealStrip;
import evrilio.talren.business.soilaction.SingleAnchor;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.business.soilaction.SingleReinforcement;
import evrilio.talren.business.soilaction.SingleStrip;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.business.soilaction.WeightingType;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.gui.Launcher;

/**
 * Each instance writes one file while it is constructed. Once the constructor returns normally the
 * writer has been closed, so the object is then only useful for getMessages.
 */
public class TA2Encoder {



  /**
   * Opened in the constructor and shared by every write overload and by newLine. It stays null if
   * opening the file fails, which is why the catch block checks it before closing.
   */
  private BufferedWriter bufferedWriter = null;
  /**
   * True at the start of a line. write(String) uses it to put a space before every value except
   * the first one on a line, and newLine sets it back to true.
   */
  private boolean lineEmpty = true;
  /**
   * Collects messages for the caller. The same list is handed to KernelCompilator, and the encoder
   * adds a warning for each reinforcement of a kind it does not write. getMessages copies it out.
   */
  private final List2<Message> messages = new SmartList();
  /**
   * Shared number formatter for values with more than four decimals, built once for the class in
   * the static block below.
   */
  private static final Formatter OUTPUT_FORMATTER;



  static {
    // Starts from the default locale's symbols but forces the decimal separator to a point, so the
    // file reads the same whatever locale runs the encoder. DecimalFormat with the pattern
    // "0.0000" turns 1.234567 into 1.2346.
    final DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
    dfs.setDecimalSeparator('.');
    OUTPUT_FORMATTER = new GUIFactory.SmartNumberFormatter(new DecimalFormat("0.0000", dfs));
  }



  /**
   * Writes the whole file for the given situation. Project-wide data (header texts, soil layers,
   * water weight, reinforcement groups) come from ProjectUtils.getProject(), situation data from
   * the situation and its examinable, and compiled geometry from the KernelCompilator. Most
   * sections write a count before their records, so the sections must stay in this order and each
   * count must match the records that follow. An IOException is caught: the writer is closed and
   * the constructor returns normally.
   */
  public TA2Encoder(Situation situation, File file) {
    super();
    try {
      // Any existing file is removed before a new FileWriter opens it. FileWriter writes text in
      // the platform default character set.
      if (file.exists())
        file.delete();
      bufferedWriter = new BufferedWriter(new FileWriter(file));
      // The compilator is built before any output. Its produced points, segments, envelope, loads
      // and groundwater points are what the later sections number and cross-reference.
      KernelCompilator compi = new KernelCompilator(ProjectUtils.getProject(), situation, messages);
      write(ProjectUtils.getProject().getBusinessNumber());
        newLine();
      write(ProjectUtils.getProject().getLocation());
        newLine();
      write(ProjectUtils.getProject().getCalculationTitle());
        newLine();
      // User comments are split on line feeds. StringTokenizer yields no empty tokens, so blank
      // comment lines are dropped and the count written first equals the number of lines written
      // after it. For example, "a\n\nb" gives a count of 2 followed by the lines a and b.
      StringTokenizer st = new StringTokenizer(ProjectUtils.getProject().getUserComments(), "\n");
      int count = st.countTokens();
      write(count);
        newLine();
      for (int i=0; i<count; i++) {
        write(st.nextToken());
          newLine();
      }
      {
        // Options line: the calculation method code, a fixed 1, the code of getTgAlphaExponent()
        // plus one, and another fixed 1.
        write(situation.getCalculationMethod().getCode());
        write(1);
        write(situation.getTgAlphaExponent().getCode() + 1);
        write(1);
          newLine();
      }
      {
        // Writes 1 under yield design or for any hydraulic type other than an
        // interstitial-pressure mesh. Only a mesh under another method writes the calculation
        // subdivision count.
        if (situation.getCalculationMethod()==CalculationMethod.YIELD_DESIGN
            ||
            situation.getExaminable().getHydraulicConditionType()!=HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH)
          write(1);
        else
          write(situation.getExaminable().getCalculationSubdivisionCount());
          newLine();
      }
      write(2);
        newLine();
      {
        // The next count depends on the method: yield design writes its discretization, and the
        // other methods write the slice count.
        if (situation.getCalculationMethod()==CalculationMethod.YIELD_DESIGN) {
          write(situation.getDiscretization());
        }
        else {
          write(situation.getSliceCount());
        }
          newLine();
      }
      // Segments compiled by the kernel. Many later values refer to a segment by its 1-based
      // position in this sequence, hence the repeated indexOf2(...) + 1.
      final Sequence polys = compi.getProducedSegments();
      // Yield design writes a fixed 4, then four interval points, each as x, y and the 1-based
      // number of the segment it lies on. Division counts, search settings and optional soil-layer
      // conditions follow. The other branches choose by failure-surface type.
      if (situation.getCalculationMethod()==CalculationMethod.YIELD_DESIGN) {
        {
          write(4);
            newLine();
        }
        {
          // The left and right points of the input interval come first, then those of the output
          // interval; each point line ends with its segment number.
          final GenericRelativePoint p1 = compi.getProducedLeftInputIntervalPoint();
          write(p1.getX());
          write(p1.getY());
          write(polys.indexOf2(p1.getSegment()) + 1);
            newLine();
          final GenericRelativePoint p2 = compi.getProducedRightInputIntervalPoint();
          write(p2.getX());
          write(p2.getY());
          write(polys.indexOf2(p2.getSegment()) + 1);
            newLine();
          final GenericRelativePoint p3 = compi.getProducedLeftOutputIntervalPoint();
          write(p3.getX());
          write(p3.getY());
          write(polys.indexOf2(p3.getSegment()) + 1);
            newLine();
          final GenericRelativePoint p4 = compi.getProducedRightOutputIntervalPoint();
          write(p4.getX());
          write(p4.getY());
          write(polys.indexOf2(p4.getSegment()) + 1);
            newLine();

          write(situation.getInputIntervalDivisionCount());
          write(situation.getOutputIntervalDivisionCount());
            newLine();
          // Writes concavity as 1 for upward and -1 otherwise, then the accuracy on the radius. A
          // single-spiral scan then writes the negated centre angle; any other scan writes its
          // scan type code plus one.
          write(situation.getConcavityDirection()==ConcavityDirection.CONCAVITY_UPWARD ? 1 : -1);
            write(situation.getAccuracyOnRadius());
            write(situation.getScanType()==ScanType.SINGLE_SPIRAL ? -situation.getCenterAngle()
                  : situation.getScanType().getCode()+1);
            newLine();
          write(situation.getSpimpr());
            write(situation.getNcmax());
            write(situation.getNexter());
            newLine();
          // Writes 1 when there are no soil-layer conditions and -1 otherwise. Only the -1 case is
          // followed by a conditions line.
          write(situation.getSoilLayerConditionCount()==0 ? 1 : -1);
            newLine();
          // Conditions line: the relation code plus one, then two signed layer numbers. A layer is
          // numbered by its 1-based position in the project's soil layers and negated when passage
          // is refused. Only the first two conditions are read, and a single condition is
          // repeated; for example, one refused condition on layer 3 gives "-3 -3" after the
          // relation.
          if (situation.getSoilLayerConditionCount()>0) {
            write(situation.getSoilLayerConditionRelation().getCode()+1);
              int ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
              if (situation.getSoilLayerCondition(0).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
                ns = -ns;
              write(ns);
              if (situation.getSoilLayerConditionCount()==1)
                write(ns);
              else {
                ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
                if (situation.getSoilLayerCondition(1).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
                  ns = -ns;
                write(ns);
              }
              newLine();
          }
        }
      }
      else if (situation.getFailureSurfaceType()==FailureSurfaceType.MANUAL_CIRCULAR_SURFACE) {
        {

          // Manual circular search: a fixed leading 1, then one grid line with the start point,
          // the x and y increments, two angles, and the number of centres along x and along y.
          write(1);
            newLine();
        }
        {
          write(situation.getStartPointX());
          write(situation.getStartPointY());
          write(situation.getXIncrement());
          write(situation.getYIncrement());
          write(situation.getAngleAlongX());
          write(situation.getAngleAlongY());
          write(situation.getXCenterCount());
          write(situation.getYCenterCount());
            newLine();
        }
        {
          // The circular search type code is negated when soil-layer conditions exist, so its sign
          // matches whether a conditions line appears below. The radius increment and its count
          // complete the line.
          write(situation.getSoilLayerConditionCount()==0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());

          write(situation.getIncrementOnRadius());
          write(situation.getIncrementOnRadiusCount());
            newLine();
        }
        // Only two search types add a line. An imposed passage point writes its coordinates.
        // Tangency to the top of a layer writes 0 for the substratum or the layer's 1-based
        // number. Other search types write nothing here.
        if (situation.getCircularSearchType()==CircularSearchType.IMPOSED_PASSAGE_POINT) {
          write(situation.getImposedPassagePointX());
          write(situation.getImposedPassagePointY());
            newLine();
        }
        else if (situation.getCircularSearchType()==CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
          if (situation.isSubstratumAssigned())
            write(0);
          else
              write(ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getAssignedSoilLayer()) + 1);
            newLine();
        }
        // Same conditions line as in the yield-design branch, written only when conditions exist.
        if (situation.getSoilLayerConditionCount()>0) {
          write(situation.getSoilLayerConditionRelation().getCode()+1);
            int ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
            if (situation.getSoilLayerCondition(0).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
              ns = -ns;
            write(ns);
            if (situation.getSoilLayerConditionCount()==1)
              write(ns);
            else {
              ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
              if (situation.getSoilLayerCondition(1).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
                ns = -ns;
              write(ns);
            }
            newLine();
        }
        // The limit emergence abscissa closes this section on its own line.
        write(situation.getLimitEmergenceAbscissa());
          newLine();
      }
      else if (situation.getFailureSurfaceType()==FailureSurfaceType.POLYGONAL_SURFACE) {
        {
          // Polygonal surfaces: each combination of the candidate locations of the surface points
          // becomes its own surface. The section lists the points of every surface, numbered
          // consecutively, with the total first. It then writes the surface count and each surface
          // as its number, its point count, a fixed 1 and the numbers of its points.
          write(2);
            newLine();
        }
        // Becomes the product of the location counts of all points; for example, two points with 2
        // and 3 locations give 6 surfaces.
        int totalSurfaceCount = 1;
        final int psPointCount = situation.getPolygonalSurfacePointCount();
        final int[] deplacementLocationCount = new int[psPointCount];
        final Map<PolygonalSurfacePoint,Sequence<Point2D>> locationsParPoint = new HashMap<>();
        // For each surface point, keeps its location count and all its locations. The map is keyed
        // by the point object and read back while the combinations are built.
        for (int i = 0; i<deplacementLocationCount.length; i++) {
          final PolygonalSurfacePoint p = situation.getPolygonalSurfacePoint(i);
          totalSurfaceCount *= p.getMovement().getLocationCount();
          deplacementLocationCount[i] = p.getMovement().getLocationCount();
          locationsParPoint.put(p, p.getMovement().getAllLocations());
        }
        // Enumerates every combination of the possible locations of each point
        final List2<Point2D[]> surfacesParPart = new SmartList();
        final int[] currentSurfacePartIndex = new int[psPointCount];
        // Works like an odometer: index 0 advances on each pass and carries into the next index
        // when it reaches its count, and the loop ends when the last index reaches its own count.
        // With counts [2,3] the index pairs run [0,0],[1,0],[0,1],[1,1],[0,2],[1,2], then [0,3]
        // stops the loop. That gives 6 surfaces, matching totalSurfaceCount.
        while (currentSurfacePartIndex[currentSurfacePartIndex.length-1]<deplacementLocationCount[deplacementLocationCount.length-1]) {
          final Point2D[] currentSurface = new Point2D[psPointCount];
          for (int i = 0; i<currentSurface.length; i++)
            currentSurface[i] = locationsParPoint.get(situation.getPolygonalSurfacePoint(i)).get(currentSurfacePartIndex[i]);
          surfacesParPart.add(currentSurface);
          // Each index rises by at most one per pass, so one carry check per position in a single
          // left-to-right sweep is enough.
          currentSurfacePartIndex[0]++;
          for (int i = 1; i<currentSurfacePartIndex.length; i++)
            if (currentSurfacePartIndex[i-1]==deplacementLocationCount[i-1]) {
              currentSurfacePartIndex[i-1] = 0;
              currentSurfacePartIndex[i]++;
            }
        }
        {
          // Total point records: surfaces times points per surface; for example, 6 surfaces of 2
          // points give 12.
          write(totalSurfaceCount * situation.getPolygonalSurfacePointCount());
            newLine();
        }
        {
          int counter = 0;
          for (Point2D[] currentSurface : surfacesParPart) {
            for (int i = 0; i<currentSurface.length; i++) {
              counter++;
              write(counter);
              write(currentSurface[i].getX());
              write(currentSurface[i].getY());
              // The fourth value is the pore pressure of the surface point at the same position i
              // when hydraulic data are given along the failure surface, and 0 otherwise. It does
              // not depend on which location was chosen for that point.
              if (situation.getExaminable().getHydraulicConditionType()==HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) {
                final PolygonalSurfacePoint p = situation.getPolygonalSurfacePoint(i);
                write(p.getPorePressure());
              }
              else
                write(0d);
              newLine();
            }
          }
        }
        {
          write(totalSurfaceCount);
            newLine();
        }
        {
          // Surface records reference the point numbers written above. Surface k (1-based) with n
          // points lists the numbers n(k-1)+1 to nk; with 2 points per surface, the second surface
          // lists 3 and 4.
          int counter = 0;
          for (int i = 0; i<surfacesParPart.size(); i++) {
            write(i + 1);
            write(situation.getPolygonalSurfacePointCount());
            write(1);
            newLine();
            for (int j = 0; j<situation.getPolygonalSurfacePointCount(); j++) {
              counter++;
              write(counter);
            }
            newLine();
          }
        }
      }
      else if (situation.getFailureSurfaceType()==FailureSurfaceType.GENETIC_POLYGONAL_SURFACE) {
        {
          // Genetic surfaces: the points of all surfaces are joined into one numbered list, each
          // with a zero fourth value. Each surface is then written with its point count and the
          // run of point numbers it owns.
          write(2);
            newLine();
        }
        GeneticCircularPolyline[] surfacesParPart = new GeneticCircularPolyline[situation.getGeneticSurfaceCount()];
        for (int i = 0; i<surfacesParPart.length; i++)
          surfacesParPart[i] = (GeneticCircularPolyline) situation.getGeneticSurface(i);
        // Holds, for each surface, the 0-based position of its first point in allPoints; surfaces
        // of 3 and 4 points start at 0 and 3.
        int[] debutRangParPart = new int[surfacesParPart.length];
        final List2<ImmutablePoint> allPoints = new SmartList();
        int pointsRank = 0;
        for (int i = 0; i<surfacesParPart.length; i++) {
          ImmutablePoint[] points = surfacesParPart[i].getPoints();
          allPoints.addAll(points);
          debutRangParPart[i] = pointsRank;
          pointsRank += points.length;
        }
        {
          write(allPoints.size());
          newLine();
        }
        {
          int counter = 0;
          for (ImmutablePoint p : allPoints) {
            counter++;
            write(counter);
            write(p.getX());
            write(p.getY());
            write(0d);
              newLine();
          }
        }
        {
          write(surfacesParPart.length);
            newLine();
        }
        {
          int counter = 0;
          for (int i = 0; i<surfacesParPart.length; i++) {
            write(i + 1);
            // The point count is the gap to the next surface's start, or to the end of the list
            // for the last surface. With starts 0 and 3 and 7 points in all, the counts are 3 and
            // 4.
            int pointCount = (i==surfacesParPart.length-1) ? allPoints.size() - debutRangParPart[i]
                             : debutRangParPart[i+1] - debutRangParPart[i];
            write(pointCount);
            write(1);
            newLine();
            for (int j = 0; j<pointCount; j++) {
              counter++;
              write(counter);
            }
            newLine();
          }
        }
      }
      else {
        {
          // Remaining failure-surface types: a fixed leading 3, then the interval count, the
          // radius increment and the signed search type code. The same optional passage-point,
          // layer and condition lines as in the manual circular case follow.
          write(3);
            newLine();
        }
        {
          write(situation.getIntervalCount());
          write(situation.getIncrementOnRadius());
          write(situation.getSoilLayerConditionCount()==0 ? situation.getCircularSearchType().getCode() : -situation.getCircularSearchType().getCode());
            newLine();
        }
        if (situation.getCircularSearchType()==CircularSearchType.IMPOSED_PASSAGE_POINT) {
          write(situation.getImposedPassagePointX());
          write(situation.getImposedPassagePointY());
            newLine();
        }
        else if (situation.getCircularSearchType()==CircularSearchType.CIRCLES_TANGENT_TO_THE_TOP_OF_A_SOIL_LAYER) {
          if (situation.isSubstratumAssigned())
            write(0);
          else
              write(ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getAssignedSoilLayer()) + 1);
            newLine();
        }
        if (situation.getSoilLayerConditionCount()>0) {
          write(situation.getSoilLayerConditionRelation().getCode()+1);
            int ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(0).getSoilLayer()) + 1;
            if (situation.getSoilLayerCondition(0).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
              ns = -ns;
            write(ns);
            if (situation.getSoilLayerConditionCount()==1)
              write(ns);
            else {
              ns = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getSoilLayerCondition(1).getSoilLayer()) + 1;
              if (situation.getSoilLayerCondition(1).getSoilLayerConditionType()==SoilLayerConditionType.REFUSED_PASSAGE)
                ns = -ns;
              write(ns);
            }
            newLine();
        }
        write(situation.getLimitEmergenceAbscissa());
          newLine();
      }
      {
        // A fixed 1 on its own line comes between the search section and the geometry.
        write(1);
          newLine();
      }
      final Sequence points = compi.getProducedPoints();
      {
        // Compiled points, numbered 1..n in sequence order; the segment lines below refer to these
        // numbers.
        write(points.size());
          newLine();
        for (int i = 0; i<points.size(); i++) {
          write(i + 1);
          write(((GenericPoint)points.get(i)).getX());
          write(((GenericPoint)points.get(i)).getY());
            newLine();
        }
      }
      {
        // Each segment line holds its number, the numbers of its two vertices, and the 1-based
        // number of the soil layer assigned to the polygon under it. The layer number is 0 when
        // getUnderPolygon returns null. A fixed 1 ends the line.
        write(polys.size());
          newLine();
        for (int i = 0; i<polys.size(); i++) {
          write(i + 1);
          write(points.indexOf2(((GenericSegment)polys.get(i)).getVertex1()) + 1);
          write(points.indexOf2(((GenericSegment)polys.get(i)).getVertex2()) + 1);
            final Polygon poly = (Polygon) ((GenericSegment) polys.get(i)).getUnderPolygon(situation.getExaminable());
            int nSoil = 0;
            if (poly!=null)
              nSoil = ProjectUtils.getProject().getSoilLayers().indexOf2(situation.getExaminable().getAffectedSoilLayerForPolygon(poly)) + 1;
            write(nSoil);
            write(1);
            newLine();
        }
      }
      {
        // Envelope edges are written after their count, one per line, each as its number in the
        // segment sequence above.
        final Sequence mainSegs = compi.getProducedSlopeEnvelope().getEnvelopeEdges();
        write(mainSegs.size());
          newLine();
        for (int i = 0; i<mainSegs.size(); i++) {
          write(polys.indexOf2(mainSegs.get(i)) + 1);
            newLine();
        }
      }
      {
        // Layer header: the layer count, a fixed 1 and the project's unit system code.
        final Sequence soilLayers = ProjectUtils.getProject().getSoilLayers();
        write(soilLayers.size());
          write(1);
          write(ProjectUtils.getProject().getUnitSystem().getCode());
          newLine();
        for (int i = 0; i<soilLayers.size(); i++) {
          write(i + 1);
          // Pattern used throughout: when the variability manager reports a parameter of this
          // object as currently studied, the studied current value replaces the stored one. An
          // object that is not a VariabilityProvider has its stored values written.
          if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT)) {
            write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_VOLUMIC_WEIGHT));
          }
          else
            write(((SoilLayer)soilLayers.get(i)).getVolumicWeight());
          // Anisotropic layers write -1 and 0 in place of cohesion and cohesion variation; their
          // angle/cohesion pairs follow after all the layers.
          if (((SoilLayer)soilLayers.get(i)).isAnisotropy()) {
            write(-1);
              write(0);
          }
          else {
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getCohesion());
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_COHESION_VARIATION));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getCohesionVariation());
          }
          boolean nailsPassingThroughExist = false;
          // A linear intrinsic curve writes the friction angle. Otherwise the layer writes the
          // negated number of curve points, and a nonlinear curve's sigma/tau pairs follow on the
          // next line.
          if (((SoilLayer)soilLayers.get(i)).getIntrinsicCurveType()==IntrinsicCurveType.LINEAR) {
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_FRICTION_ANGLE));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getFrictionAngle());
          }
          else
            write(-((SoilLayer)soilLayers.get(i)).getIntrinsicCurveValueCount());
          // Set when any nail passes through this layer. It is written as 1 or 0 and also decides
          // whether the skin-friction line follows the layer line.
          nailsPassingThroughExist = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough((SoilLayer) soilLayers.get(i)).hasNailsPassingThrough();
          write(nailsPassingThroughExist ? 1 : 0);
          // Weight factor: the layer's own gamma when it has specific weights. Otherwise it is the
          // situation's S1 factor, or its prime variant when the layer is a favourable action.
          if (((SoilLayer)soilLayers.get(i)).isSpecificWeights())
            write(((SoilLayer)soilLayers.get(i)).getGammaGamma());
          else {
            double s1 = situation.getSafetyFactorSet().getGammaS1(),
                   primeS1 = situation.getSafetyFactorSet().getGammaPrimeS1();
            write(((SoilLayer)soilLayers.get(i)).isFavorableAction() ? primeS1 : s1);
          }
          // Under yield design the cohesion and tan-phi factors are multiplied by xf, otherwise by
          // 1; a cohesion factor of 1.25 with xf 1.2 is written as 1.5. Effective cohesion uses
          // the C-prime factor and any other cohesion type the Cu factor.
          double xf = 1d;
          if (situation.getCalculationMethod()==CalculationMethod.YIELD_DESIGN)
            xf = situation.getXf();
          if (((SoilLayer)soilLayers.get(i)).isSpecificWeights())
            write(((SoilLayer)soilLayers.get(i)).getGammaC()*xf);
          else {
            double cp = situation.getSafetyFactorSet().getGammaCPrime(),
                   cuv = situation.getSafetyFactorSet().getGammaCu();
            write((((SoilLayer)soilLayers.get(i)).getCohesionType()==CohesionType.EFFECTIVE ? cp : cuv) * xf);
          }
          if (((SoilLayer)soilLayers.get(i)).isSpecificWeights())
            write(((SoilLayer)soilLayers.get(i)).getGammaTanPhi()*xf);
          else
            write(situation.getSafetyFactorSet().getGammaPhi()*xf);
          // A per-layer ru is written only when ru is set by layer, and NaN or infinite values
          // become 0. A fixed 1 then ends the layer line.
          if (situation.getExaminable().isRuValueByLayer()) {
            final double p = situation.getExaminable().getRuValueForLayer((SoilLayer) soilLayers.get(i));
            if (Double.isNaN(p) || Double.isInfinite(p))
              write(0d);
            else
              write(p);
          }
          else
            write(0);
          write(1);
          newLine();
          // All sigma/tau pairs of a nonlinear curve share one line, in the order
          // getIntrinsicCurveValues returns them.
          if (((SoilLayer)soilLayers.get(i)).getIntrinsicCurveType() == IntrinsicCurveType.NONLINEAR) {
            for (IntrinsicCurveValue icv : ((SoilLayer)soilLayers.get(i)).getIntrinsicCurveValues()) {
              write(icv.getSigma());
              write(icv.getTau());
            }
              newLine();
          }
          // Nail-related soil data on their own line: unit skin friction, limit pressure and
          // horizontal module, each possibly replaced by its studied value.
          if (nailsPassingThroughExist) {
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_UNIT_SKIN_FRICTION));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getQs());
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_LIMIT_PRESSURE));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getLimitPressure());
            if (soilLayers.get(i) instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE)) {
              write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) soilLayers.get(i), ParameterDescriptor.SOIL_LAYER_HORIZONTAL_MODULE));
            }
            else
              write(((SoilLayer)soilLayers.get(i)).getHorizontalModule());
            newLine();
          }
        }
      {
        // Only the first anisotropic layer's values are written, one angle/cohesion pair per line
        // with no count before them. When no layer is anisotropic this block writes nothing.
        SoilLayer anisoSoilLayer = null;
        for (final Object soilLayer1 : soilLayers) {
          final SoilLayer soilLayer = (SoilLayer) soilLayer1;
          if (soilLayer.isAnisotropy()) {
            anisoSoilLayer = soilLayer;
            break;
          }
        }
        if (anisoSoilLayer!=null) {
          for (AnisotropyValue av : anisoSoilLayer.getAnisotropyValues()) {
            write(av.getAngle());
            write(av.getCohesion());
              newLine();
          }
        }
      }
      {
        // Hydraulic section: the type code, then, for any type other than NOTHING, the water
        // volumic weight (the studied value when it is under study).
        write(situation.getExaminable().getHydraulicConditionType().getCode());
          newLine();
        if (situation.getExaminable().getHydraulicConditionType()!=HydraulicConditionType.NOTHING) {
          if (situation.getVariabilityManager().isParameterCurrentlyStudied(ProjectUtils.getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT))
            write(situation.getVariabilityManager().getStudiedParameterCurrentValue(ProjectUtils.getProject(), ParameterDescriptor.PROJECT_WATER_VOLUMIC_WEIGHT));
          else
            write(ProjectUtils.getProject().getWaterVolumicWeight());
          newLine();
          final Sequence gwaterpoints = compi.getProducedGroundwaterPoints();
          // Groundwater: the counts of groundwater points and bottom points on one line, then each
          // point numbered from 1. The bottom list is empty unless a groundwater bottom is
          // defined, so its count is then 0.
          if (situation.getExaminable().getHydraulicConditionType()==HydraulicConditionType.GROUNDWATER) {
              Sequence bottompoints;
              if (situation.getExaminable().isGroundwaterBottomDefined())
                bottompoints = compi.getProducedGroundwaterBottomPoints();
              else
                bottompoints = new SmartList();
              write(gwaterpoints.size());
              write(bottompoints.size());
                newLine();
              for (int i = 0; i<gwaterpoints.size(); i++) {
                write(i + 1);
                write(((GenericGroundwaterPoint)gwaterpoints.get(i)).getX());
                write(((GenericGroundwaterPoint)gwaterpoints.get(i)).getY());
                write(((GenericGroundwaterPoint)gwaterpoints.get(i)).getAngle());
                newLine();
              }
              for (int i = 0; i<bottompoints.size(); i++) {
                write(i + 1);
                write(((GenericGroundwaterBottomPoint)bottompoints.get(i)).getX());
                write(((GenericGroundwaterBottomPoint)bottompoints.get(i)).getY());
                newLine();
              }
          }
          else if (situation.getExaminable().getHydraulicConditionType()==HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH) {
              // Interstitial-pressure mesh: numbered nodes with x, y and pressure, then numbered
              // triangles whose three corners are written as 1-based node numbers from the same
              // nodes sequence.
              final Sequence<MeshNode> nodes = situation.getExaminable().getMeshNodes();
              write(nodes.size());
                newLine();
              for (int i = 0; i<nodes.size(); i++) {
                write(i + 1);
                write(nodes.get(i).getX());
                write(nodes.get(i).getY());
                write(nodes.get(i).getPressure());
                newLine();
              }
              final Sequence<MeshTriangle> triangles = situation.getExaminable().getMeshTriangles();
              write(triangles.size());
                newLine();
              for (int i = 0; i<triangles.size(); i++) {
                write(i + 1);
                write(nodes.indexOf2(triangles.get(i).getNode1()) + 1);
                write(nodes.indexOf2(triangles.get(i).getNode2()) + 1);
                write(nodes.indexOf2(triangles.get(i).getNode3()) + 1);
                newLine();
              }
          }
          // External groundwater: a manual definition takes precedence. Otherwise it is determined
          // only for the groundwater type with at least two groundwater points, and every other
          // case writes a single 0.
          if (situation.getExaminable().isExternalGroundwaterManuallyDefined()) {
            final Sequence<? extends GenericExternalGroundwaterPoint> bottomPoints = compi.getProducedExternalGroundwaterPoints();
            // With n ≥ 2 points, the line holds n-1 and then x and y of each point except the
            // last, which contributes only its x; points A, B, C give "2" then "xA yA xB yB xC".
            // Fewer than two points write 0.
            if (bottomPoints.size()>=2) {
              write(bottomPoints.size()>=2 ? bottomPoints.size()-1 : 0);
                newLine();
              if (bottomPoints.size()>=2) {
                for (int i = 0; i<bottomPoints.size(); i++) {
                  write(bottomPoints.get(i).getX());
                  if (i<bottomPoints.size()-1)
                    write(bottomPoints.get(i).getY());
                }
                newLine();
              }
            }
            else {
              write(0);
                newLine();
            }
          }
          else
          if (situation.getExaminable().getHydraulicConditionType()==HydraulicConditionType.GROUNDWATER && gwaterpoints.size()>=2) {
            // The determinator works from the compiler's data. When it does not report a correct
            // result, a 0 is written as in the empty case.
            final ExternalGroundwaterDeterminator determinator = new ExternalGroundwaterDeterminator(compi);
            if (determinator.isCorrect()) {
              final Sequence<Vertex> bottomPoints = determinator.getExternalGroundwaterPoints();
              // After the n-1 count, each x is followed by the y of the next point, and the last
              // point gives only its x; points A, B, C give "2" then "xA yB xB yC xC".
              write(bottomPoints.size()>=2 ? bottomPoints.size()-1 : 0);
                newLine();
              if (bottomPoints.size()>=2) {
                for (int i = 0; i<bottomPoints.size(); i++) {
                  write(bottomPoints.get(i).getX());
                  if (i<bottomPoints.size()-1)
                    write(bottomPoints.get(i+1).getY());
                }
                newLine();
              }
            }
            else {
              write(0);
                newLine();
            }
          }
          else {
            write(0);
              newLine();
          }
        }
      }
      {
        // Seismic flag 1 or 0, followed by the Ahg and Avg coefficients only when seismic
        // characteristics are defined.
        write(situation.isSeismicCharacteristicsDefined() ? 1 : 0);
          newLine();
        if (situation.isSeismicCharacteristicsDefined()) {
          write(situation.getAhgCoefficient());
          write(situation.getAvgCoefficient());
            newLine();
        }
      }
      {
        // Counts line: distributed loads, linear loads, moments. Each kind is then numbered from 1
        // on its own, which is why the counter is reset between kinds.
        final Sequence trapezes = compi.getProducedDistributedLoads(),
                       lineloads = compi.getProducedLinearLoads(),
                       tqs = compi.getProducedMoments();
        {
          write(trapezes.size());
          write(lineloads.size());
          write(tqs.size());
            newLine();
        }
        {
          // Distributed load line: its number, the 1-based segment number, a fixed 1.0, the two
          // intensities, the angle, the Q safety factor, then fixed 1 and 0.
          int countOfTrapezes = 0;
          for (GenericDistributedLoad trapeze : (Sequence<GenericDistributedLoad>)trapezes) {
            countOfTrapezes++;
            write(countOfTrapezes);
            write(polys.indexOf2(trapeze.getSegment()) + 1);
            write(1d);
            write(trapeze.getQ1());
            write(trapeze.getQ2());
            write(trapeze.getAngle());
            write(situation.getSafetyFactorSet().getGammaQ());
            write(1);
            write(0);
              newLine();
          }
            // Linear load line: its intensity, the application point, the angle, the spreading
            // base width and angle, the Q factor and four fixed values.
            countOfTrapezes = 0;
            for (GenericLinearLoad lineload : (Sequence<GenericLinearLoad>)lineloads) {
              countOfTrapezes++;
              write(countOfTrapezes);
              write(lineload.getQ());
              write(lineload.getPoint().getX());
              write(lineload.getPoint().getY());
              write(lineload.getAngle());
              write(lineload.getSpreadBaseWidth());
              write(lineload.getSpreadAngle());
              write(situation.getSafetyFactorSet().getGammaQ());
              write(1);
              write(1);
              write(1);
              write(0);
                newLine();
            }
            // Moment line: its value, the application point, the Q factor and three fixed values.
            countOfTrapezes = 0;
            for (GenericMoment tq : (Sequence<GenericMoment>)tqs) {
              countOfTrapezes++;
              write(countOfTrapezes);
              write(tq.getM());
              write(tq.getPoint().getX());
              write(tq.getPoint().getY());
              write(situation.getSafetyFactorSet().getGammaQ());
              write(1);
              write(1);
              write(0);
                newLine();
            }
          }
        }
      {
        // Keeps the enabled compiled reinforcements, in project order. The list stays empty when
        // Launcher.isLtMode() is true. The strip, nail and anchor factor lines below read the
        // project's reinforcement groups directly and do not depend on this list.
        final List2<SingleReinforcement> reinforcements = new SmartList();
          if (!Launcher.isLtMode())
        for (SingleReinforcement r : ProjectUtils.getProject().getCompiledReinforcements())
          if (situation.getExaminable().isReinforcementEnabled(r.getSignature()))
            reinforcements.add(r);
        {
          // Each written reinforcement is numbered by its list position plus one, followed by a
          // kind code: 1 nail, 2 anchor, 3 strip, 4 strut. A reinforcement of any other kind only
          // adds a warning naming its class.
          write(reinforcements.size());
            newLine();
        }
        {
          for (int i = 0; i<reinforcements.size(); i++) {
            if (reinforcements.get(i) instanceof SingleNail) {
              final SingleNail rein = (SingleNail) reinforcements.get(i);
                write(i + 1);
                write(1);
              // Tensile resistance is the precalculated Tr, or else the bar section times the
              // elastic limit, π·d²/4·limit. With d = 0.032 and a limit of 500, that is about
              // 0.402.
              if (rein.isTrPrecalculated()) {
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE))
                  write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE));
                else
                  write(rein.getTr());
              }
              else {
                double txCl;
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_ELASTICAL_LIMIT))
                  txCl = situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_ELASTICAL_LIMIT);
                else
                  txCl = rein.getElasticalLimit();
                write(Math.PI*rein.getBarDiameter()*rein.getBarDiameter()/4d*txCl);
              }
                write(rein.getHorizontalSpacing());
                write(rein.getPointX());
                write(rein.getPointY());
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_LENGTH))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_LENGTH));
              else
                write(rein.getLength());
                write(rein.getAngle());
                write(rein.getSpreadBaseWidth());
                write(rein.getSpreadAngle());
                // The first nail line ends with 0.0, 1 and 0. The second line holds the grout
                // resistance, the equivalent radius, the rule code plus one, the shear, a 0, the
                // plasticization moment, the rigidity, the critical angle and the combined mode
                // code.
                write(0d);
                write(1);
                write(0);
                newLine();
                double rsc;
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_GROUT_RESISTANCE))
                  rsc = situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_GROUT_RESISTANCE);
                else
                  rsc = rein.getRsc();
                // The grout resistance is written as 0 when it is calculated with qs, and the
                // imposed shear as -1 when the shear is variable.
                write(rein.isRscCalculatedWithQs() ? 0. : rsc);
                write(rein.getEquivalentRadius());
                write(rein.getCalculationRule().getCode() + 1);
                double rcis;
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_IMPOSED_SHEAR))
                  rcis = situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_IMPOSED_SHEAR);
                else
                  rcis = rein.getImposedShear();
                write(rein.isVariableShear() ? -1. : rcis);
                write(0);
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT))
                  write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT));
                else
                  write(rein.getPlasticizationMoment());
                if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.NAIL_RIGIDITY))
                  write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.NAIL_RIGIDITY));
                else
                  write(rein.getEi());
                write(rein.getCriticalAngle());
                // Combined mode code: the tensile mode code times two, plus one minus the shear
                // mode code. Tensile 1 with shear 0 gives 3; tensile 0 with shear 1 gives 0.
                write(rein.getTensileCalculationMode().getCode()*2 + (1-rein.getShearCalculationMode().getCode()));
                  newLine();
                // The variable shear values get their own line only under the TCAL_CIMP rule. A
                // variable shear under any other rule still writes -1 above but lists no values.
                if (rein.isVariableShear() && rein.getCalculationRule()==NailCalculationRule.TCAL_CIMP) {
                  for (int j = 0; j<rein.getVariableShearValueCount(); j++)
                    write(rein.getVariableShearValue(j).getShear());
                  newLine();
                }
            }
            else if (reinforcements.get(i) instanceof SingleAnchor) {
              final SingleAnchor rein = (SingleAnchor) reinforcements.get(i);
                write(i + 1);
                write(2);
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_MAXIMAL_RESISTANCE));
              else
                write(rein.getTr());
                write(rein.getHorizontalSpacing());
                write(rein.getPointX());
                write(rein.getPointY());
              double xg;
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_GROUTED_LENGTH))
                xg = situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_GROUTED_LENGTH);
              else
                xg = rein.getGroutedLength();
              double xns;
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH))
                xns = situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_UNGROUTED_LENGTH);
              else
                xns = rein.getUngroutedLength();
                // The length field holds the ungrouted length plus half the grouted length; 6 and
                // 4 give 8. The grouted length itself follows the spreading values.
                write(xns + xg/2.);
                write(rein.getAngle());
                write(rein.getSpreadBaseWidth());
                write(rein.getSpreadAngle());
                write(xg);
                write(1);
                write(0);
                newLine();
              // Second anchor line: the grout resistance, a 0, the rule code plus one, then a
              // fixed 1 and five zeros.
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.ANCHOR_GROUT_RESISTANCE));
              else
                write(rein.getRqs());
                write(0);
                write(rein.getCalculationRule().getCode() + 1);
                write(1);
                write(0);
                write(0);
                write(0);
                write(0);
                write(0);
                newLine();
              }
              else if (reinforcements.get(i) instanceof SingleStrip) {
                // Strip lines follow the nail layout. Their second line carries only the width and
                // the calculation mode code times two among fixed values.
                final SingleStrip rein = (SingleStrip) reinforcements.get(i);
                write(i + 1);
                write(3);
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE));
              else
                write(rein.getTr());
                write(rein.getHorizontalSpacing());
                write(rein.getPointX());
                write(rein.getPointY());
              if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.STRIP_LENGTH))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.STRIP_LENGTH));
              else
                write(rein.getLength());
                write(rein.getAngle());
                write(rein.getSpreadBaseWidth());
                write(rein.getSpreadAngle());
                write(0d);
                write(1);
    write(0);
                  newLine();
                  write(0);
                  write(rein.getWidth());
                  write(0);
                  write(1);
                  write(0);
                  write(0);
                  write(0);
                  write(0);
                  write(rein.getCalculationMode().getCode()*2);
                    newLine();
                }
                else if (reinforcements.get(i) instanceof SingleStrut) {
                  // Struts write 0.0 in the length field and only fixed values on their second
                  // line.
                  final SingleStrut rein = (SingleStrut) reinforcements.get(i);
                  write(i + 1);
                  write(4);
                  if (rein instanceof VariabilityProvider && situation.getVariabilityManager().isParameterCurrentlyStudied((VariabilityProvider) rein, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE))
                    write(situation.getVariabilityManager().getStudiedParameterCurrentValue((VariabilityProvider) rein, ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
                  else
                    write(rein.getTr());
                  write(rein.getHorizontalSpacing());
                  write(rein.getPointX());
                  write(rein.getPointY());
                  write(0d);
                  write(rein.getAngle());
                  write(rein.getSpreadBaseWidth());
                  write(rein.getSpreadAngle());
                  write(0d);
                  write(1);
                  write(0);
                  newLine();
                  write(0);
                  write(0);
                  write(0);
                  write(1);
                  write(0);
                  write(0);
                  write(0);
                  write(0);
                  write(0);
                    newLine();
                }
                else
                  messages.add(new Message(Resource.getLabel("renforcement_non_gere") + " (" + reinforcements.get(i).getClass().getSimpleName() + ")", ControlGravity.WARNING));
              }
            }
            // Global strip parameters are written only if some strip is enabled. Strips come from
            // the project's concrete strip group: a single strip is checked directly, and a
            // compound is checked member by member.
            final Sequence firstConcRein = ProjectUtils.getProject().getConcreteReinforcements(ConcreteStrip.class);
            boolean atLeastOneStripIsEnabled = false;
            // Inside a compound, the break leaves only the member loop, and continue moves on to
            // the next entry. Once set, the flag stays true, so the outcome is the same as
            // stopping the scan.
            for (ConcreteStrip reinInGroup2 : (Sequence<ConcreteStrip>)firstConcRein) {
              if (!(reinInGroup2 instanceof SingleReinforcement)) {
                if (reinInGroup2 instanceof CompoundReinforcement) {
                  for (SingleStrip singleStrip : (CompoundReinforcement<SingleStrip>)reinInGroup2)
                    if (situation.getExaminable().isReinforcementEnabled(singleStrip.getSignature())) {
                      atLeastOneStripIsEnabled = true;
                      break ;
                    }
                }
                continue;
              }
              if (situation.getExaminable().isReinforcementEnabled(((SingleReinforcement)reinInGroup2).getSignature())) {
                atLeastOneStripIsEnabled = true;
                break;
              }
            }
            if (atLeastOneStripIsEnabled) {
              // Each of the three strip parameters picks its source the same way. First choice is
              // an enabled RealStrip for which that parameter is under study. Failing that, it
              // uses the first single strip, or the first member of the first non-empty compound,
              // in project order and whether enabled or not.
              SingleStrip stripOfInterest = null;
              for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                if (ac instanceof RealStrip && situation.getExaminable().isReinforcementEnabled(((RealStrip) ac).getSignature())) {
                  if (situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) ac, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT)) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                }
              }
              if (stripOfInterest == null) {
                for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                  if (ac instanceof SingleStrip) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                  else if (ac instanceof CompoundReinforcement) {
                    CompoundReinforcement<SingleStrip> compound = (CompoundReinforcement)ac;
                    if (compound.getReinforcementCount()>0) {
                      stripOfInterest = compound.getReinforcementAt(0);
                      break;
                    }
                  }
                }
              }
              // The studied value is used only when the chosen strip is a RealStrip with this
              // parameter under study; otherwise its stored mu0 is written.
              if (stripOfInterest instanceof RealStrip && situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT));
              else
                write(stripOfInterest.getMu0());
              // Reset before the same search for the depth coefficient mu1, and again further down
              // for the backfill volumic weight.
              stripOfInterest = null;
              for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                if (ac instanceof RealStrip && situation.getExaminable().isReinforcementEnabled(((RealStrip) ac).getSignature())) {
                  if (situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) ac, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT)) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                }
              }
              if (stripOfInterest == null) {
                for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                  if (ac instanceof SingleStrip) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                  else if (ac instanceof CompoundReinforcement) {
                    CompoundReinforcement<SingleStrip> compound = (CompoundReinforcement)ac;
                    if (compound.getReinforcementCount()>0) {
                      stripOfInterest = compound.getReinforcementAt(0);
                      break;
                    }
                  }
                }
              }
              if (stripOfInterest instanceof RealStrip && situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT));
              else
                write(stripOfInterest.getMu1());
              stripOfInterest = null;
              for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                if (ac instanceof RealStrip && situation.getExaminable().isReinforcementEnabled(((RealStrip) ac).getSignature())) {
                  if (situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) ac, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT)) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                }
              }
              if (stripOfInterest == null) {
                for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                  if (ac instanceof SingleStrip) {
                    stripOfInterest = (SingleStrip) ac;
                    break;
                  }
                  else if (ac instanceof CompoundReinforcement) {
                    CompoundReinforcement<SingleStrip> compound = (CompoundReinforcement)ac;
                    if (compound.getReinforcementCount()>0) {
                      stripOfInterest = compound.getReinforcementAt(0);
                      break;
                    }
                  }
                }
              }
              if (stripOfInterest instanceof RealStrip && situation.getVariabilityManager().isParameterCurrentlyStudied((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT))
                write(situation.getVariabilityManager().getStudiedParameterCurrentValue((RealStrip) stripOfInterest, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT));
              else
                write(stripOfInterest.getBackfillVolumicWeight());
              // The weighting factor comes from the first enabled strip in project order, either a
              // single strip or the first enabled member of a compound. MAJORATING picks S1, and
              // any other weighting type picks the prime S1 factor.
              double s1 = situation.getSafetyFactorSet().getGammaS1(),
                     primeS1 = situation.getSafetyFactorSet().getGammaPrimeS1();
              stripOfInterest = null;
              for (ConcreteStrip ac : (Sequence<ConcreteStrip>)firstConcRein) {
                if (!(ac instanceof SingleStrip)) {
                  if (ac instanceof CompoundReinforcement) {
                    for (SingleStrip singleStrip : (CompoundReinforcement<SingleStrip>)ac)
                      if (situation.getExaminable().isReinforcementEnabled(singleStrip.getSignature())) {
                        stripOfInterest = singleStrip;
                        break;
                  }
                  }
                  if (stripOfInterest!=null)
                    break;
                  continue;
                }
                if (situation.getExaminable().isReinforcementEnabled(((SingleStrip)ac).getSignature())) {
                  stripOfInterest = (SingleStrip)ac;
                  break;
                }
              }
              // This factor ends the strip parameters line.
              write(stripOfInterest.getWeightingType()==WeightingType.MAJORATING? s1 : primeS1);
              newLine();
            }
            // A line holding a single 1 follows only when at least one reinforcement was listed
            // above; a fixed line of three zeros comes next in every case.
            if (reinforcements.size()>=1) {
              write(1);
              newLine();
            }
            write(0);
            write(0);
            write(0);
              newLine();
            // The nail factor is chosen like the strip weighting: the first enabled nail in
            // project order decides. A qs origin of CURVES selects the Ab factor and any other
            // origin the Es factor. With no enabled nail, the Ab factor is written.
            final Sequence firstConcNail = ProjectUtils.getProject().getConcreteReinforcements(ConcreteNail.class);
            boolean atLeastOneNailIsEnabled = false;
            for (ConcreteNail reinInGroup2 : (Sequence<ConcreteNail>)firstConcNail) {
              if (!(reinInGroup2 instanceof SingleReinforcement)) {
                if (reinInGroup2 instanceof CompoundReinforcement) {
                  for (SingleNail singleNail : (CompoundReinforcement<SingleNail>)reinInGroup2)
                    if (situation.getExaminable().isReinforcementEnabled(singleNail.getSignature())) {
                      atLeastOneNailIsEnabled = true ;
                      break ;
                    }
                }
                continue;
              }
              if (situation.getExaminable().isReinforcementEnabled(((SingleReinforcement)reinInGroup2).getSignature())) {
                atLeastOneNailIsEnabled = true;
                break;
                }
              }
              final double qsclAb = situation.getSafetyFactorSet().getGammaQsclAb(),
                            qsclEs = situation.getSafetyFactorSet().getGammaQsclEs();
              if (atLeastOneNailIsEnabled) {
                SingleNail nailOfInterest = null;
                for (ConcreteNail nail : (Sequence<ConcreteNail>)firstConcNail) {
                  if (!(nail instanceof SingleNail)) {
                    if (nail instanceof CompoundReinforcement) {
                      for (SingleNail singleNail : (CompoundReinforcement<SingleNail>)nail)
                        if (situation.getExaminable().isReinforcementEnabled(singleNail.getSignature())) {
                          nailOfInterest = singleNail;
                          break ;
                  }
                }
                    if (nailOfInterest!=null)
                      break ;
                    continue ;
                  }
                  if (situation.getExaminable().isReinforcementEnabled(((SingleNail)nail).getSignature())) {
                    nailOfInterest = (SingleNail)nail;
                    break ;
                  }
                }
                write(nailOfInterest.getQsOrigin()==QsOrigin.CURVES? qsclAb : qsclEs);
              }
              else
                write(qsclAb);
              // The anchor factor is chosen the same way from the first enabled anchor, between
              // the qsti Ab and Es factors, with Ab when no anchor is enabled.
              final Sequence firstConcAnchor = ProjectUtils.getProject().getConcreteReinforcements(ConcreteAnchor.class);
              boolean atLeastOneAnchorIsEnabled = false;
              for (ConcreteAnchor reinInGroup2 : (Sequence<ConcreteAnchor>)firstConcAnchor) {
                if (!(reinInGroup2 instanceof SingleReinforcement)) {
                if (reinInGroup2 instanceof CompoundReinforcement) {
                  for (SingleAnchor singleAnchor : (CompoundReinforcement<SingleAnchor>)reinInGroup2)
                    if (situation.getExaminable().isReinforcementEnabled(singleAnchor.getSignature())) {
                      atLeastOneAnchorIsEnabled = true ;
                      break ;
                    }
                }
                continue;
                }
                if (situation.getExaminable().isReinforcementEnabled(((SingleReinforcement)reinInGroup2).getSignature())) {
                  atLeastOneAnchorIsEnabled = true;
                  break;
                }
              }
              final double qstiAb = situation.getSafetyFactorSet().getGammaQstiAb(),
                           qstiEs = situation.getSafetyFactorSet().getGammaQstiEs();
              if (atLeastOneAnchorIsEnabled) {
                SingleAnchor anchorOfInterest = null;
                for (ConcreteAnchor anchor : (Sequence<ConcreteAnchor>)firstConcAnchor) {
                  if (!(anchor instanceof SingleAnchor)) {
                    if (anchor instanceof CompoundReinforcement) {
                      for (SingleAnchor singleAnchor : (CompoundReinforcement<SingleAnchor>)anchor)
                        if (situation.getExaminable().isReinforcementEnabled(singleAnchor.getSignature())) {
                          anchorOfInterest = singleAnchor;
                          break ;
                        }
                    }
                    if (anchorOfInterest!=null)
                      break ;
                    continue ;
                  }
                  if (situation.getExaminable().isReinforcementEnabled(((SingleAnchor)anchor).getSignature())) {
                    anchorOfInterest = (SingleAnchor)anchor;
                    break ;
                  }
                }
                write(anchorOfInterest.getQsOrigin()==QsOrigin.CURVES? qstiAb : qstiEs);
              }
              else
                write(qstiAb);
              // The remaining safety factors complete this final line, which begins with the nail
              // and anchor factors.
              write(situation.getSafetyFactorSet().getGammaQsba());
              write(situation.getSafetyFactorSet().getGammaPl());
              write(situation.getSafetyFactorSet().getGammaAclo());
              write(situation.getSafetyFactorSet().getGammaAtir());
              write(situation.getSafetyFactorSet().getGammaAban());
              write(situation.getSafetyFactorSet().getGammaBu());
              write(situation.getSafetyFactorSet().getGammaS3());
              newLine();
        }
      }
      // Closing flushes whatever the buffer still holds and releases the file.
      bufferedWriter.close();
    }
    catch (IOException e) {
      // The writer is null if the FileWriter could not be created; otherwise it is closed, and an
      // error while closing is ignored.
      if (bufferedWriter!=null) {
        try {
          bufferedWriter.close();
        }
        catch (final IOException e1) {
        }
      }
    }
  }



  /**
   * Returns a new array with the messages gathered during construction, in the order they were
   * added.
   */
  public Message[] getMessages() {
    return messages.toArray(new Message[messages.size()]);
  }



  /**
   * Writes one value directly at the start of a line, and otherwise after a single space, so a
   * line such as "1 2.5 -3" has no leading blank.
   */
  private void write(String string) throws IOException {
    if (lineEmpty) {
      bufferedWriter.write(string);
        lineEmpty = false;
    }
    else
      bufferedWriter.write(' ' + string);
  }



  /**
   * Integers are written in plain decimal form through write(String).
   */
  private void write(int nb) throws IOException {
    write(nb+"");
  }



  /**
   * Shortens a double to at most four decimals and drops trailing zeros, keeping any exponent from
   * Java's text form. Values with up to four decimals are kept as printed, except that an integer
   * value loses its zero fraction: 7.0 gives "7", while 2.5 stays "2.5".
   */
  private void write(double nb) throws IOException {
    String stringNumber = nb + "";
    stringNumber = stringNumber.replace( ',', '.');
      // Any comma becomes a point first. Text that then holds more than one point skips the
      // processing below and is written as Java prints it.
      if (stringNumber.indexOf('.')!=stringNumber.lastIndexOf('.'))
        write(nb+"");
      else {
      // Scientific form such as 1.0E-5 is split into the mantissa "1.0" and the exponent "-5",
      // which is appended again at the end.
      final int ePosition = stringNumber.toUpperCase().indexOf('E');
      String exponentPart = "";
      if (ePosition>-1) {
        exponentPart = stringNumber.substring(ePosition+1);
        stringNumber = stringNumber.substring(0, ePosition);
      }
      final int pointPosition = stringNumber.indexOf('.');
      // Taken when more than four characters follow the point; for "0.123456" the point is at 1
      // and the length 8 exceeds 6.
      if (stringNumber.length()>pointPosition+5) {
        try {
          // Formats the mantissa only, the exponent is appended afterwards
          stringNumber = OUTPUT_FORMATTER.valueToString(exponentPart.isEmpty() ? nb : Double.parseDouble(stringNumber));
        }
        catch (ParseException ppe) {
          // Without the formatter, the text is cut, not rounded, to four decimals: "0.123456"
          // becomes "0.1234".
          stringNumber = stringNumber.substring(0, pointPosition+5);
      }
        // Trailing zeros of the four decimals are trimmed, and four zeros remove the point as
        // well: "3.0000" gives "3", "2.5000" gives "2.5", "1.2300" gives "1.23".
        if (stringNumber.endsWith("0000"))
          stringNumber = stringNumber.substring(0, stringNumber.length()-5);
        else if (stringNumber.endsWith("000"))
        stringNumber = stringNumber.substring(0, stringNumber.length()-3);
        else if (stringNumber.endsWith("00"))
          stringNumber = stringNumber.substring(0, stringNumber.length()-2);
        else if (stringNumber.endsWith("0"))
          stringNumber = stringNumber.substring(0, stringNumber.length()-1);
      }
        else
        if ((int)nb==nb)
          stringNumber = stringNumber.substring(0, pointPosition);
        // The exponent is re-attached to the shortened mantissa. A mantissa like 1.0 keeps its
        // ".0" here because the integer test uses the whole value, so 1.0E-5 is written "1.0E-5".
        if (!exponentPart.isEmpty())
          stringNumber += "E"+exponentPart;
        write(stringNumber);
      }
  }



  /**
   * Ends a line with CR LF whatever the platform, and resets lineEmpty so the next value starts
   * without a space.
   */
  private void newLine() throws IOException {
    bufferedWriter.write('\r');
      bufferedWriter.write('\n');
        lineEmpty = true;
  }
}
